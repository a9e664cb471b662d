/*
 * Copies the fields of a full licence into the package-private fields of a LicenseImporter, which
 * saveLicense then puts into the registration document. The other licence kinds leave the
 * importer's defaults untouched.
 */
package t3.common.lic.dialog;

import java.time.ZoneOffset;
import java.util.Date;

import t3.common.lic.EvaluationLicense;
import t3.common.lic.CoreLicense;
import t3.common.lic.FullLicense;
import t3.common.lic.LicenseVisitor;
import t3.common.lic.NoLicense;
import app.utils.Edition;

class LicenseDataCollector implements LicenseVisitor {
	final LicenseImporter importer;

	LicenseDataCollector(LicenseImporter importer) {
		this.importer = importer;
	}

	@Override
	public Void visitFullLicense(FullLicense licenseResult) {

		importer.customerName = licenseResult.getCustomerName();
		importer.company = licenseResult.getCompanyName();
		importer.numberUsers = licenseResult.getNumberOfUsers();
		// Each LocalDate becomes a Date at midnight UTC of that day, so the stored instant does
		// not shift with the machine's time zone.
		importer.validFrom = Date.from(
			licenseResult.getValidFrom().atStartOfDay().toInstant(ZoneOffset.UTC));
		importer.validUntil = Date.from(
			licenseResult.getValidUntil().atStartOfDay().toInstant(ZoneOffset.UTC));
		importer.licenseKey = licenseResult.getLicenseKey();

		StringBuilder b = new StringBuilder();
		for (Edition e : licenseResult.getEditions()) {
			// A separator goes before every edition but the first, so two editions give "A, B" and
			// an empty list gives an empty string.
			if (b.length() > 0) {
				b.append(", ");
			}

			b.append(e.getFullAppName());
		}

		importer.edition = b.toString();

		return null;
	}

	@Override
	public Void visitEvaluationLicense(EvaluationLicense licenseResult) {
		return null;
	}

	@Override
	public Void visitCoreLicense(CoreLicense licenseResult) {
		return null;
	}

	@Override
	public Void visitNoLicense(NoLicense licenseResult) {
		return null;
	}
}

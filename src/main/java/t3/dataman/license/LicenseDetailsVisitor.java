/*
 * Visitor that fills the four license detail fields of a LicenseStatusPage according to the kind
 * of license. Each visit method forwards to a show or clear method, which writes the page's
 * customer, company, users and expiration texts and returns null. fillLicenseDetails on the page
 * starts it through license.accept after setting the editions and status fields itself.
 */
package t3.dataman.license;

import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Locale;

import t3.common.lic.CoreLicense;
import t3.common.lic.EvaluationLicense;
import t3.common.lic.FullLicense;
import t3.common.lic.LicenseResult;
import t3.common.lic.LicenseVisitor;
import t3.common.lic.NoLicense;
import app.utils.StringUtils3;

class LicenseDetailsVisitor implements LicenseVisitor {
	final LicenseStatusPage owner;

	LicenseDetailsVisitor(LicenseStatusPage owner) {
		this.owner = owner;
	}

	public Void showRegisteredDetails(FullLicense fullLicense) {
		owner.customerNameText.setText(fullLicense.getCustomerName());
		owner.companyNameText.setText(fullLicense.getCompanyName());

		if (fullLicense.isVolumeLicense()) {
			owner.usersText.setText("Volume License");
		} else {
			// The user count is turned into text by string concatenation, e.g. 5 becomes "5".
			owner.usersText.setText("" + fullLicense.getUserCount());
		}

		// Full localized date style in the default locale. Both branches below format the same
		// expiration date and differ only in wording.
		DateTimeFormatter formatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.FULL).withLocale(Locale.getDefault());
		if (fullLicense.isTimeLimited()) {
			owner.expirationText.setText("Valid until " + formatter.format(fullLicense.getExpirationDate()));
		} else {
			owner.expirationText.setText("Valid for all updates until " + formatter.format(fullLicense.getExpirationDate()));
		}

		return null;
	}

	public Void showEvaluationDetails(EvaluationLicense evaluationLicense) {
		owner.customerNameText.setText("");
		owner.companyNameText.setText("");
		owner.usersText.setText("");
		// An evaluation without an end date leaves the expiration field blank rather than
		// formatting null.
		if (null != evaluationLicense.getEvaluationEnd()) {
			owner.expirationText.setText("Free evaluation until " + StringUtils3.formatDate(evaluationLicense.getEvaluationEnd()));
		} else {
			owner.expirationText.setText("");
		}
		return null;
	}

	/**
	 * A CoreLicense is shown with every detail blank, just like having no license.
	 */
	public Void showExpiredDetails(CoreLicense lr) {
		clearDetails(LicenseResult.NONE);
		return null;
	}

	/**
	 * Ignores its argument and blanks all four fields.
	 */
	public Void clearDetails(NoLicense noLicense) {
		owner.customerNameText.setText("");
		owner.companyNameText.setText("");
		owner.usersText.setText("");
		owner.expirationText.setText("");

		return null;
	}

	@Override
	public Object visit(NoLicense noLicense) {
		return clearDetails(noLicense);
	}

	@Override
	public Object visit(CoreLicense coreLicense) {
		return showExpiredDetails(coreLicense);
	}

	@Override
	public Object visit(EvaluationLicense evaluationLicense) {
		return showEvaluationDetails(evaluationLicense);
	}

	@Override
	public Object visit(FullLicense fullLicense) {
		return showRegisteredDetails(fullLicense);
	}
}

/*
 * Fills the read-only text fields of LicenseManagementDialog from a licence result, with the
 * visitor choosing the branch by licence kind. showLicense clears the fields and sets the status
 * text before accepting this visitor, so each branch writes only the fields it has data for. The
 * core branch also sets the status text again from its own status.
 */
package t3.common.lic.dialog;

import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Locale;

import t3.common.lic.EvaluationLicense;
import t3.common.lic.CoreLicense;
import t3.common.lic.FullLicense;
import t3.common.lic.LicenseVisitor;
import t3.common.lic.NoLicense;
import app.utils.Edition;

class LicenseDetailsVisitor implements LicenseVisitor {
	final LicenseManagementDialog dialog;

	LicenseDetailsVisitor(LicenseManagementDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public Void visitFullLicense(FullLicense licenseResult) {
		dialog.setDetailsAvailable(true);

		dialog.customerNameText.setText(licenseResult.getCustomerName());
		dialog.companyNameText.setText(licenseResult.getCompanyName());

		// Volume licences show a label in place of the user count; otherwise the count is turned
		// into text by string concatenation.
		if (licenseResult.isVolumeLicense()) {
			dialog.licensedUsersText.setText("Volume License");
		} else {
			dialog.licensedUsersText.setText(licenseResult.getNumberOfUsers() + "");
		}

		// FULL style in the default locale spells the date out in full, including the weekday and
		// the month name.
		DateTimeFormatter dateFormatter = DateTimeFormatter
			.ofLocalizedDate(FormatStyle.FULL)
			.withLocale(Locale.getDefault());
		// Subscriptions word the date as a hard end date, while other full licences word the same
		// date as the end of update entitlement.
		if (licenseResult.isSubscription()) {
			dialog.expirationDateText.setText(
				"Valid until " + dateFormatter.format(licenseResult.getValidUntil()));
		} else {
			dialog.expirationDateText.setText(
				"Valid for all updates until " + dateFormatter.format(licenseResult.getValidUntil()));
		}

		StringBuilder b = new StringBuilder();
		for (Edition e : licenseResult.getEditions()) {
			if (b.length() > 0) {
				b.append(", ");
			}

			b.append(e.getFullAppName());
		}

		dialog.licensedEditionsText.setText(b.toString());

		return null;
	}

	@Override
	public Void visitEvaluationLicense(EvaluationLicense licenseResult) {
		dialog.setDetailsAvailable(false);

		dialog.customerNameText.setText("");
		dialog.companyNameText.setText("");
		dialog.licensedUsersText.setText("");
		// Evaluation licences always show the enterprise edition name, whatever the licence itself
		// holds.
		dialog.licensedEditionsText.setText(Edition.ENTERPRISE.getFullAppName());

		// Without an expiration date the field is emptied, so no earlier value stays visible.
		if (null != licenseResult.getExpirationDate()) {
			DateTimeFormatter dateFormatter = DateTimeFormatter
				.ofLocalizedDate(FormatStyle.FULL)
				.withLocale(Locale.getDefault());
			dialog.expirationDateText.setText(
				"Free evaluation until " + dateFormatter.format(licenseResult.getExpirationDate()));
		} else {
			dialog.expirationDateText.setText("");
		}

		return null;
	}

	@Override
	public Void visitCoreLicense(CoreLicense licenseResult) {
		dialog.setDetailsAvailable(false);
		dialog.licenseStatusText.setText(licenseResult.getStatus().getTitle());
		dialog.licensedEditionsText.setText(Edition.CORE.getFullAppName());
		return null;
	}

	@Override
	public Void visitNoLicense(NoLicense licenseResult) {
		dialog.setDetailsAvailable(false);
		dialog.customerNameText.setText("");
		dialog.companyNameText.setText("");
		dialog.licensedUsersText.setText("");
		dialog.expirationDateText.setText("");

		return null;

	}

}

package t3.common.lic;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.time.temporal.ChronoUnit;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import app.utils.Edition;

/**
 * The trial: all Enterprise features from the day it starts until its expiration date, after
 * which it no longer lets the application run.
 */
public final class EvaluationLicense extends LicenseResult {
	private final LocalDate start;
	private final LocalDate expiration;

	EvaluationLicense(LocalDate start, LocalDate expiration) {
		this.start = start;
		this.expiration = expiration;
	}

	@Override
	public Object accept(LicenseVisitor visitor) {
		return visitor.visit(this);
	}

	@Override
	public LicenseStatus getStatus() {
		String date = DateTimeFormatter.ofLocalizedDate(FormatStyle.LONG).format(expiration);
		if (isExpired()) {
			return new LicenseStatus(false, "Your trial has expired",
					"Your free trial ended on " + date + ". Please register for non-commercial use or import a license key to continue.");
		}
		return new LicenseStatus(true, "Free evaluation",
				"Free evaluation of all Enterprise features until " + date + ".");
	}

	@Override
	public String getName() {
		return "Trial from " + start + " to " + expiration;
	}

	@Override
	public List<Edition> getEditions() {
		return Collections.singletonList(Edition.ENTERPRISE);
	}

	@Override
	public boolean isEvaluation() {
		return true;
	}

	/**
	 * Expired from the expiration date on.
	 */
	@Override
	public boolean isExpired() {
		return !LocalDate.now().isBefore(expiration);
	}

	public LocalDate getStart() {
		return start;
	}

	public LocalDate getExpirationDate() {
		return expiration;
	}

	public Date getEvaluationEnd() {
		return Date.from(expiration.atStartOfDay(ZoneId.systemDefault()).toInstant());
	}

	/**
	 * Days from today to the expiration date, 0 once expired.
	 */
	public int getRemainingDays() {
		return (int) Math.max(0, ChronoUnit.DAYS.between(LocalDate.now(), expiration));
	}
}

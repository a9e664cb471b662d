package t3.common.lic;

/**
 * Visits the kinds of licence. A visitor overrides either the visit methods or the visitXxx
 * methods: each visit method hands on to its visitXxx method, which does nothing by default.
 */
public interface LicenseVisitor {
	default Object visit(NoLicense license) {
		return visitNoLicense(license);
	}

	default Object visit(CoreLicense license) {
		return visitCoreLicense(license);
	}

	default Object visit(EvaluationLicense license) {
		return visitEvaluationLicense(license);
	}

	default Object visit(FullLicense license) {
		return visitFullLicense(license);
	}

	default Object visitNoLicense(NoLicense license) {
		return null;
	}

	default Object visitCoreLicense(CoreLicense license) {
		return null;
	}

	default Object visitEvaluationLicense(EvaluationLicense license) {
		return null;
	}

	default Object visitFullLicense(FullLicense license) {
		return null;
	}
}

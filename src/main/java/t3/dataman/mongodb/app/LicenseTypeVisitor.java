package t3.dataman.mongodb.app;

import t3.common.lic.CoreLicense;
import t3.common.lic.EvaluationLicense;
import t3.common.lic.FullLicense;
import t3.common.lic.LicenseVisitor;
import t3.common.lic.NoLicense;

/**
 * Names the kind of the current licence for the usage report. A free licence registered for
 * non-commercial use gives "NON_COMMERCIAL", which the launcher also marks in AppInfo.
 */
class LicenseTypeVisitor implements LicenseVisitor {

    @Override
    public String visitNoLicense(NoLicense license) {
        return "NONE";
    }

    @Override
    public String visitCoreLicense(CoreLicense license) {
        return license.isNonCommercial() ? "NON_COMMERCIAL" : "CORE";
    }

    @Override
    public String visitEvaluationLicense(EvaluationLicense license) {
        return "EVALUATION";
    }

    @Override
    public String visitFullLicense(FullLicense license) {
        return "FULL";
    }
}

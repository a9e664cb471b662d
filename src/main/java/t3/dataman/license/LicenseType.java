/*
 * License kinds the wizard can end with; LicenseWizard handles each one separately.
 */
package t3.dataman.license;

public enum LicenseType {
    Trial,
    NonCommercial,
    Registered
}

/*
 * Serializable state shared by the license wizard's pages; a null licenseType or licenseKey means
 * that choice has not been made.
 */
package t3.dataman.license;

import java.io.Serializable;

import t3.common.lic.CustomerInfo;

class LicenseWizardState implements Serializable {
	public LicenseType licenseType;
	public String licenseKey = null;
	public CustomerInfo customerInfo = new CustomerInfo();
	public boolean acknowledged = false;

	public LicenseWizardState() {
	}
}

package t3.common.lic;

import java.io.Serializable;

import org.apache.commons.validator.routines.EmailValidator;

/**
 * Name and email of the person setting up a licence, as entered in the licence wizards.
 */
public class CustomerInfo implements Serializable {
	public String firstName = "";
	public String lastName = "";
	public String email = "";

	/**
	 * Both names given and a well-formed email.
	 */
	public boolean isValid() {
		return firstName != null && !firstName.trim().isEmpty()
				&& lastName != null && !lastName.trim().isEmpty()
				&& email != null && EmailValidator.getInstance().isValid(email.trim());
	}
}

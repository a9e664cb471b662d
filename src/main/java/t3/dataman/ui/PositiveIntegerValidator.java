/*
 * Accepts text only when it parses as an int greater than zero: -1 gives the document count
 * message, x or 3000000000 give Invalid input, and null means valid.
 */
package t3.dataman.ui;

import org.eclipse.jface.dialogs.IInputValidator;

class PositiveIntegerValidator
implements IInputValidator
{

	PositiveIntegerValidator(AppContext owner)
	{
		this.owner = owner;
	}

	final AppContext owner;
	
	public String isValid(String newText) {
		try {
			int n = Integer.parseInt(newText);
			if (n<=0)
				return "At least 1 document needs to be loaded";
		}
		catch (NumberFormatException x)
		{
			return "Invalid input";
		}
		return null;
	}

}

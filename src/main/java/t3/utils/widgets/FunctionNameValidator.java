/*
 * Input validator for identifiers: returns an error message for empty text or for text not made of
 * a letter or underscore followed by letters, digits or underscores, and null when the text is
 * valid.
 */
package t3.utils.widgets;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.IInputValidator;

public class FunctionNameValidator implements IInputValidator {

	static Pattern NAME_PATTERN = Pattern.compile("^[_a-zA-Z][_a-zA-Z0-9]*$");

	@Override
	public String isValid(String newText) {
		if (newText.isEmpty())
			return "Function name cannot be empty...";

		Matcher matcher = NAME_PATTERN.matcher(newText);
		if (!matcher.matches())
			return "The function name \"" + newText + "\" is invalid...";
		else
			return null;
	}

}

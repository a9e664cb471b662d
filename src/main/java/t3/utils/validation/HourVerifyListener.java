package t3.utils.validation;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Text;

/**
 * Lets a text field or an editable combo hold only an hour (0 to 23): an edit that would make it
 * anything else is refused.
 */
public class HourVerifyListener implements VerifyListener {

	private static final int MAX = 23;

	@Override
	public void verifyText(VerifyEvent e) {
		if (!(e.widget instanceof Text) && !(e.widget instanceof Combo)) {
			return;
		}
		String old = e.widget instanceof Text ? ((Text) e.widget).getText() : ((Combo) e.widget).getText();
		String result = old.substring(0, e.start) + e.text + old.substring(e.end);
		if (result.isEmpty()) {
			return;
		}
		if (result.length() > 2 || !result.chars().allMatch(Character::isDigit) || Integer.parseInt(result) > MAX) {
			e.doit = false;
		}
	}
}

package t3.dataman.ui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Test support for modal dialogs opened from the main window: the user's steps, each run in the
 * dialog whose title starts so, in the order the dialogs open. A timer looks for the next dialog
 * until stop() is called.
 */
public class DialogSteps {
	private final Display display;
	private final Deque<Object[]> steps = new ArrayDeque<>();
	/** The titles of the dialogs played, in order. */
	public final List<String> seen = new ArrayList<>();
	private boolean stopped;
	/** What went wrong in a step; its dialog was closed. */
	private Throwable failure;

	public DialogSteps(Display display) {
		this.display = display;
		display.timerExec(100, this::play);
	}

	/** The next dialog whose title starts so gets the action. */
	public void on(String titleStart, Consumer<Shell> action) {
		steps.add(new Object[] {titleStart, action});
	}

	/** True when every step was played; a step that failed fails here. */
	public boolean done() {
		if (failure != null) {
			throw new AssertionError("step failed in " + seen, failure);
		}
		return steps.isEmpty();
	}

	public void stop() {
		stopped = true;
		steps.clear();
	}

	@SuppressWarnings("unchecked")
	private void play() {
		if (stopped || display.isDisposed()) {
			return;
		}
		// scheduled first: an action may open a modal dialog and return only once it is closed
		display.timerExec(100, this::play);
		Object[] step = steps.peek();
		if (step != null) {
			for (Shell shell : display.getShells()) {
				if (shell.isVisible() && shell.getText().startsWith((String) step[0])) {
					steps.poll();
					seen.add(shell.getText());
					try {
						((Consumer<Shell>) step[1]).accept(shell);
					} catch (Throwable e) {
						failure = e;
						if (!shell.isDisposed()) {
							shell.close();
						}
					}
					break;
				}
			}
		}
	}

	/** Presses the button of the label; a check box or radio button is selected first. */
	public static void press(Composite parent, String label) {
		Button button = ToolsWindow.button(parent, label);
		assertTrue(button != null && button.isEnabled(), label + " in " + parent.getShell().getText());
		if ((button.getStyle() & SWT.RADIO) != 0) {
			for (Control sibling : button.getParent().getChildren()) {
				if (sibling instanceof Button && (sibling.getStyle() & SWT.RADIO) != 0) {
					((Button) sibling).setSelection(false);
				}
			}
		}
		if ((button.getStyle() & (SWT.CHECK | SWT.RADIO)) != 0) {
			button.setSelection(true);
		}
		button.notifyListeners(SWT.Selection, new Event());
	}

	/** The editable text fields below the parent, in order. */
	public static List<Text> texts(Composite parent) {
		List<Text> found = new ArrayList<>();
		for (Control control : parent.getChildren()) {
			if (control instanceof Text && ((Text) control).getEditable()) {
				found.add((Text) control);
			} else if (control instanceof Composite) {
				found.addAll(texts((Composite) control));
			}
		}
		return found;
	}

	/** Fills the last editable fields of the shell, in order, with the values. */
	public static void fill(Shell shell, String... values) {
		List<Text> fields = texts(shell);
		for (int i = 0; i < values.length; i++) {
			fields.get(fields.size() - values.length + i).setText(values[i]);
		}
	}

	/** Chooses the entry of the menu of the menu bar of the shell (texts as written, with '&'). */
	public static void choose(Shell shell, String menu, String entry) {
		for (MenuItem header : shell.getMenuBar().getItems()) {
			if (header.getText().equals(menu)) {
				for (MenuItem item : header.getMenu().getItems()) {
					if (item.getText().equals(entry)) {
						item.notifyListeners(SWT.Selection, new Event());
						return;
					}
				}
			}
		}
		throw new AssertionError("no entry " + entry + " in " + menu);
	}
}

/*
 * Wraps JFace MessageDialog and ErrorDialog behind static helpers, most of them aliases that
 * forward to three working methods. open shows a plain button dialog. The private showPageDialog
 * handles dialogs with a custom body or a remembered choice. showException shows an error together
 * with its stack trace. showPageDialog first looks for a choice stored under the key in
 * AppSettings' dialog settings and shows a ContentDialog only when none is stored; afterwards it
 * stores the pressed button if the user ticked the toggle.
 */
package t3.utils.gui.fieldchooser;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.utils.settings.AppSettings;

/**
 * Message, question and error dialogs. The variants with a preference key offer "Don't show this
 * message again": the choice is then remembered in the dialog settings and returned without
 * asking, until the settings are reset.
 */
public final class DialogUtils {

	/**
	 * The plugin id given to the MultiStatus and to every per-line Status that showException
	 * builds.
	 */
	private static final String PLUGIN_ID = "t3.utils.gui";
	private static final String TOGGLE_TEXT = "Don't show this message again";

	private DialogUtils() {
	}

	public static void openInformation(Shell shell, String title, String message) {
		MessageDialog.openInformation(shell, title, message);
	}

	public static void openWarning(Shell shell, String title, String message) {
		MessageDialog.openWarning(shell, title, message);
	}

	public static void openError(Shell shell, String title, String message) {
		MessageDialog.openError(shell, title, message);
	}

	/**
	 * openMessage and showMessage are aliases of openInformation, and showError is an alias of
	 * openError; each ends in the matching MessageDialog call.
	 */
	public static void openMessage(Shell shell, String title, String message) {
		openInformation(shell, title, message);
	}

	public static void showMessage(Shell shell, String title, String message) {
		openInformation(shell, title, message);
	}

	public static void showError(Shell shell, String title, String message) {
		openError(shell, title, message);
	}

	public static boolean openConfirm(Shell shell, String title, String message) {
		return MessageDialog.openConfirm(shell, title, message);
	}

	public static boolean openQuestion(Shell shell, String title, String message) {
		return MessageDialog.openQuestion(shell, title, message);
	}

	/** A question whose confirming button reads okLabel; true when it was pressed. */
	public static boolean confirm(Shell shell, String title, String message, String okLabel) {
		// Only index 0, the okLabel button, yields true; Cancel (index 1) and closing the window
		// (-1) both yield false.
		return open(shell, title, message, MessageDialog.CONFIRM,
				new String[] { okLabel, IDialogConstants.CANCEL_LABEL }, 0) == 0;
	}

	/** TRUE for Yes, FALSE for No, null for Cancel or a closed dialog. */
	public static Boolean askYesNoCancel(Shell shell, String title, String message) {
		int result = open(shell, title, message, MessageDialog.QUESTION_WITH_CANCEL, new String[] {
				IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL, IDialogConstants.CANCEL_LABEL }, 0);
		// 0 (Yes) gives TRUE, 1 (No) gives FALSE, and 2 (Cancel) or -1 (window closed) give null,
		// so callers must test for null before unboxing.
		return result == 0 ? Boolean.TRUE : result == 1 ? Boolean.FALSE : null;
	}

	/** Shows a dialog of the MessageDialog kind; the index of the pressed button, -1 when closed. */
	public static int open(Shell shell, String title, String message, int kind, String[] labels, int defaultIndex) {
		// The null title image leaves the icon to the kind constant, for example
		// MessageDialog.QUESTION.
		return new MessageDialog(shell, title, null, message, kind, labels, defaultIndex).open();
	}

	/**
	 * openDialog and showChoiceDialog are aliases of the six-argument open and never remember a
	 * choice.
	 */
	public static int openDialog(Shell shell, String title, String message, int kind, String[] labels, int defaultIndex) {
		return open(shell, title, message, kind, labels, defaultIndex);
	}

	public static int showChoiceDialog(Shell shell, String title, String message, int kind, String[] labels,
			int defaultIndex) {
		return open(shell, title, message, kind, labels, defaultIndex);
	}

	/**
	 * Like open, with a "Don't show this message again" box. A choice made with the box ticked is
	 * remembered under key and returned later without showing the dialog; the cancel button
	 * (cancelIndex) is never remembered.
	 */
	public static int open(Shell shell, String title, String message, int kind, String key, String[] labels,
			int defaultIndex, int cancelIndex) {
		return showPageDialog(shell, title, null, message, kind, key, labels, defaultIndex, cancelIndex);
	}

	/**
	 * openDialogOnce, askConfirmation, openConfirmation and the keyed openQuestion all forward
	 * unchanged to the remembering open.
	 */
	public static int openDialogOnce(Shell shell, String title, String message, int kind, String key, String[] labels,
			int defaultIndex, int cancelIndex) {
		return open(shell, title, message, kind, key, labels, defaultIndex, cancelIndex);
	}

	public static int askConfirmation(Shell shell, String title, String message, int kind, String key,
			String[] labels, int defaultIndex, int cancelIndex) {
		return open(shell, title, message, kind, key, labels, defaultIndex, cancelIndex);
	}

	public static int openConfirmation(Shell shell, String title, String message, int kind, String key,
			String[] labels, int defaultIndex, int cancelIndex) {
		return open(shell, title, message, kind, key, labels, defaultIndex, cancelIndex);
	}

	public static int openQuestion(Shell shell, String title, String message, int kind, String key, String[] labels,
			int defaultIndex, int cancelIndex) {
		return open(shell, title, message, kind, key, labels, defaultIndex, cancelIndex);
	}

	/** A dialog whose body the content function builds; the index of the pressed button. */
	public static int openCustomDialog(Shell shell, String title, Function<Composite, Control> content, int kind,
			String[] labels, int defaultIndex) {
		// A null key turns off both the toggle and any remembered choice, so the cancelIndex of -1
		// has no effect here.
		return showPageDialog(shell, title, content, null, kind, null, labels, defaultIndex, -1);
	}

	public static int showPageDialog(Shell shell, String title, Function<Composite, Control> content, int kind,
			String[] labels, int defaultIndex) {
		return openCustomDialog(shell, title, content, kind, labels, defaultIndex);
	}

	public static int showPageDialog(Shell shell, String title, Function<Composite, Control> content, int kind,
			String key, String[] labels, int defaultIndex, int cancelIndex) {
		return showPageDialog(shell, title, content, null, kind, key, labels, defaultIndex, cancelIndex);
	}

	private static int showPageDialog(Shell shell, String title, Function<Composite, Control> content, String message,
			int kind, String key, String[] labels, int defaultIndex, int cancelIndex) {
		// Example: labels {Yes, No, Cancel} with cancelIndex 2. If an earlier call stored 1, this
		// returns 1 at once and no dialog appears; a stored value below 0 counts as nothing
		// stored.
		if (key != null) {
			int remembered = rememberedChoice(key);
			if (remembered >= 0) {
				return remembered;
			}
		}
		// The toggle is shown only when a key is given, since without a key the choice has nowhere
		// to be stored.
		ContentDialog dialog = new ContentDialog(shell, title, message, kind, labels, defaultIndex, content, key != null);
		int result = dialog.open();
		// toggled is read after open returns and holds the box's last state. A closed window (-1)
		// and the cancel button are never stored, so the user is asked again next time; ticking
		// the box and pressing No in the example stores 1.
		if (key != null && dialog.toggled && result >= 0 && result != cancelIndex) {
			remember(key, result);
		}
		return result;
	}

	private static int rememberedChoice(String key) {
		try {
			// Any RuntimeException while reading is logged and reported as -1, which
			// showPageDialog treats as no stored choice.
			return AppSettings.getInstance().getDialogSettings().getInteger(key, -1);
		} catch (RuntimeException e) {
			Logger.warn(e, "cannot read dialog setting {}", key);
			return -1;
		}
	}

	private static void remember(String key, int choice) {
		try {
			// The settings are saved right after the choice is set; a failure in either step is
			// only logged, and the caller still gets the dialog result.
			AppSettings.getInstance().getDialogSettings().setInteger(key, choice);
			AppSettings.getInstance().save();
		} catch (RuntimeException e) {
			Logger.warn(e, "cannot store dialog setting {}", key);
		}
	}

	public static void openError(Shell shell, String title, Throwable error) {
		// A null error becomes an empty message and ends in the plain error dialog; an error whose
		// message is null gives the text "null", because String.valueOf turns a null reference
		// into that string.
		showException(shell, title, error == null ? "" : String.valueOf(error.getMessage()), error);
	}

	public static void openError(Shell shell, String title, String message, Throwable error) {
		showException(shell, title, message, error);
	}

	/**
	 * showError, openException, showException and showErrorDetails all reach the four-argument
	 * showException; the overloads given only an error take the message from the error.
	 */
	public static void showError(Shell shell, String title, Throwable error) {
		openError(shell, title, error);
	}

	public static void showError(Shell shell, String title, String message, Throwable error) {
		showException(shell, title, message, error);
	}

	public static void openException(Shell shell, String title, String message, Throwable error) {
		showException(shell, title, message, error);
	}

	public static void showException(Shell shell, String title, Throwable error) {
		openError(shell, title, error);
	}

	public static void showErrorDetails(Shell shell, String title, String message, Throwable error) {
		showException(shell, title, message, error);
	}

	/** An error dialog with message; its Details part shows the exception and its stack trace. */
	public static void showException(Shell shell, String title, String message, Throwable error) {
		// Without an exception there is no trace to show, so a plain error dialog opens and
		// nothing is logged.
		if (error == null) {
			openError(shell, title, message);
			return;
		}
		Logger.error(error, message);
		StringWriter trace = new StringWriter();
		error.printStackTrace(new PrintWriter(trace));
		List<IStatus> lines = new ArrayList<>();
		// Each line of the printed trace becomes one child status; \R splits on any line break, \n
		// or \r\n alike, and tabs are replaced by four spaces.
		for (String line : trace.toString().split("\\R")) {
			lines.add(new Status(IStatus.ERROR, PLUGIN_ID, line.replace("\t", "    ")));
		}
		// When the exception has no message, its class name is used; for example, a bare
		// NullPointerException shows "NullPointerException".
		String reason = error.getMessage() != null ? error.getMessage() : error.getClass().getSimpleName();
		MultiStatus status = new MultiStatus(PLUGIN_ID, IStatus.ERROR, lines.toArray(new IStatus[0]), reason, error);
		ErrorDialog.openError(shell, title, message, status);
	}

	/** MessageDialog with an optional custom body and an optional "don't show again" box. */
	private static final class ContentDialog extends MessageDialog {
		private final Function<Composite, Control> content;
		private final boolean withToggle;
		/**
		 * Package-visible so that showPageDialog can read it after open returns; it stays false
		 * until the user ticks the box.
		 */
		boolean toggled;

		ContentDialog(Shell shell, String title, String message, int kind, String[] labels, int defaultIndex,
				Function<Composite, Control> content, boolean withToggle) {
			super(shell, title, null, message, kind, labels, defaultIndex);
			this.content = content;
			this.withToggle = withToggle;
			// Adds SWT.SHEET to the shell style hint of every ContentDialog.
			setShellStyle(getShellStyle() | SWT.SHEET);
		}

		@Override
		protected Control createCustomArea(Composite parent) {
			// The body is created first so that it sits above the toggle; the returned control is
			// null when there is no content function.
			Control body = content == null ? null : content.apply(parent);
			if (withToggle) {
				Button toggle = new Button(parent, SWT.CHECK);
				toggle.setText(TOGGLE_TEXT);
				// The listener copies the box's current selection, so ticking and then unticking
				// leaves toggled false.
				toggle.addListener(SWT.Selection, e -> toggled = toggle.getSelection());
			}
			return body;
		}
	}
}

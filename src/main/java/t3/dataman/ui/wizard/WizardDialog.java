package t3.dataman.ui.wizard;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * A modal wizard that walks through steps from a start step, one page at a time, with Back, Next
 * (Finish before the finish step) and Cancel. Steps without a page are passed through at once, so
 * a wizard whose steps lead straight to the finish step shows nothing.
 *
 * @param <STEP> the steps
 * @param <S> the state the pages fill in
 */
public class WizardDialog<STEP extends Step<STEP, S>, S> implements WizardHost {
	private final String title;
	private final Object context;
	private final S state;
	private final Deque<STEP> history = new ArrayDeque<>();
	private final Map<STEP, WizardPage2<S>> pages = new HashMap<>();
	private final Map<STEP, Composite> pageHolders = new HashMap<>();
	private final StackLayout stackLayout = new StackLayout();

	private STEP current;
	private STEP result;
	private Composite stack;
	private WizardShell dialog;

	public WizardDialog(String title, Object context, STEP start, S state) {
		this.title = title;
		this.context = context;
		this.current = start;
		this.state = state;
	}

	public S getState() {
		return state;
	}

	/**
	 * Runs the wizard and returns the step it ended on: the finish step when the user finished
	 * (at once, without showing anything, when the steps from the start lead there without a
	 * page), otherwise the step the user cancelled on.
	 */
	public STEP open() {
		current = resolve(current);
		if (current.isFinish()) {
			return current;
		}
		Display display = Display.getCurrent();
		dialog = new WizardShell(display == null ? null : display.getActiveShell());
		dialog.setBlockOnOpen(true);
		dialog.open();
		return result != null ? result : current;
	}

	private STEP resolve(STEP step) {
		while (!step.isFinish() && !step.hasPage()) {
			step = step.next(context, state);
		}
		return step;
	}

	private void next() {
		saveCurrent();
		if (!current.canContinue(context, state)) {
			return;
		}
		STEP following = resolve(current.next(context, state));
		if (following.isFinish()) {
			result = following;
			dialog.close();
			return;
		}
		history.push(current);
		showStep(following);
	}

	private void back() {
		if (history.isEmpty()) {
			return;
		}
		saveCurrent();
		showStep(history.pop());
	}

	private void saveCurrent() {
		WizardPage2<S> page = pages.get(current);
		if (page != null) {
			page.saveState(state);
		}
	}

	private void showStep(STEP step) {
		current = step;
		WizardPage2<S> page = pages.get(step);
		if (page == null) {
			Composite holder = new Composite(stack, SWT.NONE);
			GridLayout layout = new GridLayout(1, false);
			layout.marginWidth = 0;
			layout.marginHeight = 0;
			holder.setLayout(layout);
			page = step.createPage(context, holder, this);
			pageHolders.put(step, holder);
			pages.put(step, page);
		}
		stackLayout.topControl = pageHolders.get(step);
		page.loadState(state);
		stack.layout(true, true);
		refresh();
	}

	/**
	 * Takes the page's input into the state and updates the title and the buttons.
	 */
	@Override
	public void refresh() {
		WizardPage2<S> page = pages.get(current);
		if (page == null || dialog == null || dialog.getShell() == null || dialog.getShell().isDisposed()) {
			return;
		}
		page.saveState(state);
		dialog.setTitle(page.getTitle());
		boolean canContinue = current.canContinue(context, state);
		Button next = dialog.button(IDialogConstants.NEXT_ID);
		if (next != null) {
			next.setEnabled(canContinue);
			boolean finishing = canContinue && resolve(current.next(context, state)).isFinish();
			next.setText(finishing ? IDialogConstants.FINISH_LABEL : IDialogConstants.NEXT_LABEL);
			next.getParent().layout();
		}
		Button back = dialog.button(IDialogConstants.BACK_ID);
		if (back != null) {
			back.setEnabled(!history.isEmpty());
		}
	}

	/**
	 * The shell of the wizard: the page title, the pages on a stack, and the buttons.
	 */
	private class WizardShell extends Dialog {
		private Label titleLabel;

		WizardShell(Shell parent) {
			super(parent);
			setShellStyle(SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL);
		}

		void setTitle(String text) {
			titleLabel.setText(text == null ? "" : text);
			titleLabel.getParent().layout();
		}

		Button button(int id) {
			return getButton(id);
		}

		@Override
		protected void configureShell(Shell shell) {
			super.configureShell(shell);
			shell.setText(title);
		}

		@Override
		protected Control createDialogArea(Composite parent) {
			Composite area = (Composite) super.createDialogArea(parent);
			titleLabel = new Label(area, SWT.WRAP);
			titleLabel.setFont(JFaceResources.getBannerFont());
			titleLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
			new Label(area, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
			stack = new Composite(area, SWT.NONE);
			stack.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			stack.setLayout(stackLayout);
			return area;
		}

		@Override
		protected void createButtonsForButtonBar(Composite parent) {
			createButton(parent, IDialogConstants.BACK_ID, IDialogConstants.BACK_LABEL, false);
			createButton(parent, IDialogConstants.NEXT_ID, IDialogConstants.NEXT_LABEL, true);
			createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
		}

		@Override
		public void create() {
			super.create();
			showStep(current);
			getShell().pack();
		}

		@Override
		protected void buttonPressed(int buttonId) {
			if (buttonId == IDialogConstants.NEXT_ID) {
				next();
			} else if (buttonId == IDialogConstants.BACK_ID) {
				back();
			} else {
				super.buttonPressed(buttonId);
			}
		}
	}
}

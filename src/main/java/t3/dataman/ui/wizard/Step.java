package t3.dataman.ui.wizard;

import org.eclipse.swt.widgets.Composite;

/**
 * A step of a WizardDialog, usually an enum constant. A step either shows a page or only decides
 * which step follows; the finish step ends the wizard.
 *
 * @param <STEP> the step type itself
 * @param <S> the wizard state
 */
public interface Step<STEP extends Step<STEP, S>, S> {
	/**
	 * False for a step that only decides which step follows.
	 */
	boolean hasPage();

	/**
	 * Creates the page of this step in the given parent (which has a one-column GridLayout).
	 */
	WizardPage2<S> createPage(Object context, Composite parent, WizardHost host);

	/**
	 * The step that follows this one for the given state.
	 */
	STEP next(Object context, S state);

	boolean isFinish();

	/**
	 * True when the wizard may go on from this step with the given state.
	 */
	default boolean canContinue(Object context, S state) {
		return true;
	}
}

/*
 * Composite wrapping one SWT check button to show three states: FALSE is unchecked, MIDDLE is
 * checked and grayed, and TRUE is checked. A click reaches cycleState through
 * TriStateClickListener. cycleState asks the current TriStateCycleMode for the next state, updates
 * the button, then calls every change listener with the new state. setState updates the button but
 * notifies no listener.
 */
package t3.utils.widgets;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import app.utils.TriState;

public class TriStateCheckBox extends Composite {

	private Button checkBox;
	/**
	 * Starts unchecked, and clicks follow the Gmail cycling rules until setMode changes them.
	 */
	private TriState state = TriState.FALSE;
	private TriStateCycleMode mode = TriStateCycleMode.Gmail;
	/**
	 * Null consumers are never added, so the loop in cycleState need not check for them.
	 */
	private List<Consumer> listeners = new ArrayList<>();

	public TriStateCheckBox(Composite parent) {
		super(parent, SWT.NONE);
		this.setLayout(
				LayoutBuilder.builder().margins(0, 0).extendedMargins(0, 0, 0, 0).spacing(0, 0).numColumns(1).create());


		this.checkBox = new Button(this, SWT.CHECK);
		checkBox.setLayoutData(GridDataBuilder.builder().grab(true, false).align(SWT.CENTER, SWT.CENTER).create());
		checkBox.addSelectionListener(new TriStateClickListener(this));

		// Brings the new button in line with the initial FALSE state.
		updateCheckState();
	}

	public void addChangeListener(Consumer consumer) {
		if (consumer != null) {
			this.listeners.add(consumer);
		}
	}

	private void updateCheckState() {
		// A null state matches no branch, so the button keeps its previous look.
		if (state == TriState.FALSE) {
			checkBox.setSelection(false);
			checkBox.setGrayed(false);
		} else if (state == TriState.MIDDLE) {
			checkBox.setSelection(true);
			checkBox.setGrayed(true);
		} else if (state == TriState.TRUE) {
			checkBox.setSelection(true);
			checkBox.setGrayed(false);
		}
	}

	@Override
	public void setBackground(Color color) {
		super.setBackground(color);
		checkBox.setBackground(color);
	}

	public TriState getState() {
		return state;
	}

	public void setState(TriState state) {
		this.state = state;
		updateCheckState();
	}

	public TriStateCycleMode getMode() {
		return mode;
	}

	public void setMode(TriStateCycleMode mode) {
		this.mode = mode;
	}

	@Override
	public void setToolTipText(String string) {
		// The tooltip goes on the button only; the composite's own tooltip is not set.
		checkBox.setToolTipText(string);
	}

	public void cycleState() {
		this.state = mode.next(state);
		updateCheckState();

		this.listeners.forEach(l -> l.accept(this.state));
	}

	public Button getCheckBox() {
		return checkBox;
	}
}

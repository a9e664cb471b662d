/*
 * Keeps the choices list parallel to the combo's label array, so a combo index is also the index
 * of the matching object. lastIndex remembers the last accepted selection: select updates it
 * without notifying anyone, and selectionChanged uses it to undo a choice the filter refuses. Only
 * selectionChanged calls the listeners, and it gives them the chosen object or null.
 */
package t3.utils.gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

/**
 * A read-only drop-down whose entries are objects, shown through a label function. Listeners get
 * the selected object. An optional filter refuses some entries: choosing one restores the previous
 * selection.
 */
public class ChoiceCombo<T> extends Composite {

	private final Combo combo;
	private final Function<T, String> labeler;
	private final List<T> choices = new ArrayList<>();
	private final List<Consumer<T>> listeners = new ArrayList<>();
	/**
	 * By default every entry can be chosen.
	 */
	private Predicate<T> enabledFilter = item -> true;
	/**
	 * -1 means no entry has been accepted, so a refused choice clears the combo.
	 */
	private int lastIndex = -1;

	public ChoiceCombo(Composite parent, Function<T, String> labeler) {
		this(parent, Collections.emptyList(), null, labeler);
	}

	public ChoiceCombo(Composite parent, List<T> items, Function<T, String> labeler) {
		// The first item is selected; a null or empty list selects nothing.
		this(parent, items, items == null || items.isEmpty() ? null : items.get(0), labeler);
	}

	public ChoiceCombo(Composite parent, List<T> items, T initial, Function<T, String> labeler) {
		super(parent, SWT.NONE);
		setLayout(new FillLayout());
		this.labeler = labeler;
		combo = new Combo(this, SWT.READ_ONLY | SWT.DROP_DOWN);
		combo.addListener(SWT.Selection, e -> selectionChanged());
		setItems(items, initial);
	}

	/** A combo over all constants of an enum. */
	public static <E extends Enum<E>> ChoiceCombo<E> create(Composite parent, Class<E> type, E initial,
			Function<E, String> labeler) {
		return new ChoiceCombo<>(parent, Arrays.asList(type.getEnumConstants()), initial, labeler);
	}

	/** Replaces the entries and selects initial (nothing when it is null or not among them). */
	public void setItems(List<T> items, T initial) {
		choices.clear();
		if (items != null) {
			choices.addAll(items);
		}
		String[] labels = new String[choices.size()];
		for (int i = 0; i < labels.length; i++) {
			T item = choices.get(i);
			// Null entries get an empty label. A null label from the labeler becomes the text
			// "null" through String.valueOf.
			labels[i] = item == null ? "" : String.valueOf(labeler.apply(item));
		}
		combo.setItems(labels);
		select(initial);
	}

	public List<T> getChoices() {
		return Collections.unmodifiableList(choices);
	}

	/** Selects item without notifying the listeners. */
	public void select(T item) {
		// indexOf compares with equals, so with duplicate entries the first one is selected.
		int index = item == null ? -1 : choices.indexOf(item);
		if (index < 0) {
			combo.deselectAll();
		} else {
			combo.select(index);
		}
		// An item that is not found resets lastIndex to -1 as well.
		lastIndex = index;
	}

	public void setSelectedItem(T item) {
		select(item);
	}

	public T getSelected() {
		int index = combo.getSelectionIndex();
		// The range check means an index outside the list never reaches choices.get.
		return index < 0 || index >= choices.size() ? null : choices.get(index);
	}

	public T getSelectedItem() {
		return getSelected();
	}

	public T getSelectedValue() {
		return getSelected();
	}

	/** Entries for which filter is false cannot be chosen. */
	public void setEnabledFilter(Predicate<T> filter) {
		// Passing null restores accept-all.
		enabledFilter = filter == null ? item -> true : filter;
	}

	public void addSelectionConsumer(Consumer<T> listener) {
		listeners.add(listener);
	}

	public void onSelectionChanged(Consumer<T> listener) {
		addSelectionConsumer(listener);
	}

	public void onSelection(Consumer<T> listener) {
		addSelectionConsumer(listener);
	}

	public void onSelect(Consumer<T> listener) {
		addSelectionConsumer(listener);
	}

	public void setSelectionHandler(Consumer<T> listener) {
		addSelectionConsumer(listener);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// The inner combo is switched too, so it follows the composite's state.
		combo.setEnabled(enabled);
	}

	@Override
	public boolean setFocus() {
		return combo.setFocus();
	}

	/** The underlying SWT combo. */
	public Combo getCombo() {
		return combo;
	}

	private void selectionChanged() {
		T selected = getSelected();
		// An empty selection skips the filter and is passed on to the listeners as null.
		if (selected != null && !enabledFilter.test(selected)) {
			if (lastIndex < 0) {
				combo.deselectAll();
			} else {
				// The refused choice is undone and no listener hears about it.
				combo.select(lastIndex);
			}
			return;
		}
		lastIndex = combo.getSelectionIndex();
		// Listeners are iterated over a copy, so one that registers another listener during the
		// call does not disturb the loop.
		for (Consumer<T> listener : new ArrayList<>(listeners)) {
			listener.accept(selected);
		}
	}
}

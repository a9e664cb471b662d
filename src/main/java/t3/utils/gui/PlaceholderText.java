package t3.utils.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import app.utils.DropHandler;
import app.utils.Platform;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;

/**
 * Class encapsulating a Text instance which displays placeholder text
 * whenever it is empty and unfocused.
 *
 * Placeholder text won't inherit into the <code>value</code> property!
 *
 * Client can check contents of <code>getValue()</code> for non-empty string
 * using statements like the following:
 *
 * <code>Optional.ofNullable(field.getValue().orElse("")).orElse("").isEmpty()</code>
 *
 * When showing placeholder text, this component does not set an internal
 * backing value, so client should default to blank string instead.
 *
 */
public class PlaceholderText extends Composite {

	private final Color textColor;
	private final Color placeholderColor;

	private final List<TextChangeListener> changeListeners = new ArrayList<>();

	private final String placeholder;
	/**
	 * lastValue holds the value that listeners were last notified about.
	 */
	private Optional<String> lastValue = Optional.empty();
	final Text textWidget;
	/**
	 * Empty while the placeholder is displayed; the widget text is then the placeholder, never the
	 * value.
	 */
	private Optional<String> value = Optional.empty();

	public PlaceholderText(Composite container,
			String placeholder) {
		this(container, placeholder, SWT.BORDER);
	}

	public PlaceholderText(
			Composite container,
			String placeholder,
			int style
	) {
		super(container, SWT.NONE);
		setLayout(
				LayoutBuilder.
							compactBuilder().create()
		);

		// Trimmed once here; a null placeholder throws NullPointerException.
		this.placeholder = Objects.requireNonNull(placeholder).trim();

		textWidget = new Text(this, style);
		textWidget.setLayoutData(
				GridDataBuilder
									.fillBuilder()
									.grab(true, true)
									.create()
		);

		// The colors are picked once and kept in final fields.
		if (Platform.isMac() && ThemeSettings.INSTANCE.isDarkAppearance()) {
			textColor = ColorUtils.color(0, 0, 0);
			placeholderColor = ColorUtils.color(0x64, 0x64, 0x64);
		}
		else {
			textColor = ThemeSettings.INSTANCE.isThemed() ?
					Theme.color("text") :
						ColorUtils.color(0, 0, 0);

					placeholderColor = ThemeSettings.INSTANCE.isThemed() ?
							Theme.color("text-placeholder") :
								ColorUtils.color(0x7f, 0x7f, 0x7f);
		}

		// with foreground colors defined, set the placeholder
		setValueInternal(Optional.empty());

		textWidget.addFocusListener(new PlaceholderFocusListener(this));

		// Widget text is copied into value only while a value is present, so setting the
		// placeholder never leaks into it. Listeners fire only when the value differs from
		// lastValue.
		textWidget.addModifyListener(e -> {
			if (getValue().isPresent()) {
				value = Optional.of(textWidget.getText());
			}

			if (!getValue().equals(lastValue)) {
				lastValue = getValue();
				changeListeners.forEach(TextChangeListener::textChanged);
			}
		});

		// super is used because addFocusListener here forwards to the text widget; this adapter
		// must sit on the composite itself to pass focus on.
		super.addFocusListener(new PlaceholderFocusAdapter(this));

		textWidget.addTraverseListener(e -> {
			// Only Escape is routed to the onEscape hook; other traversals go ahead unchanged.
			switch (e.character) {
				case SWT.ESC -> {
					onEscape(e);
				}
				default -> {
					// not interested
				}
			}
		});
	}

	/**
	 * override to handle custom traversal
	 *
	 * @param traverseEvent
	 */
	public void onEscape(TraverseEvent traverseEvent) {
		// base impl does nothing
	}
	/**
	 * value and color are set before setText, so the modify listener that setText fires already
	 * sees the new state.
	 */
	final void setValueInternal(Optional value) {
		this.value = value;
		if (!value.isPresent()) {
			textWidget.setForeground(placeholderColor);
			textWidget.setText(placeholder);
		} else {
			textWidget.setForeground(textColor);
			textWidget.setText((String) value.get());
		}
	}

	public void showPlaceholder(){
		// internal value is null (corresponds to unset Optional value)
		setValueInternal(Optional.empty());
	}

	public Text getTextWidget() {
		return textWidget;
	}

	public Optional<String> getValue(){
		// this field may be null, so guard against it
		if (value == null) {
			value = Optional.empty();
		}
		return value;
	}

	/**
	 * Shows str in the text color even when it is empty; a null str throws from Optional.of.
	 */
	public void setText(String str){
		setValueInternal(Optional.of(str));
	}

	public String getToolTipText() {
		return this.textWidget.getToolTipText();
	}

	@Override
	public void setToolTipText(String string) {
		textWidget.setToolTipText(string);
	}

	// ****************** begin forwarded methods ****************** //

	public void addTextChangeListener(TextChangeListener listener) {
		changeListeners.add(listener);
	}

	public void removeTextChangeListener (TextChangeListener listener) {
		changeListeners.remove(listener);
	}

	/**
	 * Key, focus and traverse listeners are attached to the inner text widget, not to the
	 * composite.
	 */
	@Override
	public void addKeyListener(KeyListener keyListener) {
		this.textWidget.addKeyListener(keyListener);
	}

	public void removeKeyListener(KeyListener keyListener) {
		this.textWidget.removeKeyListener(keyListener);
	}

	@Override
	public boolean isFocusControl() {
		return textWidget.isFocusControl();
	}

	@Override
	public boolean setFocus() {
		return textWidget.setFocus();
	}

	public boolean forceFocus() {
		return textWidget.forceFocus();
	}

	@Override
	public void addFocusListener(FocusListener focusListener) {
		this.textWidget.addFocusListener(focusListener);
	}

	@Override
	public void addTraverseListener(TraverseListener listener) {
		this.textWidget.addTraverseListener(listener);
	}

	public void removeFocusListener(FocusListener focusListener) {
		this.textWidget.removeFocusListener(focusListener);
	}

	public void removeTraverseListener(TraverseListener listener) {
		this.textWidget.removeTraverseListener(listener);
	}

	/**
	 * The inner widget is disabled explicitly as well.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		textWidget.setEnabled(enabled);
	}

	/**
	 * Makes the text widget a drop target for text, passing dropped
	 * values to the parameter consumer
	 * @param consumer called with the dropped value
	 */
	public void addDropHandler(Consumer consumer){
		// Each call creates a new DropTarget; SWT allows only one per control, so a second call on
		// the same field throws.
		DropTarget dropTarget = new DropTarget(textWidget, DND.DROP_DEFAULT | DND.DROP_MOVE | DND.DROP_COPY);
		dropTarget.setTransfer(new Transfer[] {TextTransfer.getInstance()});
		dropTarget.addDropListener(new DropHandler(textWidget, consumer));
	}

	// ****************** end forwarded methods ****************** //
}

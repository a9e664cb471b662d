/*
 * Builds one choice inside a RadioGroup: a radio button with a title, a wrapping description below
 * it, and an optional link. Selecting the button or pressing the description calls every consumer
 * in listeners, which the group uses to keep a single option checked. The option registers itself
 * with the group as the last construction step.
 */
package t3.utils.export.options;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.TabFolderUtils;
import t3.utils.gui.FontKey;
import t3.utils.gui.FontRegistry;

public class RadioOption {

    private Button button;
    private Label descriptionLabel;
    private Link link;
    /**
     * Package-visible so ButtonSelectionListener and DescriptionMouseListener can iterate it;
     * holds the consumers added through onSelect, called in insertion order.
     */
    List listeners = new ArrayList<>();

    public RadioOption(RadioGroup radioGroup, String title, String description) {
        // Passes a null link text, so no link widget is created.
        this(radioGroup, title, description, null);
    }

    public RadioOption(RadioGroup radioGroup, String title, String description, String linkText) {
        createWidgets(radioGroup, title, description, linkText);
    }

    private void createWidgets(RadioGroup radioGroup, String title, String description, String linkText) {
        Composite topComposite = new Composite(radioGroup, SWT.NONE);
        topComposite.setLayout(LayoutBuilder.newBuilder()
                .spacing(0, 0)
                .margins(-1, 0)
                .create()
        );
        topComposite.setLayoutData(LayoutDataBuilder.newBuilder()
                .align(4, 4)
                .grab(true, false)
                .create()
        );

        button = new Button(topComposite, SWT.RADIO);
        button.setFont(FontRegistry.getFont(FontKey.RADIO_BUTTON_MAIN_FONT, Display.getDefault()));
        button.setText(title);
        button.addSelectionListener(new ButtonSelectionListener(this));

        Composite bottomComposite = new Composite(topComposite, SWT.NONE);
        bottomComposite.setLayout(LayoutBuilder.newBuilder()
                .extendedMargins(14, 0, 0, 0)
                .create()
        );
        bottomComposite.setLayoutData(LayoutDataBuilder.newBuilder()
                .align(4, 4)
                .grab(true, false)
                .create()
        );

        descriptionLabel = new Label(bottomComposite, SWT.WRAP);
        descriptionLabel.setFont(FontRegistry.getFont(FontKey.RADIO_BUTTON_DESCRIPTION_FONT, Display.getDefault()));
        descriptionLabel.setLayoutData(LayoutDataBuilder.newBuilder()
                .align(4, 4)
                .grab(true, true)
                .create()
        );
        descriptionLabel.setText(description);
        descriptionLabel.addMouseListener(new DescriptionMouseListener(this));

        // A null or empty link text skips the link entirely, leaving the link field null.
        if (!Strings.isNullOrEmpty(linkText)) {
            link = new Link(bottomComposite, SWT.WRAP);
            link.setFont(FontRegistry.getFont(FontKey.RADIO_BUTTON_LINK_FONT, Display.getDefault()));
            link.setLayoutData(LayoutDataBuilder.newBuilder()
                    .align(4, 4)
                    .grab(true, true)
                    .create()
            );
            link.setText(linkText);
            TabFolderUtils.attachLinkListener(link);
        }

        // Registering last means the group's handler is attached only after this option's widgets
        // and listeners exist.
        radioGroup.register(this);
    }

    /**
     * Enables or disables the button and description together; a link, if present, keeps its own
     * state.
     */
    public void setEnabled(boolean enabled) {
        button.setEnabled(enabled);
        descriptionLabel.setEnabled(enabled);
    }

    /**
     * Reports the button's state alone, which setEnabled keeps in step with the description.
     */
    public boolean isEnabled() {
        return button.isEnabled();
    }

    /**
     * Changes only the checked state; SWT fires no selection event for a programmatic change, so
     * the group handler calling this does not loop back into itself.
     */
    public void setSelection(boolean selected) {
        button.setSelection(selected);
    }

    /**
     * Adding the same consumer twice makes it run twice per selection.
     */
    public void onSelect(Consumer consumer) {
        this.listeners.add(consumer);
    }
}

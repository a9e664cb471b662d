/*
 * Wizard page for choosing between a light and a dark theme, using two radio buttons with a
 * preview image under each. The button matching the platform's dark mode is selected when the page
 * is built. saveSettings writes the choice into an ImportWizardState; loadSettings leaves the
 * buttons as they are.
 */
package t3.dataman.license;

import java.io.Serializable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.dataman.ui.wizard.WizardHost;
import t3.dataman.ui.wizard.WizardPage2;
import app.utils.Platform;
import t3.utils.gui.ImageLoader;
import t3.utils.gui.theming.ThemeMode;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;

public class ThemePage implements WizardPage2 {
    Button lightThemeButton;
    Button darkThemeButton;

    public ThemePage(LegacyInstallScanner legacyInstallScanner, Composite parent, WizardHost host) {
        createControl(parent);
    }

    @Override
    public String getTitle() {
        return "Please select your preferred theme";
    }

    public void loadThemeSettings(ImportWizardState state) {
    }

    /**
     * Only the dark button maps to dark_theme; a light selection, or no selection, gives
     * native_theme.
     */
    public void saveThemeSettings(ImportWizardState state) {
        if (darkThemeButton.getSelection()) {
            state.themeSettings = ThemeMode.dark_theme;
        } else if (lightThemeButton.getSelection()) {
            state.themeSettings = ThemeMode.native_theme;
        } else {
            state.themeSettings = ThemeMode.native_theme;
        }
    }

    private void createControl(Composite parent) {
        Composite root = new Composite(parent, SWT.NONE);
        root.setLayoutData(GridDataBuilder.fillDefaults().align(4, 4).grab(true, true).create());
        root.setLayout(LayoutBuilder.fillDefaults().create());

        Composite themeButtonContainer = new Composite(root, SWT.NONE);
        themeButtonContainer.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
        // Two columns: the buttons fill the first row and each preview image falls below its
        // button in the second.
        themeButtonContainer.setLayout(LayoutBuilder.fillDefaults().numColumns(2).create());

        lightThemeButton = new org.eclipse.swt.widgets.Button(themeButtonContainer, org.eclipse.swt.SWT.RADIO | org.eclipse.swt.SWT.WRAP);
        lightThemeButton.setText("Light theme");
        darkThemeButton = new org.eclipse.swt.widgets.Button(themeButtonContainer, org.eclipse.swt.SWT.RADIO | org.eclipse.swt.SWT.WRAP);
        darkThemeButton.setText("Dark theme");

        // Preselects one radio so the page starts with a valid choice.
        if (Platform.isDarkMode()) {
            darkThemeButton.setSelection(true);
        } else {
            lightThemeButton.setSelection(true);
        }

        Label lightThemeIcon = new org.eclipse.swt.widgets.Label(themeButtonContainer, SWT.NONE);
        // The negative vertical indent of 20 pulls the image up toward its button.
        lightThemeIcon.setLayoutData(GridDataBuilder.fillDefaults().align(org.eclipse.swt.SWT.FILL, org.eclipse.swt.SWT.FILL).grab(true, true).indent(0, -20).create());
        lightThemeIcon.setImage(ImageLoader.getImage("/t3/utils/light_theme.png"));
        // The preview images take mouse listeners of their own, so clicks on them are handled
        // alongside the radio buttons.
        lightThemeIcon.addMouseListener(new SelectFirstOptionListener(this));

        Label darkThemeIcon = new org.eclipse.swt.widgets.Label(themeButtonContainer, SWT.NONE);
        darkThemeIcon.setLayoutData(GridDataBuilder.fillDefaults().align(org.eclipse.swt.SWT.FILL, org.eclipse.swt.SWT.FILL).grab(true, true).indent(0, -20).create());
        darkThemeIcon.setImage(ImageLoader.getImage("/t3/utils/dark_theme.png"));
        darkThemeIcon.addMouseListener(new SelectSecondOptionListener(this));

        // Added to root, so it sits below the button and image grid.
        org.eclipse.swt.widgets.Label label = new org.eclipse.swt.widgets.Label(root, SWT.NONE);
        label.setText("Your choice can always be changed later in the General tab in Preferences");
    }

    /**
     * Both directions cast to ImportWizardState; any other state type throws ClassCastException.
     */
    @Override
    public void saveSettings(Serializable state) {
        saveThemeSettings((ImportWizardState) state);
    }

    @Override
    public void loadSettings(Serializable state) {
        loadThemeSettings((ImportWizardState) state);
    }
}

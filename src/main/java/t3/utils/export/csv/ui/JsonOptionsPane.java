/*
 * Builds the JSON export options tab and renders its preview text. Two radio buttons pick between
 * the mongo-shell and mongoexport JSON formats, and two check boxes set comma separation and array
 * wrapping. The listener classes write those choices into the shared JsonExportUnit, and
 * buildOptions copies the unit's current values back onto the widgets. renderPreview reads the
 * same unit, so the preview always follows the most recently stored settings.
 */
package t3.utils.export.csv.ui;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.bson.DbObjectConverter;
import t3.utils.export.ExportFormat;
import t3.utils.export.units.ExportUnit;
import t3.utils.export.units.JsonExportUnit;
import t3.utils.syntax.EditorLanguage;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.TabFolderUtils;

public class JsonOptionsPane extends ExportUnitTab {

    /**
     * Shared with the listener classes, which change it in place; renderPreview, buildOptions and
     * getExport all read this one object.
     */
    JsonExportUnit settings;
    /**
     * The widget fields are package-private so the listener classes in this package can read and
     * set their selection.
     */
    Button jsonShellButton;
    Button mongoExportButton;
    Button commasButton;
    Button arrayButton;

    public JsonOptionsPane(
            Composite parent, JsonExportUnit settings, String windowTitle,
            Runnable onApply, Runnable onChange, String settingsString
    ) {
        super(parent, SWT.NONE, windowTitle, onApply, onChange, settingsString, EditorLanguage.JAVA_JSON);
        // Stored after the super call because Java runs the superclass constructor before any
        // subclass field can be assigned.
        this.settings = settings;

        this.buildLayout();
    }

    @Override
    protected void buildExtraControls(Composite parent) {
        // Sections are stacked in this order (source info, format, destination, other options),
        // with a separator between each pair.
        addSourceInfo(parent, this.settings);
        this.addSeparator(parent);

        createFormatGroup(parent);
        this.addSeparator(parent);

        this.createDestinationPanel(parent);
        this.addSeparator(parent);

        createOtherGroup(parent);
    }

    private void createFormatGroup(Composite parent) {

        Composite formatGroup = new Composite(parent, SWT.NONE);
        formatGroup.setLayout(LayoutBuilder.gridLayout().margins(0, 0).create());
        formatGroup.setLayoutData(GridDataBuilder.gridData().grab(true,false).align(4,4).create());

        Label formatTitle = new Label(formatGroup, SWT.NONE);
        formatTitle.setText("Format options");
        formatTitle.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

        // Each radio button gets its own two-column Composite, beside its description. SWT groups
        // radio buttons by parent, so these two do not clear each other automatically, and the
        // listeners must keep them exclusive by hand.
        final Composite shellFormatGroup = new Composite(formatGroup, SWT.NONE);
        shellFormatGroup.setLayout(LayoutBuilder.gridLayout().margins(0, 0).numColumns(2).create());
        shellFormatGroup.setLayoutData(GridDataBuilder.gridData().grab(true,false).align(4,4).create());

        this.jsonShellButton = new Button(shellFormatGroup, SWT.RADIO);
        this.jsonShellButton.setText("JSON - mongo shell / Datapad");
        TabFolderUtils.addDescription(shellFormatGroup, "This produces the rich, type-conserving JSON format that the MongoDB " +
                "shell uses. You can paste this format directly into the shell.\n\n" +
                "Note: the shell currently cannot insert code-with-scope values. " +
                "Until this changes, we mark such values with a place-holder " +
                "CodeWScope() function.\n\n" +
                "This format is lossless for imports into Datapad.").setLayoutData(GridDataBuilder.gridData().align(SWT.RIGHT, SWT.CENTER).create());

        final Composite mongoExportFormatGroup = new Composite(formatGroup, SWT.NONE);
        mongoExportFormatGroup.setLayout(LayoutBuilder.gridLayout().margins(0, 0).numColumns(2).create());
        mongoExportFormatGroup.setLayoutData(GridDataBuilder.gridData().grab(true,false).align(4,4).create());

        this.mongoExportButton = new Button(mongoExportFormatGroup, SWT.RADIO);
        this.mongoExportButton.setText("JSON - mongoexport");
        TabFolderUtils.addDescription(mongoExportFormatGroup, "This produces the JSON format that the mongoexport tool generates.\n\n" +
                "Note that this format is not completely type-preserving e.g. complex types " +
                "like code or symbols will be converted to simple string values.").setLayoutData(GridDataBuilder.gridData().align(SWT.RIGHT, SWT.CENTER).create());

        // Each listener stores its format in settings; the mongoexport one also sets the shell
        // button to the opposite of its own state.
        mongoExportButton.addSelectionListener(new MongoExportSelectionListener(this));
        jsonShellButton.addSelectionListener(new ShellFormatListener(this));
    }

    private void createOtherGroup(Composite parent) {
        // Unlike the format group, these controls go straight into the parent composite, so they
        // follow the parent's layout.
        Label optionsTitle = new Label(parent, SWT.NONE);
        optionsTitle.setText("Other options");
        optionsTitle.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

        commasButton = new Button(parent, SWT.CHECK);
        commasButton.setText("Export with commas between documents");
        commasButton.setLayoutData(GridDataBuilder.gridData().create());

        arrayButton = new Button(parent, SWT.CHECK);
        arrayButton.setText("Export as document array");
        arrayButton.setLayoutData(GridDataBuilder.gridData().create());

        commasButton.addSelectionListener(new CommasToggleListener(this));
        arrayButton.addSelectionListener(new ArrayToggleListener(this));
    }

    @Override
    protected String renderPreview(List documents) {
        // An empty list gives an empty preview, with no brackets even when array export is on.
        if (documents.isEmpty()) {
            return "";
        }

        StringBuilder output = new StringBuilder();

        boolean wrapAsArray = settings.isExportAsArray();
        boolean useCommas = settings.isCommasBetweenDocuments();
        if (wrapAsArray) {
            output.append("[\n");
        }

        // Array mode forces commas whatever the commas setting is. Two documents a and b in array
        // mode give "[\n" + a + ",\n" + b + "\n]"; with both options off they give a + "\n" + b.
        String separator = wrapAsArray || useCommas ? ",\n" : "\n";
        // The raw documents list is cast unchecked to List<String> so that String.join accepts the
        // mapped results.
        String modelText = String.join(separator, (List<String>) documents
                .stream()
                .map(document -> new DbObjectConverter().withFormat(settings.getJsonFormat()).convert(document).text)
                .collect(Collectors.toList()));

        output.append(modelText);

        if (wrapAsArray) {
            output.append("\n]");
        }

        return output.toString();
    }

    @Override
    protected ExportUnit getExport() {
        // Returns the same unit the widgets edit, not a copy.
        return settings;
    }

    @Override
    protected void buildOptions() {
        // Each radio is set from an equality test, so a format other than these two leaves both
        // unselected.
        this.jsonShellButton.setSelection(settings.getJsonFormat().equals(ExportFormat.JSON_MONGO_SHELL));
        this.mongoExportButton.setSelection(settings.getJsonFormat().equals(ExportFormat.JSON_MONGOEXPORT));
        this.commasButton.setSelection(settings.isCommasBetweenDocuments());
        this.arrayButton.setSelection(settings.isExportAsArray());
    }
}

/*
 * Builds the form for SQL export settings and keeps one SqlExportOptions object in step with it.
 * The constructor lays out the table name and format row, three checkboxes and the schema row,
 * attaching a small listener class to each control, and each listener writes its control's value
 * straight into the options field. loadOptions goes the other way, pushing option values into the
 * controls; it runs from the constructor and from setOptions. getOptions hands out the same object
 * the listeners modify.
 */
package t3.utils.export.fields;

import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import db.sqlnosql.SqlFormat;
import app.utils.StringUtils3;
import t3.utils.export.formatoptions.SqlExportOptions;
import t3.utils.widgets.ControlFactory;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.TabFolderUtils;

public class SqlExportOptionsPanel extends Composite {

    /**
     * Listeners read this field through the panel on every event, so after setOptions they write
     * into the new object.
     */
    SqlExportOptions options=new SqlExportOptions();
    final Text tableNameText;
    final Combo formatCombo;
    final Button createTableCheck;
    final Button dropTableCheck;
    final Button primaryKeyCheck;
    final Button schemaCheck;
    final Text schemaText;

    public SqlExportOptionsPanel(Composite parent, int style) {
        super(parent, style);
        setLayout(LayoutBuilder.standard().create());
        Composite row=new Composite(this, SWT.NONE);
        row.setLayout(LayoutBuilder.basic().margins(0, 0).numColumns(2).create());
        Label tableLabel=new Label(row, SWT.NONE);
        tableLabel.setText("SQL Table Name:");
        tableLabel.setLayoutData(GridDataBuilder.leading().hint(110, -1).create());
        // The factory result is cast to Text, so the factory must create a Text here and for the
        // schema field below.
        tableNameText=(Text)ControlFactory.FLAT_TABLE.createWidget(row);
        tableNameText.setLayoutData(GridDataBuilder.filling().grab(true, false).create());
        tableNameText.addModifyListener(new TableNameModifyListener(this));
        Label formatLabel=new Label(row, SWT.NONE);
        formatLabel.setText("SQL Format:");
        formatLabel.setLayoutData(GridDataBuilder.leading().hint(110, -1).create());
        formatCombo=(Combo)ControlFactory.READ_ONLY_COMBO.createWidget(row);
        // Combo items follow the order of availableExportFormats; SqlFormatSelectionListener maps
        // a selection index back through the same list.
        formatCombo.setItems((String[])SqlFormat.availableExportFormats().stream().map((format) -> format.getDisplayName()).collect(Collectors.toList()).toArray(new String[0]));
        formatCombo.setLayoutData(GridDataBuilder.filling().grab(true, false).create());
        formatCombo.addSelectionListener(new SqlFormatSelectionListener(this));
        formatCombo.setToolTipText("Select the SQL format that is closest to the database server you are targeting.\nFormats with a minimal server version will enable additional export features, but are less compatible.");
        createTableCheck=new Button(this, SWT.CHECK);
        dropTableCheck=new Button(this, SWT.CHECK);
        primaryKeyCheck=new Button(this, SWT.CHECK);
        createTableCheck.setText("Add 'CREATE TABLE' statement");
        // Toggling this enables or disables the DROP TABLE and primary key checkboxes through
        // CreateTableSelectionListener.
        createTableCheck.addSelectionListener(new CreateTableSelectionListener(this));

        dropTableCheck.setText("Add 'DROP TABLE IF EXISTS' statement");
        dropTableCheck.addSelectionListener(new DropTableSelectionListener(this));

        primaryKeyCheck.setText("Use an extra, automatically incremented column as primary key, instead of MongoDB's _id field");
        primaryKeyCheck.addSelectionListener(new PrimaryKeySelectionListener(this));
        primaryKeyCheck.setToolTipText("Select this if your _id field causes collision when importing the generated SQL file.");

        Composite row2=new Composite(this, SWT.NONE);
        row2.setLayout(LayoutBuilder.basic().margins(0, 0).numColumns(2).create());
        row2.setLayoutData(GridDataBuilder.filling().grab(true, false).create());
        schemaCheck=new Button(row2, SWT.CHECK);
        schemaText=(Text)ControlFactory.FLAT_TABLE.createWidget(row2);
        // This width hint is passed through TabFolderUtils.scale, while the label hints above use
        // a fixed 110.
        schemaText.setLayoutData(GridDataBuilder.leading().hint(TabFolderUtils.scale(200),-1).create());
        schemaCheck.setText("Target a specific schema/database:");
        schemaCheck.setToolTipText("Uses fully qualified identifiers to make the script independent of the selected/active database or schema.");
        schemaCheck.addSelectionListener(new SchemaSelectionListener(this));
        schemaText.addModifyListener(new SchemaModifyListener(this));
        // Runs after every listener is attached, so the setText calls in loadOptions also fire the
        // modify listeners, which write the text back into options.
        loadOptions(options);
    }

    public SqlExportOptions getOptions() {
        return options;
    }

    /**
     * Replaces the options object and reloads every control from it.
     */
    void setOptions(SqlExportOptions options) {
        this.options=options;
        loadOptions(options);
    }

    private void loadOptions(SqlExportOptions options) {
        tableNameText.setText(String.valueOf(options.tableName));
        SqlFormat format=options.sqlFormat;
        // A null format selects the first combo entry; otherwise the enum ordinal is used as the
        // combo index.
        formatCombo.select(format!=null ? format.ordinal() : 0);
        createTableCheck.setSelection(options.useCreateTableStmt);
        // The dependent checkboxes are enabled only while CREATE TABLE is on, matching
        // CreateTableSelectionListener.
        dropTableCheck.setEnabled(options.useCreateTableStmt);
        primaryKeyCheck.setEnabled(options.useCreateTableStmt);
        dropTableCheck.setSelection(options.useDropTableStmt);
        primaryKeyCheck.setSelection(options.useAutoPrimaryKey);

        // A null or empty schema name unticks the schema checkbox and disables the text; e.g.
        // schemaName "sales" ticks it, enables the text and fills it with "sales".
        boolean nonEmptySchemaName=!StringUtils3.nullToEmpty(options.schemaName).isEmpty();
        schemaCheck.setSelection(nonEmptySchemaName);
        schemaText.setEnabled(nonEmptySchemaName);
        schemaText.setText(StringUtils3.nullToEmpty(options.schemaName));
    }


}

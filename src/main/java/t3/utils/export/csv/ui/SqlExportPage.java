/*
 * Builds the SQL export tab: the constructor stores the SQL export unit and builds the layout,
 * whose sections choose the SQL format, map document fields to columns, and set the destination,
 * table name and statement options. Each control writes straight into the unit's SQL options, then
 * re-renders the preview and runs onApply. buildOptions copies stored options back into the
 * widgets, and renderPreview writes the given documents through a SqlScriptWriter using the
 * current options. updateTableName is shared with the format listener so the shown table name
 * follows the chosen dialect.
 */
package t3.utils.export.csv.ui;

import com.google.common.base.Strings;

import java.io.StringWriter;
import java.util.List;
import java.util.function.Consumer;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import db.sqlnosql.SqlFormat;
import app.utils.StringUtils3;
import t3.utils.document.DocumentData;
import t3.utils.document.DocumentField;
import t3.utils.export.SqlColumnMapping;
import t3.utils.export.source.SerializableExportSource;
import t3.utils.export.fields.ColumnMappingPanel;
import t3.utils.export.units.ExportUnit;
import t3.utils.export.units.SqlExportUnit;
import t3.utils.syntax.EditorLanguage;
import t3.utils.tasks.documents.collectionexport.formats.SqlScriptWriter;
import t3.utils.widgets.ControlFactory;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;

/**
 * UI for selecting a SQL export, including mapping fields.
 *
 */
public class SqlExportPage extends ExportUnitTab
{

  /**
   * Holds the SQL options every control edits; the toggle and format listeners in this package
   * reach it and the widgets below through package access.
   */
  SqlExportUnit sqlSettings;
  ColumnMappingPanel mappingView;
  private Text tableNameField;
  Button createTableCheck;
  Button dropTableCheck;
  Button autoIncrementCheck;
  Button schemaCheck;
  Text schemaText;

  public SqlExportPage( Composite parent,
                        SqlExportUnit sqlSettings,
                        String title,
                        Runnable onApply,
                        Runnable onClose,
                        String helpStart )
  {
    super( parent, SWT.NONE, title, onApply, onClose, helpStart, EditorLanguage.SQL );
    this.sqlSettings = sqlSettings;
    buildLayout();
  }

  @Override
  protected void buildExtraControls( Composite parent )
  {

    // Sections appear in call order; the closing layout call lays out the controls just added.
    addSourceInfo( parent, sqlSettings );
    addSeparator( parent );
    addFormatCombo( parent );
    addSeparator( parent );
    addMappingView( parent );
    addSeparator( parent );
    createDestinationPanel( parent );
    addSeparator( parent );
    addTableNameField( parent );
    addSeparator( parent );
    addOtherOptions( parent );
    parent.layout();

  }

  private void addMappingView( Composite parent )
  {
    // The callback gets the panel's current mappings as pairs of document field and column
    // mapping. It replaces the stored selection instead of merging: both collections are cleared
    // first, so an empty list leaves no fields selected, and each column mapping is keyed by its
    // field's path.
    mappingView = new ColumnMappingPanel( parent, sqlSettings.getSource(), ( mappings ) -> {
      sqlSettings.getSqlOptions().selectedFields.clear();
      sqlSettings.getSqlOptions().getFieldMappings().clear();
      for ( Object entry : mappings )
      {
        Pair col = (Pair) entry;
        DocumentField field = (DocumentField) col.getFirst();
        SqlColumnMapping mapping = (SqlColumnMapping) col.getSecond();

        sqlSettings.getSqlOptions().selectedFields.add( field );
        sqlSettings.getSqlOptions().putColumnMapping( field.getPath(), mapping );
      }
      refreshPreview();
      onApply.run();
    } );
  }

  private void addTableNameField( Composite parent )
  {
    Label tableNameLabel = new Label( parent, SWT.NONE );
    tableNameLabel.setText( "SQL table name" );
    tableNameLabel.setFont( JFaceResources.getFontRegistry().getBold( JFaceResources.DEFAULT_FONT ) );

    tableNameField = new Text( parent, SWT.BORDER );
    tableNameField.setLayoutData( GridDataBuilder.fillDefaults().align( SWT.FILL, SWT.CENTER ).grab( true, false ).create() );
    // Stores the raw text as the table name on every edit. SWT also sends Modify when text is set
    // in code, so the formatted name from updateTableName is written back here too.
    tableNameField.addModifyListener( ( evt ) -> {
      sqlSettings.getSqlOptions().tableName = tableNameField.getText();
      refreshPreview();
      onApply.run();
    } );

  }

  private void addFormatCombo( Composite parent )
  {
    Label fmtLabel = new Label( parent, SWT.NONE );
    fmtLabel.setText( "SQL format" );
    fmtLabel.setFont( JFaceResources.getFontRegistry().getBold( JFaceResources.DEFAULT_FONT ) );

    Combo fmtCombo = (Combo) ControlFactory.READ_ONLY_COMBO.createWidget( parent );
    // Items follow the order of availableExportFormats, which SqlFormatSelectionListener relies on
    // when it maps the selected index back to a format.
    fmtCombo.setItems( SqlFormat.availableExportFormats().stream().map( ( f ) -> f.getDisplayName() ).toArray( String[]::new ) );
    fmtCombo.setLayoutData( GridDataBuilder.swtDefaults().grab( true, false ).create() );
    fmtCombo.addSelectionListener( new SqlFormatSelectionListener( this, fmtCombo ) );
    fmtCombo.setToolTipText( "Select the SQL format that is closest to the database server you are targeting.\n"
        + "Formats with a minimal server version will enable additional export features, but are less compatible." );
    // Preselects the stored format by display name; a name missing from the list gives indexOf -1,
    // which select ignores, leaving nothing selected.
    fmtCombo.select( fmtCombo.indexOf( sqlSettings.getSqlOptions().sqlFormat.getDisplayName() ) );
  }

  private void addOtherOptions( Composite root )
  {
    Label otherOptions = new Label( root, SWT.NONE );
    otherOptions.setText( "Other options" );
    otherOptions.setFont( JFaceResources.getFontRegistry().getBold( JFaceResources.DEFAULT_FONT ) );

    Composite container = new Composite( root, SWT.NONE );
    // Two columns of unequal width: the three statement checkboxes span both, while the schema
    // checkbox and its text field share one row.
    container.setLayout( LayoutBuilder.fillDefaults().margins( 0, 0 ).numColumns( 2 ).equalWidth( false ).create() );
    container.setLayoutData( GridDataBuilder.fillDefaults().align( SWT.FILL, SWT.FILL ).grab( true, false ).create() );

    createTableCheck = new Button( container, SWT.CHECK );
    createTableCheck.setText( "Add 'CREATE TABLE' statement" );
    createTableCheck.setLayoutData( GridDataBuilder.fillDefaults().span( 2, 1 ).create() );

    dropTableCheck = new Button( container, SWT.CHECK );
    dropTableCheck.setText( "Add 'DROP TABLE IF EXISTS' statement" );
    dropTableCheck.setLayoutData( GridDataBuilder.fillDefaults().span( 2, 1 ).create() );

    autoIncrementCheck = new Button( container, SWT.CHECK );
    autoIncrementCheck.setText( "Use an extra, automatically incremented column as primary key instead of MongoDB's _id field" );
    autoIncrementCheck.setLayoutData( GridDataBuilder.fillDefaults().span( 2, 1 ).create() );

    schemaCheck = new Button( container, SWT.CHECK );
    schemaCheck.setText( "Target a specific schema/database:" );
    schemaText = new Text( container, SWT.BORDER );
    schemaText.setText( "" );
    schemaText.setLayoutData( GridDataBuilder.fillDefaults().hint( 150, -1 ).create() );
    // Starts disabled; buildOptions enables it when a schema name is stored.
    schemaText.setEnabled( false );
    schemaText.addModifyListener( ( evt ) -> {
      sqlSettings.getSqlOptions().schemaName = schemaText.getText();
      refreshPreview();
      onApply.run();
    } );

    // Listeners
    createTableCheck.addSelectionListener( new CreateTableToggleListener( this ) );

    dropTableCheck.addSelectionListener( new DropTableToggleListener( this ) );

    autoIncrementCheck.addSelectionListener( new AutoIncrementToggleListener( this ) );

    schemaCheck.addSelectionListener( new SchemaSelectionListener( this ) );
  }

  @Override
  protected String renderPreview( List items )
  {
    // The writer's header is the source's type string and source string joined by ": ".
    SqlScriptWriter w = new SqlScriptWriter( sqlSettings.getSource().getTypeString() + ": " + sqlSettings.getSource().getSourceString(),
                                             sqlSettings.getSqlOptions() );
    StringWriter sw = new StringWriter();
    try
    {
      w.start( sw );
      for ( Object o : items )
      {
        // start runs before any document is written, and each item must be a DocumentData.
        w.writeDocument( (DocumentData) o );
      }
    }
    catch ( Exception ex )
    {
      // Any failure ends the loop; what was already written stays, followed by a message whose
      // lines begin with "--" so the preview still reads as SQL comments.
      sw.write( "--Failed to generate preview:\n--" + ex.getMessage() );
      Logger.error( ex );
    }
    return sw.toString();
  }

  @Override
  protected void buildOptions()
  {
    // setSelection on the checkboxes sends no selection events, so the toggle listeners do not run
    // while stored options load; the dependent boxes are enabled only when CREATE TABLE is on.
    updateTableName();

    boolean tableChecked = sqlSettings.getSqlOptions().useCreateTableStmt;
    createTableCheck.setSelection( tableChecked );
    dropTableCheck.setSelection( sqlSettings.getSqlOptions().useDropTableStmt );
    dropTableCheck.setEnabled( tableChecked );
    autoIncrementCheck.setSelection( sqlSettings.getSqlOptions().useAutoPrimaryKey );
    autoIncrementCheck.setEnabled( tableChecked );
    // A null schema name counts as empty, leaving the box unchecked and the field blank.
    boolean schemaChecked = !StringUtils3.nullToEmpty( sqlSettings.getSqlOptions().schemaName ).isEmpty();
    schemaCheck.setSelection( schemaChecked );
    schemaText.setEnabled( schemaChecked );
    schemaText.setText( StringUtils3.nullToEmpty( sqlSettings.getSqlOptions().schemaName ) );

    mappingView.setSqlFormat( sqlSettings.getSqlOptions().getSqlFormat() );
    // With no stored fields, null or empty, the panel's scan starts instead of loading saved
    // mappings.
    if ( sqlSettings.getSqlOptions().selectedFields != null && !sqlSettings.getSqlOptions().selectedFields.isEmpty() )
    {
      mappingView.loadMappings( sqlSettings.getSqlOptions().selectedFields, sqlSettings.getSqlOptions().getFieldMappings() );
    }
    else
    {
      mappingView.startScan();
    }
  }

  @Override
  protected ExportUnit getExport()
  {
    return sqlSettings;
  }

  /**
   * A SerializableExportSource with a non-empty collection name overwrites the stored table name,
   * replacing any typed name; otherwise the stored name is kept. The field then shows it formatted
   * as an identifier by the current format's statement builder, so it can change with the dialect.
   */
  final void updateTableName()
  {
    if ( sqlSettings.getSource() instanceof SerializableExportSource )
    {
      final String sourceTable = ( (SerializableExportSource) sqlSettings.getSource() ).getCollectionName();
      if ( !Strings.isNullOrEmpty( sourceTable ) )
      {
        sqlSettings.getSqlOptions().tableName = sourceTable;
      }
    }
    tableNameField.setText( sqlSettings.getSqlOptions().getSqlFormat().createStatementBuilder().formatIdentifier( sqlSettings.getSqlOptions().tableName ) );
  }

}

/*
 * Builds the settings tab for a mongodump export: the constructor stores the export unit and
 * builds the layout, whose extra sections show the source, the folder-or-archive choice, the
 * destination and the dump flags. The format radios and the flag checkboxes pass changes to
 * listeners. applyFormat writes a chosen layout and a matching target back into the unit, then
 * refreshes the destination panel. The unit is the state every control shares, and getExport hands
 * it back to the base tab. All preview hooks are empty, so this tab renders no preview.
 */
package t3.utils.export.csv.ui;

import java.io.File;
import java.nio.file.Paths;
import java.util.List;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.pmw.tinylog.Logger;

import t3.mongo.shell.DumpCommandBuilder;
import t3.mongo.shell.ExportOption;
import t3.utils.exceptions.MongoDumpException;
import t3.utils.export.ContainerSource;
import t3.utils.export.ExportFormat;
import t3.utils.export.source.DatabaseSource;
import t3.utils.export.source.SerializableExportSource;
import t3.utils.export.source.ServerSource;
import t3.utils.export.target.ExportTarget;
import t3.utils.export.units.ExportUnit;
import t3.utils.export.units.MongoDumpExportUnit;
import t3.utils.syntax.EditorLanguage;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.TabFolderUtils;

/**
 * UI for selecting a MongoDump export.
 *
 */
public class MongoExportPage extends ExportUnitTab
{

  /**
   * The constructor assigns this before calling buildLayout, so anything the layout builds can
   * already read it.
   */
  MongoDumpExportUnit exportSettings;

  public MongoExportPage( Composite parent,
                          MongoDumpExportUnit exportSettings,
                          String title,
                          Runnable onApply,
                          Runnable onClose,
                          String helpStart )
  {
    // NO_LANGUAGE matches the empty preview overrides further down.
    super( parent, SWT.NONE, title, onApply, onClose, helpStart, EditorLanguage.NO_LANGUAGE );
    this.exportSettings = exportSettings;
    buildLayout();
  }

  @Override
  protected void buildExtraControls( Composite dump )
  {
    // Sections appear top to bottom in call order, with a separator between each pair.
    addSourceInfo( dump, exportSettings );
    addSeparator( dump );
    addFormatOptions( dump );
    addSeparator( dump );
    createDestination( dump, false );
    addSeparator( dump );
    addOtherOptions( dump );
  }

  private void addFormatOptions( Composite parent )
  {
    Label formatLabel = new Label( parent, SWT.NONE );
    formatLabel.setText( "Export format" );
    formatLabel.setFont( JFaceResources.getFontRegistry().getBold( JFaceResources.DEFAULT_FONT ) );

    Composite combo = new Composite( parent, SWT.NONE );
    combo.setLayout( LayoutBuilder.fillDefaults().margins( 0, 0 ).create() );
    combo.setLayoutData( GridDataBuilder.fillDefaults().grab( true, false ).align( SWT.FILL, SWT.FILL ).create() );

    // Each radio sits in its own two-column composite so its help control can sit beside it.
    Composite folderComposite = new Composite( combo, SWT.NONE );
    folderComposite.setLayout( LayoutBuilder.fillDefaults().margins( 0, 0 ).numColumns( 2 ).create() );
    folderComposite.setLayoutData( GridDataBuilder.fillDefaults().grab( true, false ).align( SWT.FILL, SWT.FILL ).create() );
    Button folderButton = new Button( folderComposite, SWT.RADIO );
    folderButton.setText( "BSON - mongodump folder" );
    TabFolderUtils.addHelp( folderComposite,
                            "Export each collection/view to a <database_name>/<collection_name>.bson file in the target folder.\n\n"
                                + "This is a binary format that will perform a full export, including indexes and other collection metadata. It is lossless and supports full restoration of a server, database or collection.\n\n"
                                + "The export is performed using MongoDB's 'mongodump' and can be restored by both QueryBench and MongoDB's 'mongorestore' command line tool.\n\n"
                                + "Note: In case of a view (MongoDB 3.4+), only the view's definition is exported (unless data is explicitly included in the export)." );

    Composite archiveComposite = new Composite( combo, SWT.NONE );
    archiveComposite.setLayout( LayoutBuilder.fillDefaults().margins( 0, 0 ).numColumns( 2 ).create() );
    archiveComposite.setLayoutData( GridDataBuilder.fillDefaults().grab( true, false ).align( SWT.FILL, SWT.FILL ).create() );
    Button archiveButton = new Button( archiveComposite, SWT.RADIO );
    archiveButton.setText( "BSON - mongodump archive" );
    TabFolderUtils.addHelp( archiveComposite,
                            "Export to a single file containing all databases, collections and views.\n\n"
                                + "This is a binary format that will perform a full export, including indexes and other collection/view metadata. It is lossless and supports full restoration of a server, database, collection or view.\n\n"
                                + "The export is performed using MongoDB's 'mongodump --archive' and can be restored by both QueryBench and MongoDB's 'mongorestore' command line tool.\n\n"
                                + "Note #1: This format *only* supports exporting either a whole server, a single database or a single collection/view.\n\n"
                                + "Note #2: In case of a view (MongoDB 3.4+), only the view's definition is exported (unless data is explicitly included in the export)." );

    // SWT only groups radio buttons that share a parent, and these two have different parents, so
    // each listener is given both buttons.
    folderButton.addSelectionListener( new FolderOptionListener( this, archiveButton, folderButton ) );
    archiveButton.addSelectionListener( new ArchiveOptionListener( this, folderButton, archiveButton ) );

    // Archive is preselected only when the stored layout is BSON_ARCHIVE; any other layout,
    // including none, selects the folder radio. setSelection sends no selection event, so no
    // listener runs here.
    if ( exportSettings.getOutputLayout() == ExportFormat.BSON_ARCHIVE )
    {
      archiveButton.setSelection( true );
    }
    else
    {
      folderButton.setSelection( true );
    }
  }

  /**
   * Records the layout in the unit, points the unit's target at a path built from basePath, then
   * refreshes the destination panel with the updated unit.
   */
  final void applyFormat( ExportFormat format )
  {
    exportSettings.setOutputLayout( format );
    String path = basePath;
    // Folder output targets basePath itself. Archive output targets a file inside it, named from
    // the source's export path for fileBaseName plus the unit's extension; for example basePath
    // /out and export path sales give /out/sales followed by that extension.
    if ( format == ExportFormat.BSON_ARCHIVE )
    {
      path = path + File.separator + exportSettings.getSource().getExportPath( fileBaseName ).toString() + exportSettings.getFileExtension();
    }
    // The target is rebuilt on every call rather than adjusted, so switching back to folder drops
    // the archive file name.
    exportSettings.setTarget( new ExportTarget( ContainerSource.of( Paths.get( path ) ) ) );
    destinationPanel.refresh( exportSettings );
  }

  /**
   * The last argument to each row is an extra enable condition: the users-and-roles flag only for
   * a database source, the oplog flag only for a server source, and every other flag always.
   */
  private void addOtherOptions( Composite options )
  {
    Label otherOptLabel = new Label( options, SWT.NONE );
    otherOptLabel.setText( "Other options" );
    otherOptLabel.setFont( JFaceResources.getFontRegistry().getBold( JFaceResources.DEFAULT_FONT ) );
    addCheckboxOption(
                       options,
                       ExportOption.GZIP,
                       "Enable Compression (--gzip)",
                       "New in version 3.2.\n\n"
                           + "Compresses the output. If mongodump outputs to the dump directory, the new feature compresses the individual files. The files have the suffix .gz.\n\n"
                           + "If mongodump outputs to an archive file or the standard out stream, the new feature compresses the archive file.",
                       true );
    addCheckboxOption(
                       options,
                       ExportOption.REPAIR,
                       "Try to recover documents from damaged data files (--repair)",
                       "Runs a repair option in addition to dumping the database. The repair option changes the behavior of mongodump to only write valid data and exclude data that may be in an invalid state as a result of an improper shutdown or mongod crash.\n\n"
                           + "The --repair option uses aggressive data-recovery algorithms that may produce a large amount of duplication.\n\n"
                           + "--repair is only available for use with mongod instances using the mmapv1 storage engine. You cannot run --repair with mongos or with mongod instances that use the wiredTiger storage engine. To repair data in a mongod instance using wiredTiger use mongod --repair.",
                       true );
    addCheckboxOption(
                       options,
                       ExportOption.DUMP_DB_USERS_AND_ROLES,
                       "Dump user and role definitions for fully selected databases (--dumpDbUsersAndRoles)",
                       "Includes user and role definitions in the database\u2019s dump directory when performing mongodump on a specific database. This option applies only when dumping entire databases.\n\n"
                           + "When creating an archive, --dumpUsersAndRoles can only be used when exporting asingle database.\n\n"
                           + "--dumpUsersAndRoles is incompatible with --oplog",
                       exportSettings.getSource() instanceof DatabaseSource );
    addCheckboxOption(
                       options,
                       ExportOption.OPLOG,
                       "Use oplog for taking a point-in-time snapshot (--oplog)",
                       "Creates a file named oplog.bson as part of the mongodump output. The oplog.bson file, located in the top level of the output directory, contains oplog entries that occur during the mongodump operation. This file provides an effective point-in-time snapshot of the state of a mongod instance. To restore to a specific point-in-time backup, use the output created with this option in conjunction with mongorestore --oplogReplay.\n\n"
                           + "Without --oplog, if there are write operations during the dump operation, the dump will not reflect a single moment in time. Changes made to the database during the update process can affect the output of the backup.\n\n"
                           + "--oplog has no effect when running mongodump against a mongos instance to dump the entire contents of a sharded cluster. However, you can use --oplog to dump individual shards.\n\n"
                           + "--oplog only works against nodes that maintain an oplog. This includes all members of a replica set, as well as master nodes in master/slave replication deployments.\n\n"
                           + "--oplog does not dump the oplog collection.\n\n"
                           + "--oplog is incompatible with --dumpUsersAndRoles",
                       exportSettings.getSource() instanceof ServerSource );
    addCheckboxOption(
                       options,
                       ExportOption.FORCE_TABLE_SCAN,
                       "Force a table scan (--forceTableScan)",
                       "Forces mongodump to scan the data store directly: typically, mongodump saves entries as they appear in the index of the _id field. If you specify a query, mongodump will use the most appropriate index to support that query.\n\n"
                           + "Use --forceTableScan to skip the index and scan the data directly. Typically there are two cases where this behavior is preferable to the default:\n\n"
                           + "If you have key sizes over 800 bytes that would not be present in the _id index.\n"
                           + "Your database uses a custom _id field.\n"
                           + "When you run with --forceTableScan, mongodump does not use $snapshot. As a result, the dump produced by mongodump can reflect the state of the database at many different points in time.",
                       true );
  }

  /**
   * No preview is rendered here: renderPreview returns null, and the options and preview hooks
   * below do nothing.
   */
  @Override
  protected String renderPreview( List items )
  {
    return null;
  }

  @Override
  protected void buildOptions()
  {
    ;
  }

  @Override
  protected ExportUnit getExport()
  {
    return exportSettings;
  }

  @Override
  protected void addPreviewHeader( Composite parent )
  {
    ;
  }

  @Override
  protected void addPreviewArea( Composite container )
  {
    ;
  }

  @Override
  public void showPreview()
  {
    ;
  }

  @Override
  public void hidePreview()
  {
    ;
  }

  /**
   * Builds one row of checkbox plus help for a dump flag. Each call creates its own
   * DumpCommandBuilder from the source's connection to test whether the flag is supported; the
   * source must be a SerializableExportSource for the cast.
   */
  private void addCheckboxOption( Composite container,
                                  ExportOption option,
                                  String optionString,
                                  String description,
                                  boolean enabled )
  {

    Composite otherOpt = new Composite( container, SWT.NONE );
    otherOpt.setLayout( LayoutBuilder.swtDefaults().numColumns( 2 ).create() );
    otherOpt.setLayoutData( GridDataBuilder.swtDefaults().grab( true, false ).create() );

    // An option is only usable if the dump tool supports its flag for this connection
    DumpCommandBuilder builder = null;
    // A MongoDumpException while creating the builder is logged and leaves the builder null, which
    // marks the option unavailable rather than stopping the page from building.
    try
    {
      builder = DumpCommandBuilder.forConnection( ( (SerializableExportSource) exportSettings.getSource() ).getConnection() );
    }
    catch ( MongoDumpException mde )
    {
      Logger.error( mde );
    }
    boolean optionAvailable = builder != null && builder.supports( option.getFlag() );

    Button optionButton = new Button( otherOpt, SWT.CHECK );
    optionButton.setText( optionString );
    // Enabled only when both the caller's condition and flag support hold.
    optionButton.setEnabled( enabled && optionAvailable );
    optionButton.addSelectionListener( new ItemSelectionListener( this, option ) );
    // Starts checked only when the unit already holds the option and the flag is supported, so a
    // stored but unsupported option shows unchecked.
    optionButton.setSelection( exportSettings.getOtherOptions().containsKey( option ) && optionAvailable );
    // Fires a selection event by hand because setSelection sends none, so the
    // ItemSelectionListener sees the starting state.
    optionButton.notifyListeners( SWT.Selection, new Event() );

    TabFolderUtils.addHelp( otherOpt, description );
  }

}

package t3.utils.state;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import org.pmw.tinylog.Logger;


/**
 * Maps each state type string to the public constructor taking a Map. The static block below fills
 * it once, on first use of this class.
 */
public class StateRegistry
{
	/**
	 * Keys are the values getType() returns. Registering a second class with the same type
	 * replaces the earlier constructor.
	 */
	private static Map constructorsByType = new HashMap();
	
	/**
	 * The class needs a public no-arg constructor, used to learn its type, and a public
	 * constructor taking a Map. Without either, this throws IllegalArgumentException. Because the
	 * static block calls this, such a failure there makes StateRegistry fail to initialize.
	 */
	public static void register ( final Class klass )
	{
		State state;
		Constructor constructor;

		try
		{
			// This instance is used only to read getType() and is then discarded.
			state = (State) klass.newInstance();
		}
		catch ( InstantiationException | IllegalAccessException e ) {
			throw new IllegalArgumentException ( String.format ( "class %s failed to instantiate", klass.getSimpleName() ), e );
		}

		try
		{
			constructor = klass.getConstructor( Map.class );
		}
		catch ( NoSuchMethodException e )
		{
			throw new IllegalArgumentException ( String.format ( "class %s has no DottedMap constructor", klass.getSimpleName() ), e );
		}

		// Replaces any constructor already stored under this type.
		constructorsByType.put ( state.getType(), constructor );
	}

	/**
	 * Registers the state class of that name when it is part of this build; a class that is
	 * absent, or that breaks the constructor rules, is logged and left out, so that the other
	 * states can still be restored.
	 */
	public static void register ( final String className )
	{
		final Class klass;
		try
		{
			klass = Class.forName ( className );
		}
		catch ( ClassNotFoundException | LinkageError e )
		{
			Logger.debug ( "state class {0} is not part of this build", className );
			return;
		}

		try
		{
			register ( klass );
		}
		catch ( IllegalArgumentException e )
		{
			Logger.error ( e, "state class {0} cannot be registered", className );
		}
	}

	/**
	 * Builds a State from a deserialized map. An unregistered or absent "type" yields an
	 * UnknownState that still carries the data. Any failure while constructing or checking is
	 * logged and returns null, which makes readState skip the file.
	 */
	public static State createState ( final Map map )
	{
		// This cast is outside the try, so a non-String "type" throws ClassCastException to the
		// caller.
		final String type = (String) map.get("type");
		final Constructor constructor = (Constructor) constructorsByType.get( type );

		if ( constructor == null ) {
			return new UnknownState ( map, type );
		}

		try
		{
			final Object obj;
			
			obj = constructor.newInstance( map );
			if ( !(obj instanceof State) )
				return null;
			
			final State state = (State) obj;
			// saveState writes "type" back from getType(). A class reporting another type would
			// have its state re-filed under that type on the next save.
			if ( !type.equals( state.getType() ) )
				throw new IllegalStateException ( String.format ( "state type mismatch: \"%s\" != \"%s\"", type, state.getType() ) );
			
			// "version" must be present and an Integer. A missing value fails on unboxing and is
			// caught below. Versions 0 and below are rejected.
			final int version = (int) state.get ( "version" );
			if ( version < 1 )
				throw new IllegalStateException ( String.format ( "invalid state version: %d", version ) );
				
			state.setVersion ( version );

			return state;
		}
		catch ( Exception e )
		{
			Logger.error( e );
			return null;
		}
	}

	/**
	 * Registration order matters only when two classes report the same type: the later one wins.
	 * Each class listed must meet the constructor rules in register().
	 */
	static
	{
		register ( "t3.utils.widgets.tabs.FolderCompositeState" );
		register ( "t3.utils.widgets.tabs.TabItemState" );
		register ( "t3.dataman.aggregation.AggregationCompositeDescriptor" );
		register ( "t3.dataman.ui.views.ResultViewState" );
		register ( "t3.workspace.session.SessionState" );
		register ( "t3.workspace.session.SessionWindowState" );
		register ( "t3.dataman.ui.DatabaseTabState" );
		register ( "t3.dataman.ui.views.TreeViewState" );
		register ( "t3.dataman.ui.CollectionTabConfig" );
		register ( "t3.common.connection.ConnectionTreeState" );
		register ( "t3.dataman.ui.ServerTabState" );
		register ( "t3.dataman.mapreduce.MapReduceTabState" );
		register ( "t3.dataman.ui.mapreduce.MapFunctionState" );
		register ( "t3.dataman.function.tab.FunctionTabState" );
		register ( "t3.dataman.ui.toolbar.ToolbarState" );
		register ( "t3.utils.index.IndexInfoState" );
		register ( "t3.dataman.index.IndexTabType" );
		register ( "t3.dataman.ui.mapreduce.ReduceFunctionState" );
		register ( "t3.dataman.ui.mapreduce.FinalizeFunctionState" );
		register ( "t3.dataman.migration.MigrationFromSqlTab" );
		register ( "t3.dataman.sqlexport.ui.MainTabState" );
		register ( "t3.dataman.mapreduce.OptionsState" );
		register ( "t3.dataman.ui.mapreduce.MapReduceInputState" );
		register ( "t3.dataman.ui.schema.SchemaTabState" );
		register ( "t3.dataman.ui.mapreduce.MapReduceOutputState" );
		register ( "t3.dataman.ui.views.TableViewState" );
		register ( "t3.dataman.ui.views.JsonViewState" );
		register ( "t3.dataman.ui.views.TextViewState" );
		register ( "t3.dataman.sqltab.SqlTabState" );
		register ( "t3.dataman.aggregation.StageEntryMap" );
		register ( "t3.dataman.function.tab.FunctionPanelState" );
		register ( "t3.dataman.ui.editor.EditorTabState" );
		register ( "t3.dataman.quickstart.WebTabDescriptor" );
		register ( "t3.dataman.quickstart.BasicTabDescriptor" );
		register ( "t3.dataman.quickstart.WhatsNewTabDescriptor" );
		register ( "t3.dataman.ui.schema.SchemaExplorerState" );
		register ( "t3.dataman.ui.ViewTabState" );
		register ( "t3.dataman.ui.DocumentTabState" );
		register ( "t3.utils.layout.LayoutState" );
		register ( "t3.dataman.ui.ConnectionTabState" );
		register ( "t3.utils.appstate.widget.TextStateData" );
		register ( "t3.utils.appstate.widget.ComboStateData" );
		register ( "t3.utils.appstate.widget.EditorStateData" );
		register ( "t3.dataman.mongodb.ui.query.QueryBuilderState" );
		register ( "t3.dataman.intellishell.SavedState" );
		register ( "t3.dataman.mongodb.query.SavedQueryState" );
		register ( "t3.dataman.mongodb.ui.query.QueryTabState" );
		register ( "t3.dataman.mongodb.ui.query.QueryResultState" );
		register ( "t3.utils.appstate.widget.CheckboxStateData" );
		register ( "t3.dataman.mongodb.ui.query.QueryFieldState" );
		register ( "t3.dataman.mongodb.ui.query.QueryFilterState" );
		register ( "t3.dataman.mongodb.ui.query.QueryProjectionState" );
		register ( "t3.dataman.mongodb.ui.query.QuerySortState" );
		register ( "t3.dataman.mongodb.ui.query.QueryOptionsState" );
		register ( "t3.dataman.mongodb.ui.query.QueryConditionState" );
		register ( "t3.dataman.mongodb.ui.query.QueryGroupState" );
		register ( "t3.dataman.mongodb.query.ValueRangeInputSpec" );
		register ( "t3.dataman.ui.views.ViewSettingsState" );
		register ( "t3.dataman.ui.views.ViewLayoutState" );
		register ( "t3.utils.export.restore.RestoreTabState" );
		register ( "t3.utils.export.restore.RestoreSourceState" );
		register ( "t3.utils.export.restore.RestoreTargetState" );
		register ( "t3.utils.export.restore.RestoreOptionsState" );
		register ( "t3.utils.export.restore.RestoreTaskState" );
		register ( "t3.dataman.ui.intellishell.IntelliShellEditorState" );
		register ( "t3.utils.export.restore.RestoreSelectionState" );
		register ( "t3.utils.export.sqlimport.SqlImportTabDefinition" );
		register ( "t3.utils.export.tabs.ExportTab" );
		register ( "t3.dataman.aggregation.AggregationStageFactory" );
		register ( "t3.dataman.ui.DatabaseInfoBarState" );
		register ( "t3.dataman.aggregation.StageTabState" );
		register ( "t3.dataman.currentops.CurrentOpsState" );
	}
}

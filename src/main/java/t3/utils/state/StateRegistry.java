/*
 * Maps each state type name to the constructor that rebuilds that State from a loaded Map. The
 * static block registers every known class when the registry is first used; register makes a
 * default instance only to ask it for its type. createState reads the type from the map, falls
 * back to UnknownState for types it does not know, and checks the built object's type and version
 * before returning it. Any failure while building yields null instead of an exception.
 */
package t3.utils.state;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import org.pmw.tinylog.Logger;

import t3.common.connection.ConnectionTreeState;
import t3.dataman.ui.DatabaseTabState;
import t3.dataman.ui.DatabaseInfoBarState;
import t3.dataman.currentops.CurrentOpsState;
import t3.dataman.ui.CollectionTabConfig;
import t3.dataman.ui.ServerTabState;
import t3.dataman.ui.toolbar.ToolbarState;
import t3.dataman.index.IndexTabType;
import t3.dataman.ui.intellishell.IntelliShellEditorState;
import t3.dataman.intellishell.SavedState;
import t3.dataman.ui.mapreduce.FinalizeFunctionState;
import t3.dataman.ui.mapreduce.MapReduceInputState;
import t3.dataman.ui.mapreduce.MapReduceOutputState;
import t3.dataman.mapreduce.MapReduceTabState;
import t3.dataman.ui.mapreduce.MapFunctionState;
import t3.dataman.ui.mapreduce.ReduceFunctionState;
import t3.dataman.mapreduce.OptionsState;
import t3.dataman.ui.DocumentTabState;
import t3.dataman.ui.ConnectionTabState;
import t3.dataman.aggregation.AggregationCompositeDescriptor;
import t3.dataman.aggregation.AggregationStageFactory;
import t3.dataman.aggregation.StageEntryMap;
import t3.dataman.ui.ViewTabState;
import t3.dataman.sqlexport.ui.MainTabState;
import t3.dataman.migration.MigrationFromSqlTab;
import t3.dataman.sqltab.SqlTabState;
import t3.dataman.ui.views.ResultViewState;
import t3.dataman.ui.views.TreeViewState;
import t3.dataman.ui.views.TableViewState;
import t3.dataman.ui.views.JsonViewState;
import t3.dataman.ui.views.TextViewState;
import t3.dataman.ui.views.ViewSettingsState;
import t3.dataman.ui.views.ViewLayoutState;
import t3.dataman.function.tab.FunctionTabState;
import t3.dataman.function.tab.FunctionPanelState;
import t3.dataman.ui.editor.EditorTabState;
import t3.dataman.quickstart.WebTabDescriptor;
import t3.dataman.quickstart.BasicTabDescriptor;
import t3.dataman.quickstart.WhatsNewTabDescriptor;
import t3.dataman.ui.schema.SchemaTabState;
import t3.dataman.ui.schema.SchemaExplorerState;
import t3.dataman.mongodb.ui.query.QuerySortState;
import t3.dataman.mongodb.ui.query.QueryTabState;
import t3.dataman.mongodb.ui.query.QueryBuilderState;
import t3.dataman.mongodb.ui.query.QueryResultState;
import t3.dataman.mongodb.ui.query.QueryFilterState;
import t3.dataman.mongodb.ui.query.QueryGroupState;
import t3.dataman.mongodb.ui.query.QueryConditionState;
import t3.dataman.mongodb.ui.query.QueryOptionsState;
import t3.dataman.mongodb.ui.query.QueryProjectionState;
import t3.dataman.mongodb.query.SavedQueryState;
import t3.dataman.mongodb.query.ValueRangeInputSpec;
import t3.dataman.mongodb.ui.query.QueryFieldState;
import t3.workspace.session.SessionState;
import t3.workspace.session.SessionWindowState;
import t3.utils.index.IndexInfoState;
import t3.utils.layout.LayoutState;
import t3.utils.appstate.widget.CheckboxStateData;
import t3.utils.appstate.widget.ComboStateData;
import t3.utils.appstate.widget.EditorStateData;
import t3.utils.appstate.widget.TextStateData;
import t3.utils.widgets.tabs.FolderCompositeState;
import t3.utils.widgets.tabs.TabItemState;
import t3.utils.export.restore.RestoreTaskState;
import t3.utils.export.restore.RestoreTabState;
import t3.utils.export.restore.RestoreSourceState;
import t3.utils.export.restore.RestoreSelectionState;
import t3.utils.export.restore.RestoreTargetState;
import t3.utils.export.restore.RestoreOptionsState;
import t3.utils.export.sqlimport.SqlImportTabDefinition;
import t3.utils.export.tabs.ExportTab;

public class StateRegistry
{
	/**
	 * Keyed by the value getType returns on a default instance; a later class reporting the same
	 * type replaces the earlier constructor.
	 */
	private static Map constructorsByType = new HashMap();
	
	/**
	 * The class must have an accessible no-argument constructor and a public constructor taking
	 * exactly a Map. Either missing one throws IllegalArgumentException, and because register runs
	 * inside the static initializer, that makes loading this class fail.
	 */
	public static void register ( final Class klass )
	{
		State state;
		Constructor constructor;

		try
		{
			// This instance is used only to read its type and is then discarded.
			state = (State) klass.newInstance();
		}
		catch ( InstantiationException | IllegalAccessException e ) {
			throw new IllegalArgumentException ( String.format ( "class %s failed to instantiate", klass.getSimpleName() ), e );
		}

		try
		{
			// getConstructor finds only public constructors whose single parameter is declared
			// exactly as Map.
			constructor = klass.getConstructor( Map.class );
		}
		catch ( NoSuchMethodException e )
		{
			throw new IllegalArgumentException ( String.format ( "class %s has no DottedMap constructor", klass.getSimpleName() ), e );
		}

		constructorsByType.put ( state.getType(), constructor );
	}

	public static State createState ( final Map map )
	{
		// A map with no "type" key gives null here, which finds no constructor and becomes an
		// UnknownState with a null type.
		final String type = (String) map.get("type");
		final Constructor constructor = (Constructor) constructorsByType.get( type );

		if ( constructor == null ) {
			// Unregistered types keep their data in an UnknownState rather than being dropped, so
			// the rest of the load still sees them.
			return new UnknownState ( map, type );
		}

		try
		{
			final Object obj;
			
			// Exceptions from the constructor, and the IllegalStateExceptions thrown by the checks
			// below, all reach the catch at the end and turn into a null result.
			obj = constructor.newInstance( map );
			if ( !(obj instanceof State) )
				return null;
			
			final State state = (State) obj;
			// The rebuilt object must report the same type as the map it came from; a mismatch
			// throws and is logged, and the caller gets null.
			if ( !type.equals( state.getType() ) )
				throw new IllegalStateException ( String.format ( "state type mismatch: \"%s\" != \"%s\"", type, state.getType() ) );
			
			// The unboxing cast throws when "version" is missing or not an Integer, and that is
			// caught below. Example: version 0 is rejected, version 2 is stored with
			// setVersion(2).
			final int version = (int) state.get ( "version" );
			if ( version < 1 )
				throw new IllegalStateException ( String.format ( "invalid state version: %d", version ) );
				
			state.setVersion ( version );

			return state;
		}
		catch ( Exception e )
		{
			// The error is logged and callers receive null, which storage readers treat as a
			// skipped state.
			Logger.error( e );
			return null;
		}
	}

	/**
	 * Runs once, the first time the class is used, so every createState call sees the full table.
	 */
	static
	{
		register(FolderCompositeState.class);
		register(TabItemState.class);
		register(AggregationCompositeDescriptor.class);
		register(ResultViewState.class);
		register(SessionState.class);
		register(SessionWindowState.class);
		register(DatabaseTabState.class);
		register(TreeViewState.class);
		register ( CollectionTabConfig.class );
		register ( ConnectionTreeState.class );
		register ( ServerTabState.class );
		register ( MapReduceTabState.class );
		register ( MapFunctionState.class );
		register ( FunctionTabState.class );
		register ( ToolbarState.class );
		register ( IndexInfoState.class );
		register ( IndexTabType.class );
		register ( ReduceFunctionState.class );
		register ( FinalizeFunctionState.class );
		register ( MigrationFromSqlTab.class );
		register ( MainTabState.class );
		register ( OptionsState.class );
		register ( MapReduceInputState.class );
		register ( SchemaTabState.class );
		register ( MapReduceOutputState.class );
		register ( TableViewState.class );
		register ( JsonViewState.class );
		register ( TextViewState.class );
		register ( SqlTabState.class );
		register ( StageEntryMap.class );
		register ( FunctionPanelState.class );
		register ( EditorTabState.class );
		register ( WebTabDescriptor.class );
		register ( BasicTabDescriptor.class );
		register ( WhatsNewTabDescriptor.class );
		register ( SchemaExplorerState.class );
		register ( ViewTabState.class );
		register ( DocumentTabState.class );
		register ( LayoutState.class );
		register ( ConnectionTabState.class );
		register ( TextStateData.class );
		register ( ComboStateData.class );
		register ( EditorStateData.class );
		register ( QueryBuilderState.class );
		register ( SavedState.class );
		register ( SavedQueryState.class );
		register ( QueryTabState.class );
		register ( QueryResultState.class );
		register ( CheckboxStateData.class );
		register ( QueryFieldState.class );
		register ( QueryFilterState.class );
		register ( QueryProjectionState.class );
		register ( QuerySortState.class );
		register ( QueryOptionsState.class );
		register ( QueryConditionState.class );
		register ( QueryGroupState.class );
		register ( ValueRangeInputSpec.class );
		register ( ViewSettingsState.class );
		register ( ViewLayoutState.class  );
		register ( RestoreTabState.class  );
		register ( RestoreSourceState.class  );
		register ( RestoreTargetState.class  );
		register ( RestoreOptionsState.class  );
		register ( RestoreTaskState.class  );
		register ( IntelliShellEditorState.class  );
		register ( RestoreSelectionState.class  );
		register ( SqlImportTabDefinition.class  );
		register ( ExportTab.class  );
		register ( AggregationStageFactory.class  );
		register ( DatabaseInfoBarState.class );
		register ( CurrentOpsState.class );
	}
}

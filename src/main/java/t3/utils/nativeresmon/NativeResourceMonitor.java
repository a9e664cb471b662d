/*
 * Shows a window whose tree presents the allocation stack traces held by a ResourceMonitor as a
 * call tree, with a count for each stack element. Every refresh or option change goes through
 * rebuildTree, which filters and shapes the traces. It then calls applyCallTree, which merges the
 * result into the viewer's existing nodes so that expansion and scroll position survive.
 * Auto-update is a chain of timer runs of one shared runnable, 750 ms apart, kept going while
 * updating is set. Toolbar items, shortcut keys and small listener classes call back into
 * package-private methods here.
 */
package t3.utils.nativeresmon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.jface.action.LegacyActionTools;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;

import t3.utils.gui.ActionMenuItem;
import t3.utils.gui.ImageLoader;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.TabFolderUtils;

public class NativeResourceMonitor
{
	/**
	 * Package-visible so the listener classes in this package can reach the window and the viewer.
	 */
	final Shell           shell;
	final TreeViewer      treeViewer;
	/**
	 * True while auto-update is on. It starts true, so the chain begins in the constructor, and
	 * scheduleAutoUpdate ends the chain at its first run after this turns false.
	 */
	private       boolean updating;
	/**
	 * The one runnable used for every queued auto-update run, so a pending run can be replaced.
	 */
	private final Runnable autoUpdateTask = this::scheduleAutoUpdate;
	/**
	 * Tree-shaping options read by rebuildTree; each toggle method flips one of them, clears the
	 * tree and rebuilds it.
	 */
	private       boolean hideSingleRoots;
	private       boolean invertTraces;
	private       boolean hotSpotsOnly;

	/**
	 * Set while the window is shrunk to its packed minimum; WindowResizeListener reads it to
	 * decide whether a resize ends compact mode.
	 */
	boolean compactView;
	/**
	 * Last non-maximized size, recorded by saveWindowState and used by exitCompactMode to restore
	 * the window when it was not maximized.
	 */
	private Point restoredSize;
	private boolean wasMaximized;
	/**
	 * Packed size of the window with all toolbar items; it serves both as the window minimum and
	 * as the compact size.
	 */
	private final Point minimumSize;

	/**
	 * Set only around the monitor's own setSize and setMaximized calls, so that
	 * WindowResizeListener ignores the resize events they cause.
	 */
	boolean ignoreResize;

	private final ToolBar toolBar;
	private final ToolBar compactToolBar;
	private final ToolItem updateItem;
	private final ToolItem autoUpdateItem;
	private final ToolItem clearBaselineItem;
	private final ToolItem hideRootsItem;
	private final ToolItem invertTracesItem;
	private final ToolItem hotSpotsItem;
	final         ToolItem compactItem;

	private final ResourceMonitor monitor;
	/**
	 * Class-name prefixes kept in natural order; a frame whose class starts with any of them is
	 * marked as filtered when its node is created.
	 */
	private final List            filters;

	public NativeResourceMonitor(Shell parent, ResourceMonitor monitor, Set initialFilters)
	{
		this.monitor = monitor;
		// Copies the initial set so that addFilter can add to the list; sorting in natural order
		// needs elements that are comparable with each other.
		this.filters = ( List ) new ArrayList( initialFilters );
		filters.sort( Comparator.naturalOrder() );
		this.shell = new Shell( parent, SWT.CLOSE | SWT.TITLE | SWT.MIN | SWT.MAX | SWT.RESIZE | SWT.ON_TOP );
		this.shell.setText( "SWT Native Resource Monitor By Acme Labs" );
		this.shell.setImage( ImageLoader.getImage( "/t3/utils/fc/16x16/find.png" ) );
		this.shell.setLayout( LayoutBuilder.builder().spacing( 0, 0 ).create() );
		this.shell.addShellListener( new CloseConfirmListener( this ) );

		Composite toolbarComposite = new Composite( this.shell, SWT.NONE );
		toolbarComposite.setLayout( LayoutBuilder.builder().columns( 2 ).spacing( 5, 0 ).margins( 2, 2, 3, 2 ).create() );
		toolbarComposite.setLayoutData( GridDataBuilder.grid().grab( true, false ).create() );
		this.toolBar = new ToolBar( toolbarComposite, SWT.HORIZONTAL );
		this.toolBar.setLayoutData( GridDataBuilder.grid().grab( true, false ).create() );
		this.compactToolBar = new ToolBar( toolbarComposite, SWT.HORIZONTAL );
		this.compactToolBar.setLayoutData( GridDataBuilder.grid().grab( false, false ).create() );

		// Re-checks the toolbars each time any shell of the display is activated, so they are
		// disabled while a modal shell is up. The filter is removed on dispose because the display
		// outlives this window.
		Listener listener = event -> updateEnabledState();
		Display  display  = this.monitor.getDisplay();
		display.addFilter( SWT.Activate, listener );
		shell.addDisposeListener( event -> display.removeFilter( SWT.Activate, listener ) );

		Composite treeComposite = new Composite( this.shell, SWT.NONE );
		treeComposite.setLayout( LayoutBuilder.builder().create() );
		treeComposite.setLayoutData( GridDataBuilder.grid().grab( true, true ).create() );
		TreeColumnLayout layout = new TreeColumnLayout();
		treeComposite.setLayout( layout );

		// Set before the toolbar items are built, so the update button starts disabled and the
		// auto-update item starts checked.
		this.updating = true;
		this.hideSingleRoots = true;
		this.invertTraces = false;
		this.hotSpotsOnly = false;
		this.compactView = false;
		this.ignoreResize = false;

		this.treeViewer = new TreeViewer( treeComposite, SWT.BORDER | SWT.FULL_SELECTION | SWT.H_SCROLL );
		this.treeViewer.setAutoExpandLevel( 0 );
		this.treeViewer.setUseHashlookup( true );
		this.treeViewer.getTree().setLayoutData( GridDataBuilder.grid().grab( true, true ).create() );
		this.treeViewer.getTree().setLinesVisible( false );
		this.treeViewer.getTree().setHeaderVisible( true );

		Menu contextMenu = new Menu( this.treeViewer.getTree() );
		contextMenu.addMenuListener( new MenuShowListener( this ) );
		this.treeViewer.getTree().setMenu( contextMenu );

		this.treeViewer.getTree().addControlListener( new TreeResizeListener( this, treeComposite ) );
		// Do not paint the focus highlight of items
		this.treeViewer.getTree().addListener( SWT.EraseItem, event -> event.detail &= ~SWT.FOCUSED );

		// Double-click flips the expansion of the first selected element by one level, whichever
		// column was clicked.
		this.treeViewer.addDoubleClickListener( event ->
		                                        {
		                                            if( event.getSelection() instanceof StructuredSelection )
		                                            {
		                                                StructuredSelection structuredSelection = ( StructuredSelection ) event.getSelection();
		                                                Object              obj                 = structuredSelection.getFirstElement();

		                                                if( obj != null )
		                                                {
		                                                    if( this.treeViewer.getExpandedState( obj ) )
		                                                    {
		                                                        this.treeViewer.collapseToLevel( obj, 1 );
		                                                    }
		                                                    else
		                                                    {
		                                                        this.treeViewer.expandToLevel( obj, 1 );
		                                                    }
		                                                }
		                                            }
		                                        } );
		ColumnViewerToolTipSupport.enableFor( this.treeViewer );

		this.treeViewer.setContentProvider( new AllocationContentProvider( this ) );

		// Stack element column
		TreeViewerColumn nameCol = new TreeViewerColumn( this.treeViewer, SWT.NONE );
		layout.setColumnData( nameCol.getColumn(), new ColumnWeightData( 10 ) );
		nameCol.getColumn().setText( "Allocation Stack Element" );
		AllocationLabelProvider labelProvider = new AllocationLabelProvider( this );
		nameCol.setLabelProvider( new DelegatingStyledCellLabelProvider( labelProvider ) );
		nameCol.getColumn().addSelectionListener( new NameColumnSelectionListener( this, nameCol ) );

		// Count column, right-aligned
		TreeViewerColumn countCol = new TreeViewerColumn( this.treeViewer, SWT.NONE );
		countCol.getColumn().setAlignment( SWT.RIGHT );
		layout.setColumnData( countCol.getColumn(), new ColumnWeightData( 1 ) );
		countCol.getColumn().setText( "Count" );
		countCol.setLabelProvider( new CountLabelProvider( this ) );
		countCol.getColumn().addSelectionListener( new CountColumnSelectionListener( this, countCol ) );

		// The view starts sorted by count, in descending order.
		this.treeViewer.setComparator( new AllocationComparator( this, nameCol, countCol ) );
		this.treeViewer.getTree().setSortColumn( countCol.getColumn() );
		this.treeViewer.getTree().setSortDirection( SWT.DOWN );

		// The viewer input must be an AllocationNode array whose first element is the root,
		// because applyCallTree relies on that shape.
		clearTree();

		int updateKey        = 'u';
		int autoUpdateKey    = 'a';
		int baselineKey      = 'b';
		int clearBaselineKey = 'c';
		int hideRootsKey     = 'h';
		int invertTracesKey  = 'i';
		int hotSpotsKey      = 'o';
		int compactViewKey   = 'v';
		// Maps a key character to its action. The same listener is added to the shell, both
		// toolbars and the tree, so the keys work whichever of them has focus.
		Map shortcutMap = new HashMap();
		shortcutMap.put( updateKey,        ( Runnable ) this::updateNow );
		shortcutMap.put( autoUpdateKey,    ( Runnable ) this::toggleAutoUpdate );
		shortcutMap.put( baselineKey,      ( Runnable ) this::setBaseline );
		shortcutMap.put( clearBaselineKey, ( Runnable ) this::clearBaseline );
		shortcutMap.put( hideRootsKey,     ( Runnable ) this::toggleHideSingleRoots );
		shortcutMap.put( invertTracesKey,  ( Runnable ) this::toggleInvertTraces );
		shortcutMap.put( hotSpotsKey,      ( Runnable ) this::toggleHotSpotsOnly );
		shortcutMap.put( compactViewKey,   ( Runnable ) this::toggleCompactView );
		ShortcutKeyListener shortcutKeyListener = new ShortcutKeyListener( this, shortcutMap );
		this.shell.addKeyListener( shortcutKeyListener );
		this.toolBar.addKeyListener( shortcutKeyListener );
		this.compactToolBar.addKeyListener( shortcutKeyListener );
		this.treeViewer.getTree().addKeyListener( shortcutKeyListener );

		// Appends the key's accelerator text in parentheses to a tooltip, so each tooltip names
		// its shortcut.
		BiFunction tooltipFormatter = ( text, keyCode ) -> text + " (" + LegacyActionTools.convertAccelerator( ( Integer ) keyCode ) + ")";

		this.updateItem = new ToolItem( this.toolBar, SWT.PUSH );
		this.updateItem.setText( "&Update" );
		this.updateItem.setToolTipText( ( String ) tooltipFormatter.apply( "Update snapshot", updateKey ) );
		this.updateItem.addSelectionListener( new UpdateListener( this ) );
		this.updateItem.setEnabled( !this.updating );

		this.autoUpdateItem = new ToolItem( this.toolBar, SWT.CHECK );
		this.autoUpdateItem.setText( "&Auto Update" );
		this.autoUpdateItem.setToolTipText( ( String ) tooltipFormatter.apply( "Enable automatic snapshot updates (about every 750ms)", autoUpdateKey ) );
		this.autoUpdateItem.addSelectionListener( new AutoUpdateToggleListener( this ) );
		this.autoUpdateItem.setSelection( this.updating );

		TabFolderUtils.addSeparator( this.toolBar, 5 );

		ToolItem baselineItem = new ToolItem( this.toolBar, SWT.PUSH );
		baselineItem.setText( "Set &Baseline" );
		baselineItem.setToolTipText( ( String ) tooltipFormatter.apply( "Set current state as baseline", baselineKey ) );

		this.clearBaselineItem = new ToolItem( this.toolBar, SWT.PUSH );
		this.clearBaselineItem.setText( "&Clear Baseline" );
		this.clearBaselineItem.setToolTipText( ( String ) tooltipFormatter.apply( "Clear the current baseline", clearBaselineKey ) );

		baselineItem.addSelectionListener( new SetBaselineListener( this ) );
		this.clearBaselineItem.addSelectionListener( new ClearBaselineListener( this ) );
		updateBaselineButton();

		TabFolderUtils.addSeparator( this.toolBar, 5 );

		this.hideRootsItem = new ToolItem( this.toolBar, SWT.CHECK );
		this.hideRootsItem.setText( "&Hide Single Roots" );
		this.hideRootsItem.setToolTipText( ( String ) tooltipFormatter.apply( "Hide non-highlighted root nodes that have only one child", hideRootsKey ) );
		this.hideRootsItem.addSelectionListener( new HideSingleRootsListener( this ) );
		this.hideRootsItem.setSelection( this.hideSingleRoots );

		this.invertTracesItem = new ToolItem( this.toolBar, SWT.CHECK );
		this.invertTracesItem.setText( "&Invert Traces" );
		this.invertTracesItem.setToolTipText( ( String ) tooltipFormatter.apply( "Invert stack traces to show their initial root call first", invertTracesKey ) );
		this.invertTracesItem.addSelectionListener( new InvertTracesListener( this ) );
		this.invertTracesItem.setSelection( this.invertTraces );

		this.hotSpotsItem = new ToolItem( this.toolBar, SWT.CHECK );
		this.hotSpotsItem.setText( "Show Hot Spots &Only" );
		this.hotSpotsItem.setToolTipText( ( String ) tooltipFormatter.apply( "Only show stack traces with more than one allocation", hotSpotsKey ) );
		this.hotSpotsItem.addSelectionListener( new HotSpotsListener( this ) );
		this.hotSpotsItem.setSelection( this.hotSpotsOnly );

		this.compactItem = new ToolItem( this.compactToolBar, SWT.CHECK );
		this.compactItem.setText( "Compact &View" );
		this.compactItem.setToolTipText( ( String ) tooltipFormatter.apply( "Reduce the monitor's window size to a usable minimum", compactViewKey ) );
		this.compactItem.addSelectionListener( new CompactViewListener( this ) );
		this.compactItem.setSelection( this.compactView );

		// Packing first sizes the window to fit every toolbar item; that packed size becomes both
		// the minimum and the compact size.
		this.shell.pack();
		this.minimumSize = this.shell.getSize();

		// Runs the first refresh at once and queues the next one.
		startAutoUpdate();

		// The resize listener is added before the window gets its working size, so that resize
		// reaches saveWindowState and records a size that exitCompactMode can restore.
		this.shell.addControlListener( new WindowResizeListener( this ) );
		this.shell.setSize( 1000, 600 );
		this.shell.setMinimumSize( this.minimumSize );

		this.treeViewer.getTree().setFocus();
	}

	public void updateEnabledState()
	{
		boolean modalActive = isModalShellActive();
		this.toolBar.setEnabled( !modalActive );
		this.compactToolBar.setEnabled( !modalActive );
	}

	public Shell getShell()
	{
		return this.shell;
	}

	/**
	 * The current size or maximized state is saved before shrinking. ignoreResize stays set
	 * through setSize so the resulting resize event does not end compact mode at once.
	 */
	public void enterCompactMode()
	{
		saveWindowState();
		this.compactView = true;
		this.ignoreResize = true;
		this.shell.setSize( this.minimumSize );
		this.ignoreResize = false;
	}

	/**
	 * Restores either the maximized state or the saved size, and sets the size only when it
	 * differs. ignoreResize keeps the listener from recording the restore as a user resize.
	 */
	public void exitCompactMode()
	{
		this.compactView = false;
		this.ignoreResize = true;

		if( this.wasMaximized )
		{
			this.shell.setMaximized( true );
		}
		else
		{
			Point current = this.shell.getSize();
			if( !this.restoredSize.equals( current ) )
			{
				this.shell.setSize( this.restoredSize );
			}
		}

		this.ignoreResize = false;
	}

	/**
	 * The size is recorded only when the window is not maximized, so restoring from a maximized
	 * state keeps the last normal size.
	 */
	final void saveWindowState()
	{
		this.wasMaximized = this.shell.getMaximized();
		if( !this.wasMaximized )
		{
			this.restoredSize = this.shell.getSize();
		}
	}

	/**
	 * Replaces the input with a fresh empty root, so the next rebuild treats every node as new
	 * instead of merging with the old tree.
	 */
	public void clearTree()
	{
		AllocationNode emptyRoot = new AllocationNode();
		this.treeViewer.setInput( new AllocationNode[] { emptyRoot } );
	}

	/**
	 * Re-sorts after each add and keeps duplicates. Only nodes created after the call are marked
	 * by the new prefix, because isFilteredFrame runs only when a node is created.
	 */
	public void addFilter(String prefix)
	{
		this.filters.add( prefix );
		this.filters.sort( Comparator.naturalOrder() );
	}

	/**
	 * Called each time the menu is shown: the old items are disposed and new ones are built for
	 * the first selected node. Copy needs a stack element, and expand and collapse need children.
	 * With no node selected, the menu stays empty.
	 */
	final void populateContextMenu()
	{
		Menu contextMenu = this.treeViewer.getTree().getMenu();
		Arrays.stream( contextMenu.getItems() ).forEach( Widget::dispose );
		Object firstSelection = this.treeViewer.getStructuredSelection().getFirstElement();

		if( firstSelection instanceof AllocationNode )
		{
			AllocationNode allocNode = ( AllocationNode ) firstSelection;

			MenuItem copySourceItem = new ActionMenuItem( contextMenu, SWT.PUSH );
			copySourceItem.setText( "Copy Source Location" );
			copySourceItem.addSelectionListener( new CopySourceListener( this, allocNode ) );
			copySourceItem.setEnabled( allocNode.getElement() != null );

			new MenuItem( contextMenu, SWT.SEPARATOR );

			MenuItem expandSubtreeItem = new ActionMenuItem( contextMenu, SWT.PUSH );
			expandSubtreeItem.setText( "Expand Node and Children" );
			expandSubtreeItem.addSelectionListener( new ExpandSubtreeListener( this, allocNode ) );
			expandSubtreeItem.setEnabled( !allocNode.getChildren().isEmpty() );

			MenuItem collapseSubtreeItem = new ActionMenuItem( contextMenu, SWT.PUSH );
			collapseSubtreeItem.setText( "Collapse Node and Children" );
			collapseSubtreeItem.addSelectionListener( new CollapseSubtreeListener( this, allocNode ) );
			collapseSubtreeItem.setEnabled( !allocNode.getChildren().isEmpty() );
		}
	}

	/**
	 * A newly chosen column sorts ascending, and choosing the same column again flips the
	 * direction; for example, Count at DOWN becomes UP. refresh then re-sorts the viewer.
	 */
	public void sortByColumn(TreeColumn column)
	{
		Tree tree = this.treeViewer.getTree();
		if( tree.getSortColumn() != column )
		{
			tree.setSortColumn( column );
			tree.setSortDirection( SWT.UP );
		}
		else if( tree.getSortDirection() == SWT.UP )
		{
			tree.setSortDirection( SWT.DOWN );
		}
		else
		{
			tree.setSortDirection( SWT.UP );
		}
		this.treeViewer.refresh();
	}

	/**
	 * Returns false when no shell is active or the active shell is disposed; otherwise returns
	 * whether the active shell has application-modal or system-modal style.
	 */
	private boolean isModalShellActive()
	{
		Display display = this.shell.getDisplay();
		Shell   active  = display.getActiveShell();

		if( active == null || active.isDisposed() )
		{
			return false;
		}

		int style = active.getStyle();
		return ( style & SWT.SYSTEM_MODAL ) != 0 || ( style & SWT.APPLICATION_MODAL ) != 0;
	}

	/**
	 * Self-rescheduling: each run refreshes and queues the next one 750 ms later. The chain ends
	 * at the first run that finds updating cleared or the display or window disposed.
	 */
	private void scheduleAutoUpdate()
	{
		Display display = this.monitor.getDisplay();
		if( !this.updating || display.isDisposed() || this.shell.isDisposed() )
		{
			return;
		}
		refreshSnapshot();
		scheduleAfterDelay( this.autoUpdateTask );
	}

	private void startAutoUpdate()
	{
		scheduleAutoUpdate();
	}

	/**
	 * Queues the runnable on the display's timer to run on the UI thread 750 ms from now.
	 */
	private void scheduleAfterDelay(Runnable action)
	{
		this.monitor.getDisplay().timerExec( 750, action );
	}

	/**
	 * The monitor refreshes first; the tree rebuild is skipped once the tree is disposed, for
	 * example when a queued run fires while the window is closing.
	 */
	private void refreshSnapshot()
	{
		this.monitor.refreshSnapshot();
		if( this.treeViewer.getTree().isDisposed() )
		{
			return;
		}
		rebuildTree();
	}

	/**
	 * Adds the nodes needed to reveal newly inserted subtrees to the currently expanded elements.
	 * Existing expansion is kept and never collapsed here.
	 */
	private void restoreExpansion(List addedNodes)
	{
		Set expandable = new HashSet();
		for( Object obj : addedNodes )
		{
			collectExpandable( ( AllocationNode ) obj, expandable );
		}
		Object[] currentExpanded = this.treeViewer.getExpandedElements();
		Set      merged          = new HashSet<>( Arrays.asList( currentExpanded ) );
		merged.addAll( expandable );
		this.treeViewer.setExpandedElements( merged.toArray() );
	}

	/**
	 * Walks down chains of single, non-highlighted children to the first node that is highlighted
	 * or branches; a plain leaf adds nothing. Otherwise every ancestor of that node is added so it
	 * shows, and a non-highlighted branch is searched child by child. Example: A→B→{C,D} with
	 * nothing highlighted adds A and its ancestors, then recurses into C and D.
	 */
	private void collectExpandable(AllocationNode node, Set result)
	{
		AllocationNode current = node;
		while( current.getChildren().size() == 1 && !current.isHighlighted() )
		{
			current = ( AllocationNode ) current.getChildren().get( 0 );
		}

		if( !current.isHighlighted() && current.getChildren().isEmpty() )
		{
			return;
		}
		AllocationNode parent = current.getParent();
		if( parent == null )
		{
			return;
		}

		AllocationNode walker = parent;
		while( walker != null )
		{
			result.add( walker );
			walker = walker.getParent();
		}

		if( !current.isHighlighted() )
		{
			for( Object child : current.getChildren() )
			{
				collectExpandable( ( AllocationNode ) child, result );
			}
		}
	}

	/**
	 * Drops every trace that has any frame whose class name starts with ResourceMonitor's package
	 * name, so the monitor's own allocations are not shown. The test is a plain string prefix.
	 */
	private static List withoutMonitorFrames(List traces)
	{
		String          monitorPrefix = ResourceMonitor.class.getPackage().getName();
		List<Throwable> filtered      = ( List ) ( ( List<Throwable> ) traces ).stream().filter( trace -> Arrays.stream( trace.getStackTrace() ).noneMatch( frame -> frame.getClassName().startsWith( monitorPrefix ) ) ).collect( Collectors.toList() );
		return filtered;
	}

	private void rebuildTree()
	{
		List allocations = ( List ) withoutMonitorFrames( this.monitor.getAllocations() );
		// With hot spots only, the list is replaced by the concatenation of the groups that
		// groupByStack returns, in the order of its keys.
		if( this.hotSpotsOnly )
		{
			Map    grouped    = ResourceMonitor.groupByStack( allocations );
			List result = new LinkedList();
			final List finalResult = result;
			grouped.keySet().stream().map( grouped::get ).forEach( group -> finalResult.addAll( ( Collection ) group ) );
			allocations = result;
		}
		AllocationTreeNode callTree = ResourceMonitor.buildTree( ( List ) allocations, this.invertTraces );
		// Skips down a chain of single children so the tree starts at the first branching node;
		// for example, root→X→Y→{P,Q} starts at Y. When the chain ends at a leaf, the full tree is
		// kept so the view is not empty.
		if( this.hideSingleRoots )
		{
			AllocationTreeNode current = callTree;
			while( current.getChildMap().size() == 1 )
			{
				current = ( AllocationTreeNode ) current.getChildMap().values().iterator().next();
			}
			if( !current.getChildMap().isEmpty() )
			{
				callTree = current;
			}
		}
		applyCallTree( callTree );
	}

	private void applyCallTree(AllocationTreeNode callTree)
	{
		Object currentInput = this.treeViewer.getInput();
		// Does nothing unless the input has the array shape that clearTree sets; element 0 is the
		// node the call tree is merged into.
		if( currentInput instanceof AllocationNode[] )
		{
			AllocationNode viewRoot      = ( ( AllocationNode[] ) currentInput )[ 0 ];
			List<AllocationNode> changedNodes  = new LinkedList();
			List<AllocationNode> deletedNodes  = new LinkedList();
			List<AllocationNode> insertedNodes = new LinkedList();
			// The top visible item is remembered and restored afterwards, if it still exists, so
			// updates do not scroll the view.
			TreeItem             scrollTop     = this.treeViewer.getTree().getTopItem();

			syncNode( viewRoot, callTree, changedNodes, deletedNodes, insertedNodes );
			// Redraw stays off during the batch of viewer changes and is turned back on in
			// finally, so a failure cannot leave the tree unpainted.
			this.treeViewer.getTree().setRedraw( false );

			try
			{
				// Deletions are applied first, then each inserted subtree is added under its
				// parent, then the labels of the root and of changed nodes are refreshed.
				this.treeViewer.remove( deletedNodes.toArray() );
				insertedNodes.forEach( node -> this.treeViewer.add( node.getParent(), node ) );
				this.treeViewer.update( viewRoot, null );
				this.treeViewer.update( changedNodes.toArray(), null );
				restoreExpansion( insertedNodes );
				if( scrollTop != null && !scrollTop.isDisposed() )
				{
					this.treeViewer.getTree().setTopItem( scrollTop );
				}
			}
			finally
			{
				this.treeViewer.getTree().setRedraw( true );
			}
		}
	}

	private void syncNode(AllocationNode viewNode, AllocationTreeNode callNode, List changed, List deleted, List inserted)
	{
		// Top-level children are never under a new node, so their new subtrees are reported as
		// inserted.
		syncChildren( viewNode, callNode, changed, deleted, inserted, false );
	}

	// Merges the call tree into the viewer's nodes and collects changed, removed and top-level added nodes
	private void syncChildren(AllocationNode viewParent, AllocationTreeNode callParent, List changed, List deleted, List inserted, boolean isUnderNewNode)
	{
		// Sibling elements must be distinct, as toMap throws on duplicate keys. Example: view
		// children A,B merged with call children B,C removes A, keeps B at index 0 and inserts C
		// at index 1.
		Map<Object, AllocationNode> viewChildMap = ( Map ) viewParent.getChildren().stream().collect( Collectors.toMap( AllocationNode::getElement, Function.identity() ) );
		Set                         callKeys     = Collections.unmodifiableSet( callParent.getChildMap().keySet() );
		Set                         viewKeys     = Collections.unmodifiableSet( viewChildMap.keySet() );
		// Keys present only in the view are removed from the view parent here and from the viewer
		// later by applyCallTree.
		Set         deletedKeys = new HashSet( viewKeys );
		deletedKeys.removeAll( callKeys );
		List deletedNodes = ( List<AllocationNode> ) deletedKeys.stream().map( viewChildMap::get ).collect( Collectors.toList() );
		deleted.addAll( deletedNodes );
		viewParent.getChildren().removeAll( deletedNodes );
		int    counter  = 0;
		Collection callChildren = callParent.getChildMap().values();
		Iterator       callIter = callChildren.iterator();
		while( callIter.hasNext() )
		{
			AllocationTreeNode callChild = ( AllocationTreeNode ) callIter.next();
			StackTraceElement  element   = callChild.getElement();
			AllocationNode viewChild = viewChildMap.get( element );

			// A new node goes in at the index of its call child. Only the top of a new subtree is
			// reported as inserted; its descendants are built with isUnderNewNode true and appear
			// when the viewer adds that top node.
			if( viewChild == null )
			{
				viewChild = new AllocationNode( viewParent, element, callChild.getCount(), isFilteredFrame( element ) );
				viewParent.getChildren().add( counter, viewChild );
				if( !isUnderNewNode )
				{
					inserted.add( viewChild );
				}
				syncChildren( viewChild, callChild, changed, deleted, inserted, true );
			}
			else
			{
				// An existing node is reported as changed only when its count differs; the merge
				// then descends into it either way.
				int newCount = callChild.getCount();
				if( viewChild.getCount() != newCount )
				{
					changed.add( viewChild );
					viewChild.setCount( newCount );
				}
				syncChildren( viewChild, callChild, changed, deleted, inserted, false );
			}
			counter++;
		}
	}

	private boolean isFilteredFrame(StackTraceElement frame)
	{
		// A null frame is never filtered; otherwise the frame counts as filtered when its class
		// name starts with any filter prefix.
		if( frame == null )
		{
			return false;
		}
		String       className = frame.getClassName();
		final String target    = className;
		for( String prefix : ( List<String> ) this.filters )
		{
			if( target.startsWith( prefix ) )
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * The clipboard is disposed in finally because it holds native resources, even when
	 * setContents fails.
	 */
	private void copyText(String text)
	{
		TextTransfer textTransfer = TextTransfer.getInstance();
		Object[]      data        = new Object[] { text };
		Transfer[]    transfers   = new Transfer[] { textTransfer };
		Clipboard clipboard = new Clipboard( this.shell.getDisplay() );
		try
		{
			clipboard.setContents( data, transfers );
		}
		finally
		{
			clipboard.dispose();
		}
	}

	void copySourceLocation(AllocationNode node)
	{
		if( node == null || node.getElement() == null )
		{
			return;
		}
		StackTraceElement element = node.getElement();
		copyText( element.getClassName() + ":" + element.getLineNumber() );
	}

	final void updateNow()
	{
		runWithWaitCursor( this::refreshSnapshot );
	}

	final void toggleAutoUpdate()
	{
		// When turned on, any queued run of the shared runnable is cancelled with a negative delay
		// and a run starts at once, so only one chain exists. When turned off, the queued run
		// finds updating cleared and stops. The update button is enabled only while auto-update is
		// off.
		runWithWaitCursor( () ->
		                          {
		                              this.updating = !this.updating;
		                              if( this.updating )
		                              {
		                                  this.monitor.getDisplay().timerExec( -1, this.autoUpdateTask );
		                                  scheduleAutoUpdate();
		                              }
		                              this.updateItem.setEnabled( !this.updating );
		                              this.autoUpdateItem.setSelection( this.updating );
		                          } );
	}

	final void setBaseline()
	{
		// Captures a new baseline, rebuilds so counts reflect it, and enables Clear Baseline when
		// the monitor now holds a baseline.
		runWithWaitCursor( () ->
		                          {
		                              this.monitor.captureBaseline();
		                              rebuildTree();
		                              updateBaselineButton();
		                          } );
	}

	final void clearBaseline()
	{
		runWithWaitCursor( () ->
		                          {
		                              this.monitor.clearBaselineData();
		                              rebuildTree();
		                              updateBaselineButton();
		                          } );
	}

	/**
	 * The tree is cleared before the flag flips, so the rebuild inserts every node under the new
	 * shape instead of merging with nodes built under the old one.
	 */
	final void toggleHideSingleRoots()
	{
		runWithWaitCursor( () ->
		                          {
		                              clearTree();
		                              this.hideSingleRoots = !this.hideSingleRoots;
		                              rebuildTree();
		                              this.hideRootsItem.setSelection( this.hideSingleRoots );
		                          } );
	}

	final void toggleInvertTraces()
	{
		runWithWaitCursor( () ->
		                          {
		                              clearTree();
		                              this.invertTraces = !this.invertTraces;
		                              rebuildTree();
		                              this.invertTracesItem.setSelection( this.invertTraces );
		                          } );
	}

	public void toggleHotSpotsOnly()
	{
		runWithWaitCursor( () ->
		                          {
		                              clearTree();
		                              this.hotSpotsOnly = !this.hotSpotsOnly;
		                              rebuildTree();
		                              this.hotSpotsItem.setSelection( this.hotSpotsOnly );
		                          } );
	}

	final void toggleCompactView()
	{
		// Flips the flag, then enters or leaves compact mode. The check item is set here as well,
		// because a shortcut key reaches this method without clicking the item.
		runWithWaitCursor( () ->
		                          {
		                              this.compactView = !this.compactView;
		                              if( this.compactView )
		                              {
		                                  enterCompactMode();
		                              }
		                              else
		                              {
		                                  exitCompactMode();
		                              }
		                              this.compactItem.setSelection( this.compactView );
		                          } );
	}

	/**
	 * Copies the first selected node's location under a wait cursor; does nothing when no node is
	 * selected.
	 */
	public void copySelectedLocation()
	{
		runWithWaitCursor( () ->
		                          {
		                              ITreeSelection sel = this.treeViewer.getStructuredSelection();
		                              if( sel == null )
		                              {
		                                  return;
		                              }
		                              Object firstElement = sel.getFirstElement();
		                              if( firstElement instanceof AllocationNode )
		                              {
		                                  AllocationNode node = ( AllocationNode ) firstElement;
		                                  copySourceLocation( node );
		                              }
		                          } );
	}

	/**
	 * Shows the wait cursor on the window during the action and restores the previous cursor in
	 * finally, even if the action throws.
	 */
	private void runWithWaitCursor(Runnable action)
	{
		Display display = this.shell.getDisplay();
		Cursor  prev    = this.shell.getCursor();
		this.shell.setCursor( display.getSystemCursor( SWT.CURSOR_WAIT ) );
		try
		{
			action.run();
		}
		finally
		{
			this.shell.setCursor( prev );
		}
	}

	/**
	 * Clear Baseline is enabled only while the monitor's baseline list is non-empty.
	 */
	private void updateBaselineButton()
	{
		List baseline = this.monitor.getBaselineList();
		this.clearBaselineItem.setEnabled( !baseline.isEmpty() );
	}
}

/*
 * Tab folder that sits in a FolderComposite's folder parent, is set up by TabFolderUtils, and lets
 * tabs be moved by drag and drop. A drag records the tab under the pointer as a FolderTabPosition,
 * made of the folder's index in the composite and the tab's index in the folder. A drop on any
 * folder that accepts the same transfer hands that position, the target folder and an insertion
 * index to FolderComposite.moveTab, which makes the move.
 */
package t3.utils.widgets.tabs;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Point;

import t3.utils.widgets.TabFolderUtils;

/**
 * A tab folder of a FolderComposite. Its tabs are ClosableTabItems, it has the common tab menu
 * and close handling, and tabs can be dragged to another position or to another folder of the
 * same FolderComposite.
 */
public class TabFolder2 extends CTabFolder {

	/**
	 * One static transfer is shared by every folder, so a drop target in one folder accepts data
	 * dragged from another.
	 */
	private static final TabDataTransfer TAB_TRANSFER = new TabDataTransfer("tab");

	private final FolderComposite folderComposite;

	public TabFolder2(FolderComposite folderComposite, int style) {
		super(folderComposite.getFolderParent(), style);
		this.folderComposite = folderComposite;
		TabFolderUtils.configure(this);
		installDragAndDrop();
	}

	@Override
	protected void checkSubclass() {
		// subclassing CTabFolder is intended here
	}

	public FolderComposite getFolderComposite() {
		return folderComposite;
	}

	/** The tabs of this folder that are ClosableTabItems, in order. */
	public ClosableTabItem[] getTabs() {
		List<ClosableTabItem> tabs = new ArrayList<>();
		for (CTabItem item : getItems()) {
			if (item instanceof ClosableTabItem) {
				tabs.add((ClosableTabItem) item);
			}
		}
		return tabs.toArray(new ClosableTabItem[0]);
	}

	private void installDragAndDrop() {
		DragSource source = new DragSource(this, DND.DROP_MOVE);
		source.setTransfer(new Transfer[] { TAB_TRANSFER });
		source.addDragListener(new DragSourceAdapter() {
			private FolderTabPosition dragged;

			@Override
			public void dragStart(DragSourceEvent event) {
				CTabItem item = getItem(new Point(event.x, event.y));
				// The folder's index is looked up when the drag starts, so it matches the
				// composite's folder list at that moment.
				int folderIndex = folderComposite.getFolders().indexOf(TabFolder2.this);
				dragged = item == null ? null : new FolderTabPosition(folderIndex, indexOf(item));
				// A drag started on the tab strip away from any tab is cancelled.
				event.doit = dragged != null;
			}

			@Override
			public void dragSetData(DragSourceEvent event) {
				event.data = dragged;
			}
		});

		DropTarget target = new DropTarget(this, DND.DROP_MOVE | DND.DROP_DEFAULT);
		target.setTransfer(new Transfer[] { TAB_TRANSFER });
		target.addDropListener(new DropTargetAdapter() {
			@Override
			public void dragEnter(DropTargetEvent event) {
				event.detail = DND.DROP_MOVE;
			}

			@Override
			public void dragOperationChanged(DropTargetEvent event) {
				event.detail = DND.DROP_MOVE;
			}

			@Override
			public void drop(DropTargetEvent event) {
				if (!(event.data instanceof FolderTabPosition)) {
					return;
				}
				// Drop events carry display coordinates, unlike drag source events, so they are
				// converted before hit-testing.
				Point point = toControl(event.x, event.y);
				CTabItem over = getItem(point);
				// A drop past the last tab or on empty space appends: with three tabs the index is
				// 3.
				int index = over == null ? getItemCount() : indexOf(over);
				folderComposite.moveTab((FolderTabPosition) event.data, TabFolder2.this, index);
			}
		});
	}
}

package t3.utils.widgets.tabs;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Control;

import org.eclipse.swt.custom.CTabItem;

import t3.utils.state.State;
import t3.utils.state.Stateful;

/**
 * A tab of a TabFolder2. It shows a "*" before its title while its content has unsaved changes,
 * can be moved to another folder (a new item then replaces it; replace listeners hear of it and
 * dispose listeners move along), and saves itself for session restore as a TabItemState that
 * refers to its content's state.
 */
public class ClosableTabItem extends CTabItem implements Stateful {

	private static final String MODIFIED_MARK = "*";

	private final List<TabPairConsumer> replaceListeners = new ArrayList<>();
	private final List<DisposeListener> disposeListeners = new ArrayList<>();
	private String baseText = "";
	private boolean modified;
	private boolean showModified = true;
	private boolean replaced;

	public ClosableTabItem(TabFolder2 parent, int style, int index, boolean showClose) {
		super(parent, style | (showClose ? SWT.CLOSE : SWT.NONE), index);
		setShowClose(showClose);
		super.addDisposeListener(event -> {
			if (!replaced) {
				for (DisposeListener listener : new ArrayList<>(disposeListeners)) {
					listener.widgetDisposed(event);
				}
			}
		});
	}

	@Override
	protected void checkSubclass() {
		// subclassing CTabItem is intended here
	}

	/** Listeners run when the item is really disposed, not when a moved tab's old item goes. */
	@Override
	public void addDisposeListener(DisposeListener listener) {
		disposeListeners.add(listener);
	}

	@Override
	public void removeDisposeListener(DisposeListener listener) {
		disposeListeners.remove(listener);
	}

	/** The listener gets (old item, new item) when the tab moves to another item. */
	public void addReplaceListener(TabPairConsumer listener) {
		replaceListeners.add(listener);
	}

	/** The title without the modified mark. */
	String getBaseText() {
		return baseText;
	}

	@Override
	public void setText(String text) {
		baseText = text == null ? "" : text;
		updateItem();
	}

	public Control getContentControl() {
		return getControl();
	}

	public TabFolder2 getParentFolder() {
		return (TabFolder2) getParent();
	}

	/** Whether the modified mark may be shown. */
	public void setShowModified(boolean showModified) {
		this.showModified = showModified;
		updateItem();
	}

	public void markModified() {
		modified = true;
		updateItem();
	}

	public void markSaved() {
		modified = false;
		updateItem();
	}

	public boolean isModified() {
		return modified;
	}

	/** Shows the current title and modified mark. */
	public void updateItem() {
		if (!isDisposed()) {
			super.setText(modified && showModified ? MODIFIED_MARK + baseText : baseText);
		}
	}

	boolean isReplaced() {
		return replaced;
	}

	/**
	 * Moves this tab to target at index: a new item takes over title, look, listeners and content,
	 * and this item is disposed.
	 */
	ClosableTabItem moveTo(TabFolder2 target, int index) {
		Control content = getControl();
		ClosableTabItem copy = new ClosableTabItem(target, getStyle() & ~SWT.CLOSE, index, getShowClose());
		copy.baseText = baseText;
		copy.modified = modified;
		copy.showModified = showModified;
		copy.setImage(getImage());
		copy.setToolTipText(getToolTipText());
		copy.setData(getData());
		copy.updateItem();
		copy.disposeListeners.addAll(disposeListeners);
		copy.replaceListeners.addAll(replaceListeners);
		setControl(null);
		if (content != null && !content.isDisposed()) {
			content.setParent(target);
			copy.setControl(content);
		}
		replaced = true;
		for (TabPairConsumer listener : new ArrayList<>(replaceListeners)) {
			listener.accept(this, copy);
		}
		dispose();
		copy.initialize();
		return copy;
	}

	@Override
	public State captureState() {
		return new TabItemState(this);
	}
}

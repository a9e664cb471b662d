package t3.utils.nativeresmon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.graphics.DeviceData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Tracks the native resources (colours, fonts, images, GCs, ...) that SWT allocates: it creates
 * the application's Display with allocation tracking on, so that each live resource comes with
 * the stack trace of its allocation. A snapshot lists the resources allocated since the baseline,
 * and can be grouped by stack trace or built into a call tree for the monitor window.
 */
public class ResourceMonitor {

	/** Frames of SWT's own bookkeeping at the top of every allocation trace. */
	private static final String[] BOOKKEEPING_CLASSES = { "org.eclipse.swt.graphics.Device",
			"org.eclipse.swt.graphics.Resource" };

	private final Display display;
	private final Set<Object> baseline = Collections.newSetFromMap(new IdentityHashMap<>());
	private List<Throwable> allocations = new ArrayList<>();
	private NativeResourceMonitor window;

	public ResourceMonitor() {
		DeviceData data = new DeviceData();
		data.tracking = true;
		display = new Display(data);
	}

	public Display getDisplay() {
		return display;
	}

	/** Opens the monitor window on parent; frames of classes starting with a filter are highlighted. */
	public void show(Shell parent, Set<String> filters) {
		if (window != null && !window.getShell().isDisposed()) {
			window.getShell().setActive();
			return;
		}
		window = new NativeResourceMonitor(parent, this, filters);
		window.getShell().open();
	}

	/** Closes the monitor window and stops recording allocations. */
	public void stop() {
		if (window != null && !window.getShell().isDisposed()) {
			window.getShell().dispose();
		}
		if (!display.isDisposed()) {
			display.setTracking(false);
		}
	}

	/** Forgets the recorded snapshot and baseline. */
	public void dispose() {
		baseline.clear();
		allocations = new ArrayList<>();
		window = null;
	}

	/** Takes a new snapshot of the live resources allocated since the baseline. */
	public void refreshSnapshot() {
		DeviceData data = display.getDeviceData();
		List<Throwable> current = new ArrayList<>();
		if (data.objects != null && data.errors != null) {
			for (int i = 0; i < data.objects.length && i < data.errors.length; i++) {
				if (!baseline.contains(data.objects[i]) && data.errors[i] != null) {
					current.add(data.errors[i]);
				}
			}
		}
		allocations = current;
	}

	/** The allocation traces of the last snapshot. */
	public List<Throwable> getAllocations() {
		return allocations;
	}

	/** Makes the resources alive now the baseline: later snapshots leave them out. */
	public void captureBaseline() {
		DeviceData data = display.getDeviceData();
		if (data.objects != null) {
			baseline.addAll(Arrays.asList(data.objects));
		}
		refreshSnapshot();
	}

	public void clearBaselineData() {
		baseline.clear();
		refreshSnapshot();
	}

	/** The resources of the baseline. */
	public List<Object> getBaselineList() {
		return new ArrayList<>(baseline);
	}

	/**
	 * Groups the traces by their allocation stack; only stacks allocated more than once (hot
	 * spots) are returned.
	 */
	public static Map<List<StackTraceElement>, List<Throwable>> groupByStack(List<Throwable> traces) {
		Map<List<StackTraceElement>, List<Throwable>> groups = new LinkedHashMap<>();
		for (Throwable trace : traces) {
			groups.computeIfAbsent(frames(trace), key -> new ArrayList<>()).add(trace);
		}
		groups.values().removeIf(group -> group.size() < 2);
		return groups;
	}

	/**
	 * The call tree of the traces: below the (element-less) root, each path is one trace from the
	 * allocating frame outwards, or from the outermost call inwards when inverted; each node
	 * counts the traces through it.
	 */
	public static AllocationTreeNode buildTree(List<Throwable> traces, boolean inverted) {
		AllocationTreeNode root = new AllocationTreeNode(null);
		for (Throwable trace : traces) {
			List<StackTraceElement> frames = frames(trace);
			if (inverted) {
				Collections.reverse(frames);
			}
			root.count++;
			AllocationTreeNode node = root;
			for (StackTraceElement frame : frames) {
				node = node.child(frame);
				node.count++;
			}
		}
		return root;
	}

	/** The frames of a trace without SWT's bookkeeping frames at its top. */
	private static List<StackTraceElement> frames(Throwable trace) {
		List<StackTraceElement> frames = new ArrayList<>(Arrays.asList(trace.getStackTrace()));
		while (!frames.isEmpty() && isBookkeeping(frames.get(0))) {
			frames.remove(0);
		}
		return frames;
	}

	private static boolean isBookkeeping(StackTraceElement frame) {
		for (String name : BOOKKEEPING_CLASSES) {
			if (frame.getClassName().equals(name)) {
				return true;
			}
		}
		return false;
	}
}

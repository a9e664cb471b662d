package t3.utils.settings;

/**
 * Keeps the weights of sash forms by key, in the window state file.
 */
public class SashWeightStore {
	private final WindowStateStore windowStates;

	SashWeightStore(WindowStateStore windowStates) {
		this.windowStates = windowStates;
	}

	public void putWeights(String key, int[] weights) {
		windowStates.saveWeights(key, weights);
	}

	/**
	 * The stored weights, or null when none are stored.
	 */
	public int[] getWeights(String key) {
		return windowStates.loadWeights(key, null);
	}
}

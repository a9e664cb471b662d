package t3.dataman.ui.wizard;

import java.util.Observable;

/**
 * Lets the controls of a page follow a state that is loaded into the page: notifyObservers always
 * tells every observer.
 */
@SuppressWarnings("deprecation")
public class ObservableState extends Observable {
	@Override
	public void notifyObservers() {
		setChanged();
		super.notifyObservers();
	}
}

package t3.dataman.ui.wizard;

/**
 * What a wizard page sees of its wizard: a page calls refresh when its title or input changed.
 */
public interface WizardHost {
	void refresh();
}

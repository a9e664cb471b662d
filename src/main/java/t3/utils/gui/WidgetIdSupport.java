package t3.utils.gui;

/**
 * A tab that may veto its closing, also when the user did not ask for it.
 */
public interface WidgetIdSupport {

	boolean canClose();

	boolean canClose(boolean userRequested);
}

package t3.utils.query.model;

/**
 * One call of a shell query chain: the method name and its evaluated argument values.
 */
public class MethodCall {
	private final String name;
	private final Object[] arguments;

	public MethodCall(String name, Object[] arguments) {
		this.name = name;
		this.arguments = arguments == null ? new Object[0] : arguments;
	}

	public String getName() {
		return name;
	}

	public Object[] getArguments() {
		return arguments;
	}
}

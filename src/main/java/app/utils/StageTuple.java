package app.utils;

/**
 * Three values kept together, such as the operator, specification and enabled flag of a pipeline
 * stage read from a script.
 */
public class StageTuple {
	public final Object first;
	public final Object second;
	public final Object third;

	public StageTuple(Object first, Object second, Object third) {
		this.first = first;
		this.second = second;
		this.third = third;
	}
}

/*
 * Empty marker interface implemented by DoublePoint; it declares no members.
 */
package t3.utils.widgets;

public interface PointLike {

}

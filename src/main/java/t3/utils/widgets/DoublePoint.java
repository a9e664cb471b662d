/*
 * Mutable point with public double coordinates, tagged with the PointLike marker interface.
 */
package t3.utils.widgets;

class DoublePoint implements PointLike {

	public double x, y;

	public DoublePoint(double x, double y) {
		this.x = x;
		this.y = y;
	}
}

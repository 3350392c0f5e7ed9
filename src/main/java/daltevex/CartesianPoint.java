/*
 * Immutable holder of three double coordinates x, y and z, fixed at construction.
 */
package daltevex;

public class CartesianPoint {

    public final double x;
    public final double y;
    public final double z;

    public CartesianPoint(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}

/*
 * Immutable longitude, latitude and altitude triple, kept exactly as passed to the constructor,
 * whose toString prints all three fields by name.
 */
package daltevex;

public class GeoPoint {

    public final double longitude;
    public final double latitude;
    public final double altura;

    public GeoPoint(double longitude, double latitude, double altura) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.altura = altura;
    }

    @Override
    public String toString() {
        return "GeoPoint{"
                + "longitude=" + longitude
                + ", latitude=" + latitude
                + ", altura=" + altura
                + "}";
    }
}

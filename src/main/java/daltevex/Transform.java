/*
 * Converts between geographic points and planner coordinates with a flat local approximation
 * around a home point: degree differences are turned into distances by fixed factors and divided
 * by map_scale, and toGeoPoint multiplies back and reverses those factors.
 */
package daltevex;

public class Transform {

    public static CartesianPoint toCartesian(GeoPoint geoPoint, GeoPoint home, double map_scale) {
        return new CartesianPoint(calcX(geoPoint.longitude, home.longitude, home.latitude) / map_scale,
                calcY(geoPoint.latitude, home.latitude) / map_scale,
                geoPoint.altura);
    }

    public static GeoPoint toGeoPoint(CartesianPoint cartesianPoint, GeoPoint home, double map_scale) {

        return new GeoPoint(
                calcLongitudeX(home.latitude, home.longitude, cartesianPoint.x * map_scale),
                calcLatitudeY(home.latitude, cartesianPoint.y * map_scale),
                cartesianPoint.z);
    }

    private static double calcY(double latitude, double latitudeBarra) {
        // Inverse of calcLatitudeY, since 90 / 10000000 equals 1 / 111111.111...: a latitude 0.001
        // above home gives 111.11 here, and 111.11 converts back to 0.001.
        return (latitude - latitudeBarra) * 111111.11111111111;
    }

    private static double calcX(double longitude, double longitudeBarra, double latitudeBarra) {
        // The x factor shrinks with the cosine of the home latitude, and calcLongitudeX divides by
        // the same 6400000 cosine product, so each undoes the other.
        return (longitude - longitudeBarra) * (6400000 * (Math.cos(latitudeBarra * Math.PI / 180.0) * 2.0 * Math.PI / 360.0));
    }

    private static double calcLatitudeY(double latitudeBarra, double y) {
        return y * 90.0 / 10000000 + latitudeBarra;
    }

    private static double calcLongitudeX(double latitudeBarra, double longitudeBarra, double x) {
        return x * 360.0 / (6400000 * 2.0 * Math.PI * Math.cos(latitudeBarra * Math.PI / 180.0)) + longitudeBarra;
    }

}

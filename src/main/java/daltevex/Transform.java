package daltevex;

public class Transform {

    /**
     * Treats the area around home as flat: metres east and north of home, divided by map_scale.
     * Altitude passes through unscaled.
     */
    public static CartesianPoint toCartesian(GeoPoint geoPoint, GeoPoint home, double map_scale) {
        return new CartesianPoint(calcX(geoPoint.longitude, home.longitude, home.latitude) / map_scale,
                calcY(geoPoint.latitude, home.latitude) / (map_scale),
                geoPoint.altura);
    }

    public static GeoPoint toGeoPoint(CartesianPoint cartesianPoint, GeoPoint home, double map_scale) {

        return new GeoPoint(
                calcLongitudeX(home.latitude, home.longitude, cartesianPoint.x * map_scale),
                calcLatitudeY(home.latitude, cartesianPoint.y * map_scale),
                cartesianPoint.z);
    }

    private static double calcY(double latitude, double latitudeBarra) {
        // Uses 111111.111 metres per degree of latitude, so 0.001 degrees gives about 111.1 m.
        double resultado = (double) ((latitude - latitudeBarra) * (double) (111111.11111111111));
        return resultado;
    }

    private static double calcX(double longitude, double longitudeBarra, double latitudeBarra) {
        // Metres per degree of longitude shrink with the cosine of home's latitude: about 103,570
        // m at latitude -22.
        double resultado = (double) ((longitude - longitudeBarra) * (double) ((double) (6400000) * (Math.cos((double) (latitudeBarra * Math.PI / 180.0)) * 2.0 * Math.PI / 360.0)));
        return resultado;
    }

    private static double calcLatitudeY(double latitudeBarra, double y) {
        // 90/10,000,000 degrees per metre is the reciprocal of the factor used in calcY.
        double resultado = (double) ((double) (((double) (y) * 90.0 / ((double) (10000000))) + (double) (latitudeBarra)));
        return resultado;
    }

    private static double calcLongitudeX(double latitudeBarra, double longitudeBarra, double x) {
        double resultado = (double) ((double) ((double) (x) * 360.0 / (6400000 * 2.0 * Math.PI * Math.cos(latitudeBarra * Math.PI / 180.0)) + (double) (longitudeBarra)));
        return resultado;
    }

}

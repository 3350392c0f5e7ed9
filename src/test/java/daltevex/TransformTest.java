/*
 * Unit tests for Transform, with home at latitude -22 and scale 10: offsets from home in metres
 * divided by the scale, altitude kept unchanged, and latitude recovered on the way back.
 */
package daltevex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class TransformTest {

    private final GeoPoint home = new GeoPoint(-47.9325, -22.0, 0);

    @Test
    void toCartesianGivesMetresFromHomeDividedByScaleAndKeepsAltitude() {
        CartesianPoint north = Transform.toCartesian(new GeoPoint(-47.9325, -21.999, 15), home, 10);
        assertEquals(0, north.x, 1e-9);
        // 0.001 degree of latitude is about 111.111 m, which gives 11.1111 at scale 10.
        assertEquals(111.111 / 10, north.y, 1e-3);
        assertEquals(15, north.z);

        CartesianPoint east = Transform.toCartesian(new GeoPoint(-46.9325, -22.0, 0), home, 10);
        assertEquals(103570 / 10., east.x, 1);
        assertEquals(0, east.y, 1e-9);
    }

    @Test
    void toGeoPointBringsLatitudeBackAndKeepsAltitude() {
        GeoPoint p = new GeoPoint(-47.9326, -22.0004, 13);
        GeoPoint back = Transform.toGeoPoint(Transform.toCartesian(p, home, 10), home, 10);
        assertEquals(p.latitude, back.latitude, 1e-9);
        assertEquals(13, back.altura, 0);
    }
}

// Stand-in for the AMap search SDK (not served here): one origin's distance.
package com.amap.api.services.route;

public class DistanceItem {
    private final int originId;
    private final float distance;

    DistanceItem(int originId, float distance) {
        this.originId = originId;
        this.distance = distance;
    }

    public int getOriginId() { return originId; }
    /** Meters. */
    public float getDistance() { return distance; }
}

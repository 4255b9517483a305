// Stand-in for the AMap search SDK (not served here): an input tip.
package com.amap.api.services.help;

import com.amap.api.services.core.LatLonPoint;

public class Tip {
    private final String poiID, name, typeCode;
    private final LatLonPoint point;

    Tip(String poiID, String name, String typeCode, LatLonPoint point) {
        this.poiID = poiID;
        this.name = name;
        this.typeCode = typeCode;
        this.point = point;
    }

    public String getPoiID() { return poiID; }
    public String getName() { return name; }
    public String getTypeCode() { return typeCode; }
    public LatLonPoint getPoint() { return point; }
}

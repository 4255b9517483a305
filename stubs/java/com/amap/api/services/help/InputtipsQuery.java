// Stand-in for the AMap search SDK (not served here): an input-tips query.
package com.amap.api.services.help;

import com.amap.api.services.core.LatLonPoint;

public class InputtipsQuery {
    final String keyword, city;
    private boolean cityLimit;
    private LatLonPoint location;

    public InputtipsQuery(String keyword, String city) {
        this.keyword = keyword == null ? "" : keyword;
        this.city = city;
    }

    public boolean getCityLimit() { return cityLimit; }
    public void setCityLimit(boolean cityLimit) { this.cityLimit = cityLimit; }
    public LatLonPoint getLocation() { return location; }
    /**
     * The location is only stored, and Inputtips never reads it here, whereas AMap uses it to
     * favour tips near that point.
     */
    public void setLocation(LatLonPoint location) { this.location = location; }
}

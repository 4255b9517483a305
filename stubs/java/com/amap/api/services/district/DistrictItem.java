// Stand-in for the AMap search SDK (not served here): a district and the districts below it.
package com.amap.api.services.district;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike AMap's DistrictItem, this stub has no districtBoundary(), so no boundary coordinates can
 * be read from a district.
 */
public class DistrictItem {
    private String name, adcode, citycode, level;
    private LatLonPoint center;
    private List<DistrictItem> subDistrict = new ArrayList<>();

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getAdcode() { return adcode; }
    public void setAdcode(String adcode) { this.adcode = adcode; }
    public String getCitycode() { return citycode; }
    public void setCitycode(String citycode) { this.citycode = citycode; }
    public String getLevel() { return level; }
    public void setLevel(String level) { this.level = level; }
    public LatLonPoint getCenter() { return center; }
    public void setCenter(LatLonPoint center) { this.center = center; }
    public List<DistrictItem> getSubDistrict() { return subDistrict; }
    public void setSubDistrict(List<DistrictItem> subDistrict) { this.subDistrict = subDistrict; }
}

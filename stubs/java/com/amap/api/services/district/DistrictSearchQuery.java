// Stand-in for the AMap search SDK (not served here): a district query.
package com.amap.api.services.district;

public class DistrictSearchQuery {
    private String keywords = "";
    private boolean showBoundary;
    private int subDistrict = 1;

    public String getKeywords() { return keywords; }
    public void setKeywords(String keywords) { this.keywords = keywords; }
    public boolean isShowBoundary() { return showBoundary; }
    /**
     * The flag is only stored: no boundary is produced whatever it is set to, whereas AMap adds
     * boundary coordinates to the result when it is true.
     */
    public void setShowBoundary(boolean showBoundary) { this.showBoundary = showBoundary; }
    public int getSubDistrict() { return subDistrict; }
    public void setSubDistrict(int subDistrict) { this.subDistrict = subDistrict; }
}

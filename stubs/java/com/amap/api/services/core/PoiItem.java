// Stand-in for the AMap search SDK (not served here): a place of the stand-in's local list.
package com.amap.api.services.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.services.poisearch.Photo;
import com.amap.api.services.poisearch.PoiItemExtension;

import java.util.ArrayList;
import java.util.List;

public class PoiItem implements Parcelable {
    private final String poiId, title, snippet;
    private final LatLonPoint latLonPoint;
    private String cityName = "";
    String typeCode = "", typeDes = "", provinceName = "", cityCode = "", adName = "", adCode = "", tel = "";
    int distance = -1;
    private final List<Photo> photos = new ArrayList<>();
    private PoiItemExtension poiExtension = new PoiItemExtension("", "");

    public PoiItem(String poiId, LatLonPoint latLonPoint, String title, String snippet) {
        this.poiId = poiId;
        this.latLonPoint = latLonPoint;
        this.title = title;
        this.snippet = snippet;
    }

    public String getPoiId() { return poiId; }
    public LatLonPoint getLatLonPoint() { return latLonPoint; }
    /** Entrance; the local list gives none, so the place itself. */
    public LatLonPoint getEnter() { return latLonPoint; }
    public String getTitle() { return title; }
    public String getSnippet() { return snippet; }
    public String getCityName() { return cityName; }
    public void setCityName(String cityName) { this.cityName = cityName; }
    public String getTypeCode() { return typeCode; }
    public String getTypeDes() { return typeDes; }
    public String getProvinceName() { return provinceName; }
    public String getCityCode() { return cityCode; }
    public String getAdName() { return adName; }
    public String getAdCode() { return adCode; }
    public String getTel() { return tel; }
    /**
     * Always the empty string in this stub, whereas AMap's PoiItem gives the place's website when
     * the search returned one.
     */
    public String getWebsite() { return ""; }
    /** Meters from the search center; -1 when the search had none. */
    public int getDistance() { return distance; }
    public void setDistance(int distance) { this.distance = distance; }
    public List<Photo> getPhotos() { return photos; }
    public PoiItemExtension getPoiExtension() { return poiExtension; }

    @Override
    public boolean equals(Object o) {
        return o instanceof PoiItem && poiId.equals(((PoiItem) o).poiId);
    }

    @Override
    public int hashCode() { return poiId.hashCode(); }

    @Override
    public String toString() { return title; }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel d, int flags) {
        d.writeStringArray(new String[]{poiId, title, snippet, cityName, typeCode, typeDes, provinceName, cityCode,
                adName, adCode, tel, poiExtension.getOpentime(), poiExtension.getmRating()});
        d.writeParcelable(latLonPoint, flags);
        d.writeInt(distance);
        d.writeTypedList(photos);
    }

    public static final Creator<PoiItem> CREATOR = new Creator<PoiItem>() {
        public PoiItem createFromParcel(Parcel in) {
            String[] s = in.createStringArray();
            PoiItem p = new PoiItem(s[0], in.readParcelable(LatLonPoint.class.getClassLoader()), s[1], s[2]);
            p.cityName = s[3];
            p.typeCode = s[4];
            p.typeDes = s[5];
            p.provinceName = s[6];
            p.cityCode = s[7];
            p.adName = s[8];
            p.adCode = s[9];
            p.tel = s[10];
            p.poiExtension = new PoiItemExtension(s[11], s[12]);
            p.distance = in.readInt();
            in.readTypedList(p.photos, Photo.CREATOR);
            return p;
        }

        public PoiItem[] newArray(int size) { return new PoiItem[size]; }
    };
}

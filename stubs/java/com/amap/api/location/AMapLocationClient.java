// Stand-in for the AMap location SDK (not served here): a device. startLocation reports one fix on
// the main thread. The place comes from the system property "amap.location" = "lat,lng" (default
// Tiananmen, Beijing); province, city and district are those of the nearest district in the
// stand-in's list. "amap.location" = "off" reports error 12 (no location permission).
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LocalData;

public class AMapLocationClient {
    private AMapLocationListener listener;
    private boolean started;

    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        started = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (started && listener != null) listener.onLocationChanged(fix());
        });
    }

    public void stopLocation() {
        started = false;
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    static AMapLocation fix() {
        AMapLocation l = new AMapLocation("lbs");
        String s = System.getProperty("amap.location", "39.908692,116.397477");
        if (s.equals("off")) {
            l.errorCode = 12;
            l.errorInfo = "缺少定位权限";
            return l;
        }
        String[] p = s.split(",");
        l.setLatitude(Double.parseDouble(p[0].trim()));
        l.setLongitude(Double.parseDouble(p[1].trim()));
        // province, city, district, cityCode, adCode
        String[] r = LocalData.region(LocalData.nearest(l.getLatitude(), l.getLongitude()));
        l.province = r[0];
        l.city = r[1];
        l.district = r[2];
        l.cityCode = r[3];
        l.adCode = r[4];
        l.address = r[0] + (r[0].equals(r[1]) ? "" : r[1]) + r[2];
        return l;
    }
}

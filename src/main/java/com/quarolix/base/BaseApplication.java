package com.quarolix.base;

import android.app.Application;

import com.alibaba.android.arouter.launcher.ARouter;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.blankj.utilcode.util.Utils;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

/**
 * Base's hold on the app's Application; the app module creates it at start and calls init().
 */
public class BaseApplication {
    public static BaseApplication instance;
    /** Last known location, null until a location has been reported. */
    public static AMapLocation locationArea;
    /** Id of the user in the current video call; null or empty when there is none. */
    public static String inTheCall;

    private final Application application;

    public BaseApplication(Application application) {
        this.application = application;
        instance = this;
    }

    public Application getApplication() {
        return application;
    }

    public void init() {
        Utils.init(application);
        ARouter.init(application);
        // The lists' pull-to-refresh and load-more (and their autoRefresh) need a header and a footer.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator((context, layout) -> new ClassicsHeader(context));
        SmartRefreshLayout.setDefaultRefreshFooterCreator((context, layout) -> new ClassicsFooter(context));
    }

    /** One location fix, reported to listener. */
    public void StartLocation(AMapLocationListener listener) {
        AMapLocationClient client = new AMapLocationClient(application);
        client.setLocationListener(location -> {
            client.stopLocation();
            listener.onLocationChanged(location);
            client.onDestroy();
        });
        client.startLocation();
    }
}

/*
 * Registers the four screens of the app group into a route table that the caller supplies and
 * keeps. loadInto adds one RouteMeta per path, keyed by the mixed-case path, and only adds
 * entries, so routes from other groups can share the same map.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.quarolix.www.com.ui.MainActivity;
import com.quarolix.www.com.ui.SplashActivity;
import com.quarolix.www.com.ui.fragment.BindPhoneActivity;
import com.quarolix.www.com.ui.fragment.RegisterStepInfo;

import java.util.Map;

public class ARouter$$Group$$app implements IRouteGroup {
  /**
   * Uses Map.put, so a second call replaces the same four keys instead of adding duplicates.
   */
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/app/BindPhoneActivity", RouteMeta.build(RouteType.ACTIVITY, BindPhoneActivity.class, "/app/bindphoneactivity", "app", null, -1, Integer.MIN_VALUE));
    atlas.put("/app/MainActivity", RouteMeta.build(RouteType.ACTIVITY, MainActivity.class, "/app/mainactivity", "app", null, -1, Integer.MIN_VALUE));
    atlas.put("/app/RegisterStepInfo", RouteMeta.build(RouteType.ACTIVITY, RegisterStepInfo.class, "/app/registerstepinfo", "app", null, -1, Integer.MIN_VALUE));
    atlas.put("/app/SplashActivity", RouteMeta.build(RouteType.ACTIVITY, SplashActivity.class, "/app/splashactivity", "app", null, -1, Integer.MIN_VALUE));
  }
}

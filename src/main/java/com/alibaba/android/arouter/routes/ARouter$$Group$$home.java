/*
 * Fills a caller-supplied route map with the three activity routes of the home group; each entry
 * pairs a path with a RouteMeta naming the target class and the group "home".
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.quarolix.home.ui.activity.FilterActivity;
import com.quarolix.home.ui.activity.LookPhotoActivity;
import com.quarolix.home.ui.activity.UserDetailActivity;

import java.util.Map;

public class ARouter$$Group$$home implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Every entry passes the same null and numeric arguments after the group name, so only the
    // key, the class and the lower-case path differ from line to line.
    atlas.put("/home/FilterActivity", RouteMeta.build(RouteType.ACTIVITY, FilterActivity.class, "/home/filteractivity", "home", null, -1, Integer.MIN_VALUE));
    atlas.put("/home/LookPhotoActivity", RouteMeta.build(RouteType.ACTIVITY, LookPhotoActivity.class, "/home/lookphotoactivity", "home", null, -1, Integer.MIN_VALUE));
    atlas.put("/home/UserDetailActivity", RouteMeta.build(RouteType.ACTIVITY, UserDetailActivity.class, "/home/userdetailactivity", "home", null, -1, Integer.MIN_VALUE));
  }
}

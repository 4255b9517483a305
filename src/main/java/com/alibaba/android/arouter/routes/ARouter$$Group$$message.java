/*
 * Registers the four activity routes of the message group into a map the caller owns. loadInto
 * only adds entries and never reads or removes any, so it can share one map with the other groups.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.quarolix.message.tim.TimChatActivity;
import com.quarolix.message.ui.activity.CameraActivity;
import com.quarolix.message.ui.activity.MapPickerActivity;
import com.quarolix.message.ui.activity.VisitorsActivity;

import java.util.Map;

public class ARouter$$Group$$message implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // In every entry here the group argument equals the first path segment, "message", as it does
    // in the other group classes.
    atlas.put("/message/CameraActivity", RouteMeta.build(RouteType.ACTIVITY, CameraActivity.class, "/message/cameraactivity", "message", null, -1, Integer.MIN_VALUE));
    atlas.put("/message/MapPickerActivity", RouteMeta.build(RouteType.ACTIVITY, MapPickerActivity.class, "/message/mappickeractivity", "message", null, -1, Integer.MIN_VALUE));
    atlas.put("/message/TimChatActivity", RouteMeta.build(RouteType.ACTIVITY, TimChatActivity.class, "/message/timchatactivity", "message", null, -1, Integer.MIN_VALUE));
    atlas.put("/message/VisitorsActivity", RouteMeta.build(RouteType.ACTIVITY, VisitorsActivity.class, "/message/visitorsactivity", "message", null, -1, Integer.MIN_VALUE));
  }
}

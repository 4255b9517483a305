/*
 * Adds the two activity routes of the find group to a caller-supplied route map, one RouteMeta per
 * path.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.quarolix.find.ui.activity.OtherFindActivity;
import com.quarolix.find.ui.activity.ReleaseFindActivity;

import java.util.Map;

public class ARouter$$Group$$find implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The key keeps the class-name casing while the path stored inside the RouteMeta is lower
    // case, so lookups in this map must match the key exactly.
    atlas.put("/find/OtherFindActivity", RouteMeta.build(RouteType.ACTIVITY, OtherFindActivity.class, "/find/otherfindactivity", "find", null, -1, Integer.MIN_VALUE));
    atlas.put("/find/ReleaseFindActivity", RouteMeta.build(RouteType.ACTIVITY, ReleaseFindActivity.class, "/find/releasefindactivity", "find", null, -1, Integer.MIN_VALUE));
  }
}

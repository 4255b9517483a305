/*
 * Loads the twelve routes of the order group into a caller-supplied map, keyed by path. All but
 * one are activities: CreateOrderThemeDialog is registered with RouteType.FRAGMENT, so code that
 * resolves these routes has to branch on the RouteMeta type rather than assume an activity.
 * Entries are added with Map.put, so a key already in the map is replaced and repeated loads still
 * leave twelve order entries.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.quarolix.order.create.CreateOrderActivity;
import com.quarolix.order.create.CreateOrderAddressActivity;
import com.quarolix.order.create.CreateOrderDetailActivity;
import com.quarolix.order.detail.OrderDetailActivity;
import com.quarolix.order.dialog.CreateOrderThemeDialog;
import com.quarolix.order.list.ChoseQueenActivity;
import com.quarolix.order.list.OrderAutoTimeActivity;
import com.quarolix.order.list.OrderListActivity;
import com.quarolix.order.list.OrderMainListActivity;
import com.quarolix.order.list.OrderRunListActivity;
import com.quarolix.order.report.OrderMoneyActivity;
import com.quarolix.order.report.OrderReportActivity;

import java.util.Map;

/**
 * Holds no state; every call writes the same fixed entries, so one instance can serve any number
 * of loads.
 */
public class ARouter$$Group$$order implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The keys are distinct, so each of the twelve put calls adds its own entry. The order among
    // them only shows if the caller's map keeps insertion order.
    atlas.put("/order/ChoseQueenActivity", RouteMeta.build(RouteType.ACTIVITY, ChoseQueenActivity.class, "/order/chosequeenactivity", "order", null, -1, Integer.MIN_VALUE));
    atlas.put("/order/CreateOrderActivity", RouteMeta.build(RouteType.ACTIVITY, CreateOrderActivity.class, "/order/createorderactivity", "order", null, -1, Integer.MIN_VALUE));
    atlas.put("/order/CreateOrderAddressActivity", RouteMeta.build(RouteType.ACTIVITY, CreateOrderAddressActivity.class, "/order/createorderaddressactivity", "order", null, -1, Integer.MIN_VALUE));
    atlas.put("/order/CreateOrderDetailActivity", RouteMeta.build(RouteType.ACTIVITY, CreateOrderDetailActivity.class, "/order/createorderdetailactivity", "order", null, -1, Integer.MIN_VALUE));
    // Tagged RouteType.FRAGMENT while its siblings are ACTIVITY, so code that opens routes from
    // this group sees a different type for this one path.
    atlas.put("/order/CreateOrderThemeDialog", RouteMeta.build(RouteType.FRAGMENT, CreateOrderThemeDialog.class, "/order/createorderthemedialog", "order", null, -1, Integer.MIN_VALUE));
    atlas.put("/order/OrderAutoTimeActivity", RouteMeta.build(RouteType.ACTIVITY, OrderAutoTimeActivity.class, "/order/orderautotimeactivity", "order", null, -1, Integer.MIN_VALUE));
    atlas.put("/order/OrderDetailActivity", RouteMeta.build(RouteType.ACTIVITY, OrderDetailActivity.class, "/order/orderdetailactivity", "order", null, -1, Integer.MIN_VALUE));
    atlas.put("/order/OrderListActivity", RouteMeta.build(RouteType.ACTIVITY, OrderListActivity.class, "/order/orderlistactivity", "order", null, -1, Integer.MIN_VALUE));
    atlas.put("/order/OrderMainListActivity", RouteMeta.build(RouteType.ACTIVITY, OrderMainListActivity.class, "/order/ordermainlistactivity", "order", null, -1, Integer.MIN_VALUE));
    atlas.put("/order/OrderMoneyActivity", RouteMeta.build(RouteType.ACTIVITY, OrderMoneyActivity.class, "/order/ordermoneyactivity", "order", null, -1, Integer.MIN_VALUE));
    atlas.put("/order/OrderReportActivity", RouteMeta.build(RouteType.ACTIVITY, OrderReportActivity.class, "/order/orderreportactivity", "order", null, -1, Integer.MIN_VALUE));
    atlas.put("/order/OrderRunListActivity", RouteMeta.build(RouteType.ACTIVITY, OrderRunListActivity.class, "/order/orderrunlistactivity", "order", null, -1, Integer.MIN_VALUE));
  }
}

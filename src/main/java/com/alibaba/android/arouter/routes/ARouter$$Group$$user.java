/*
 * Puts the eleven routes of the user group into a caller-supplied map. Each route is keyed by its
 * mixed-case path and points at a RouteMeta holding the lower-case form of that path and the group
 * "user". Ten entries are activities and one, MyEvaDialog, is registered as a fragment, so callers
 * must check the RouteMeta type before opening a route from this group.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.quarolix.user.ui.activity.EditProfileActivity;
import com.quarolix.user.ui.activity.InvitationActivity;
import com.quarolix.user.ui.activity.MyWalletActivity;
import com.quarolix.user.ui.activity.PaySafetyActivity;
import com.quarolix.user.ui.activity.PhotoAlbumActivity;
import com.quarolix.user.ui.activity.ProveActivity;
import com.quarolix.user.ui.activity.ProveGoddessActivity;
import com.quarolix.user.ui.activity.ProveRealActivity;
import com.quarolix.user.ui.activity.SendRedBagActivity;
import com.quarolix.user.ui.activity.WithdrawalActivity;
import com.quarolix.user.ui.dialog.MyEvaDialog;

import java.util.Map;

/**
 * Keeps no fields, so loadInto depends only on its argument and can be called on any non-null map
 * the caller chooses.
 */
public class ARouter$$Group$$user implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Map.put replaces an existing entry under the same key, so loading this group twice still
    // leaves eleven user entries.
    atlas.put("/user/EditProfileActivity", RouteMeta.build(RouteType.ACTIVITY, EditProfileActivity.class, "/user/editprofileactivity", "user", null, -1, Integer.MIN_VALUE));
    atlas.put("/user/InvitationActivity", RouteMeta.build(RouteType.ACTIVITY, InvitationActivity.class, "/user/invitationactivity", "user", null, -1, Integer.MIN_VALUE));
    // The only FRAGMENT route in this group; the dialog class is stored as the target in the same
    // way as the activity classes around it.
    atlas.put("/user/MyEvaDialog", RouteMeta.build(RouteType.FRAGMENT, MyEvaDialog.class, "/user/myevadialog", "user", null, -1, Integer.MIN_VALUE));
    atlas.put("/user/MyWalletActivity", RouteMeta.build(RouteType.ACTIVITY, MyWalletActivity.class, "/user/mywalletactivity", "user", null, -1, Integer.MIN_VALUE));
    atlas.put("/user/PaySafetyActivity", RouteMeta.build(RouteType.ACTIVITY, PaySafetyActivity.class, "/user/paysafetyactivity", "user", null, -1, Integer.MIN_VALUE));
    atlas.put("/user/PhotoAlbumActivity", RouteMeta.build(RouteType.ACTIVITY, PhotoAlbumActivity.class, "/user/photoalbumactivity", "user", null, -1, Integer.MIN_VALUE));
    atlas.put("/user/ProveActivity", RouteMeta.build(RouteType.ACTIVITY, ProveActivity.class, "/user/proveactivity", "user", null, -1, Integer.MIN_VALUE));
    atlas.put("/user/ProveGoddessActivity", RouteMeta.build(RouteType.ACTIVITY, ProveGoddessActivity.class, "/user/provegoddessactivity", "user", null, -1, Integer.MIN_VALUE));
    atlas.put("/user/ProveRealActivity", RouteMeta.build(RouteType.ACTIVITY, ProveRealActivity.class, "/user/proverealactivity", "user", null, -1, Integer.MIN_VALUE));
    atlas.put("/user/SendRedBagActivity", RouteMeta.build(RouteType.ACTIVITY, SendRedBagActivity.class, "/user/sendredbagactivity", "user", null, -1, Integer.MIN_VALUE));
    atlas.put("/user/WithdrawalActivity", RouteMeta.build(RouteType.ACTIVITY, WithdrawalActivity.class, "/user/withdrawalactivity", "user", null, -1, Integer.MIN_VALUE));
  }
}

package com.quarolix.base.skin;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;

/**
 * Skin loader: the default skin answers from the app's own resources; a skin plugin APK
 * (loadSkin) answers with its resources of the same type and name, falling back to the app's.
 */
public class SkinManager {
    private static volatile SkinManager instance;
    /** null while the default skin is in use. */
    private SkinCache skinCache;

    public static SkinManager getInstance() {
        if (instance == null) {
            synchronized (SkinManager.class) {
                if (instance == null) instance = new SkinManager();
            }
        }
        return instance;
    }

    public boolean isDefaultSkin() {
        return skinCache == null;
    }

    /** Loads the skin APK at skinPath (null: back to the default skin) and re-skins open activities. */
    public void loadSkin(String skinPath) {
        skinCache = null;
        if (skinPath != null) {
            try {
                PackageInfo info = Utils.getApp().getPackageManager().getPackageArchiveInfo(skinPath, 0);
                AssetManager assets = AssetManager.class.newInstance();
                AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, skinPath);
                Resources app = Utils.getApp().getResources();
                skinCache = new SkinCache(new Resources(assets, app.getDisplayMetrics(), app.getConfiguration()), info.packageName);
            } catch (Exception ignored) {
            }
        }
        for (Activity a : ActivityUtils.getActivityList()) {
            if (a instanceof SkinBaseActivity && ((SkinBaseActivity) a).openChangeSkin()) {
                ((SkinBaseActivity) a).changeSkin();
            }
        }
    }

    private Resources appRes() {
        return Utils.getApp().getResources();
    }

    /** The skin's id for the app resource id, or 0 when the skin lacks it. */
    private int skinId(int resId) {
        Resources r = appRes();
        return skinCache.getSkinResources().getIdentifier(r.getResourceEntryName(resId),
                r.getResourceTypeName(resId), skinCache.getSkinPackageName());
    }

    public int getColor(int resId) {
        int id = isDefaultSkin() ? 0 : skinId(resId);
        return id == 0 ? ContextCompat.getColor(Utils.getApp(), resId) : skinCache.getSkinResources().getColor(id, null);
    }

    public ColorStateList getColorStateList(int resId) {
        int id = isDefaultSkin() ? 0 : skinId(resId);
        return id == 0 ? ContextCompat.getColorStateList(Utils.getApp(), resId) : skinCache.getSkinResources().getColorStateList(id, null);
    }

    /** A drawable or mipmap resource. */
    public Drawable getDrawableOrMipMap(int resId) {
        int id = isDefaultSkin() ? 0 : skinId(resId);
        return id == 0 ? ContextCompat.getDrawable(Utils.getApp(), resId) : skinCache.getSkinResources().getDrawable(id, null);
    }

    /** A colour resource answers its colour (Integer), any other a Drawable. */
    public Object getBackgroundOrSrc(int resId) {
        if ("color".equals(appRes().getResourceTypeName(resId))) return getColor(resId);
        return getDrawableOrMipMap(resId);
    }

    /** The resource is a string naming a font file in the skin's assets. */
    public Typeface getTypeface(int resId) {
        int id = isDefaultSkin() ? 0 : skinId(resId);
        if (id == 0) return Typeface.DEFAULT;
        try {
            return Typeface.createFromAsset(skinCache.getSkinResources().getAssets(), skinCache.getSkinResources().getString(id));
        } catch (RuntimeException e) {
            return Typeface.DEFAULT;
        }
    }
}

package com.quarolix.base.skin;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.Utils;

/**
 * Skin resources for the skin widgets: only the default skin is in use (nothing loads another),
 * so every resource answers from the app's own resources.
 */
public class SkinManager {
    private static volatile SkinManager instance;

    public static SkinManager getInstance() {
        if (instance == null) {
            synchronized (SkinManager.class) {
                if (instance == null) instance = new SkinManager();
            }
        }
        return instance;
    }

    public boolean isDefaultSkin() {
        return true;
    }

    public int getColor(int resId) {
        return ContextCompat.getColor(Utils.getApp(), resId);
    }

    public ColorStateList getColorStateList(int resId) {
        return ContextCompat.getColorStateList(Utils.getApp(), resId);
    }

    /** A drawable or mipmap resource. */
    public Drawable getDrawableOrMipMap(int resId) {
        return ContextCompat.getDrawable(Utils.getApp(), resId);
    }

    /** A colour resource answers its colour (Integer), any other a Drawable. */
    public Object getBackgroundOrSrc(int resId) {
        if ("color".equals(Utils.getApp().getResources().getResourceTypeName(resId))) return getColor(resId);
        return getDrawableOrMipMap(resId);
    }

    /** The resource names a font of a skin; the default skin has none. */
    public Typeface getTypeface(int resId) {
        return Typeface.DEFAULT;
    }
}

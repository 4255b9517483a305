// Stand-in for SVGAPlayer (not served here): a renderer that draws no animation. With a video
// item, startAnimation "plays" for two seconds and then tells the callback onFinished;
// stopAnimation ends it at once the same way.
package com.opensource.svgaplayer;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import android.widget.ImageView;

import androidx.annotation.Nullable;

public class SVGAImageView extends ImageView {
    private SVGAVideoEntity videoItem;
    private SVGACallback callback;
    private boolean animating;
    private final Runnable finish = this::stopAnimation;

    public SVGAImageView(Context context) {
        super(context);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SVGAImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(@Nullable Canvas canvas) {
        super.onDraw(canvas);
    }

    public SVGAVideoEntity getVideoItem() { return videoItem; }
    public void setVideoItem(SVGAVideoEntity videoItem) { this.videoItem = videoItem; }
    public SVGACallback getCallback() { return callback; }
    public void setCallback(SVGACallback callback) { this.callback = callback; }

    public void startAnimation() {
        if (videoItem == null) return;
        removeCallbacks(finish);
        animating = true;
        postDelayed(finish, 2000);
    }

    public void stopAnimation() {
        removeCallbacks(finish);
        if (!animating) return;
        animating = false;
        if (callback != null) callback.onFinished();
    }
}

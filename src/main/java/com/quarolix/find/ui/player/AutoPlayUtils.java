package com.quarolix.find.ui.player;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cn.jzvd.JZUtils;
import cn.jzvd.Jzvd;

/**
 * Feed autoplay: plays the first fully visible player (on Wi-Fi only) and releases the playing one
 * once it has scrolled mostly out of view.
 */
public class AutoPlayUtils {
    /** Adapter position of the row whose player was last started, -1 for none. */
    private static int playingPosition = -1;

    public static void onScrollPlayVideo(RecyclerView recyclerView, int playerId, int first, int last) {
        if (!JZUtils.isWifiConnected(recyclerView.getContext())) return;
        for (int i = 0; i <= last - first && i < recyclerView.getChildCount(); i++) {
            View player = recyclerView.getChildAt(i).findViewById(playerId);
            if (player instanceof Jzvd && visiblePercent(player) == 1f) {
                Jzvd jzvd = (Jzvd) player;
                if (playingPosition != first + i || jzvd.state != Jzvd.STATE_PLAYING) {
                    if (jzvd.state != Jzvd.STATE_PLAYING) jzvd.startButton.performClick();
                    playingPosition = first + i;
                }
                return;
            }
        }
    }

    public static void onScrollReleaseAllVideos(int first, int last, float percent) {
        if (Jzvd.CURRENT_JZVD == null || playingPosition < 0) return;
        // Only the rows at the edges of the visible range can be leaving the screen.
        if ((playingPosition <= first || playingPosition >= last - 1)
                && visiblePercent(Jzvd.CURRENT_JZVD) < percent) {
            Jzvd.releaseAllVideos();
            playingPosition = -1;
        }
    }

    private static float visiblePercent(View view) {
        Rect rect = new Rect();
        if (view.getHeight() == 0 || !view.getLocalVisibleRect(rect)) return 0f;
        return rect.height() / (float) view.getHeight();
    }
}

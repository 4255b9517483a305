/*
 * Drives video autoplay in a scrolling feed: when scrolling comes to rest it asks AutoPlayUtils to
 * play a video among the visible rows, and while the list moves vertically it asks AutoPlayUtils
 * to release videos for the visible range. Both callbacks act only when the RecyclerView uses a
 * LinearLayoutManager; other layout managers are ignored.
 */
package com.quarolix.find.ui.player;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quarolix.find.R;

public class FeedScrollListener extends RecyclerView.OnScrollListener {
    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // Only the idle state is handled, so dragging and settling pass through without any
        // action.
        switch (newState){
            case RecyclerView.SCROLL_STATE_IDLE:
                if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    final LinearLayoutManager mFeedManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int firstVisibleItem = mFeedManager.findFirstVisibleItemPosition();
                    int lastVisibleItem = mFeedManager.findLastVisibleItemPosition();

                    // The player is looked up by the R.id.videoPlayer view id among the rows from
                    // first to last visible position.
                    AutoPlayUtils.onScrollPlayVideo(recyclerView, R.id.videoPlayer, firstVisibleItem, lastVisibleItem);
                }
                break;
        }
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        // A zero dy skips horizontal-only scroll events, so releasing runs only during vertical
        // movement.
        if (dy != 0 && recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager mFeedManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            int firstVisibleItem = mFeedManager.findFirstVisibleItemPosition();
            int lastVisibleItem = mFeedManager.findLastVisibleItemPosition();

            AutoPlayUtils.onScrollReleaseAllVideos(firstVisibleItem, lastVisibleItem, (float) 0.2);
        }
    }


}

/*
 * Shows a chat message that carries a location element as a fixed-size card with a static map
 * image, a title and an optional subtitle taken from the element's description. The base holder
 * calls getVariableLayout and initVariableViews to bind the card's views, then calls
 * layoutVariableViews for each message. That method also sets the tap and long-press handlers and
 * the sending and failure indicators. Messages whose element is not a location are left untouched.
 */
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMLocationElem;
import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

public class MessageLocationHolder extends MessageContentHolder {

    private ImageView location_picture;
    private TextView location__loc_desc;
    private TextView location__loc_subDesc;
    private View layout_location;

    public MessageLocationHolder(View itemView) {
        super(itemView);
    }

    @Override
    public int getVariableLayout() {
        return R.layout.message_adapter_content_location;
    }

    @Override
    public void initVariableViews() {
        layout_location = rootView.findViewById(R.id.layout_location);
        location_picture = rootView.findViewById(R.id.location_picture);
        location__loc_desc = rootView.findViewById(R.id.location__loc_desc);
        location__loc_subDesc = rootView.findViewById(R.id.location__loc_subDesc);
    }

    @Override
    public void layoutVariableViews(final MessageInfo msg, final int position) {
        TIMElem timElem = msg.getElement();
        if (!(timElem instanceof TIMLocationElem)) {
            return;
        }
        TIMLocationElem location = (TIMLocationElem) timElem;
        // Resizes the card to a fixed dp size and clears the parent frame's padding so the map
        // fills the bubble.
        layout_location.setLayoutParams(getImageParams(layout_location.getLayoutParams()));
        ((FrameLayout) layout_location.getParent()).setPadding(0,0,0,0);
        // The description holds the title and subtitle joined by ",,". For example, "Park,,Main
        // St" splits into two parts. A description with no separator, or with more than one,
        // leaves the subtitle text as it was.
        String[] strings = location.getDesc().split(",,");
        location__loc_desc.setText(strings[0]);
        if(strings.length==2)
            location__loc_subDesc.setText(strings[1]);
        // Longitude comes before latitude in both the map centre and the marker. The map is
        // requested at zoom 17 and 1600*1200 pixels, and Glide loads it into the image view.
        String url = String.format("https://restapi.amap.com/v3/staticmap?location=%s,%s&zoom=17&size=1600*1200&markers=large,0x07c160,:%s,%s&key=YOUR_AMAP_API_KEY"
                ,location.getLongitude(),location.getLatitude(),location.getLongitude(),location.getLatitude());
        Glide.with(location_picture).load(url).into(location_picture);

        msgContentFrame.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onMessageClick(v, position, msg);
            }
        });
        msgContentFrame.setOnLongClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onMessageLongClick(v, position, msg);
            }
            return true;
        });
        // status 2: sent, status 3: send failed
        if (msg.isSelf()) {
            // The spinner shows only for the user's own messages that are neither sent nor failed
            // and not yet read by the peer.
            if (msg.getStatus() == 2 || msg.getStatus() == 3 || msg.isPeerRead()) {
                sendingProgress.setVisibility(View.GONE);
            } else {
                sendingProgress.setVisibility(View.VISIBLE);
            }
        } else {
            sendingProgress.setVisibility(View.GONE);
        }
        if (msg.getStatus() == 3) {
            statusImage.setVisibility(View.VISIBLE);
            // For a failed message this replaces the tap listener set above, so a tap reports a
            // long-click on the content frame.
            msgContentFrame.setOnClickListener(v -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onMessageLongClick(msgContentFrame, position, msg);
                }
            });
        } else {
            statusImage.setVisibility(View.GONE);
        }
    }

    private ViewGroup.LayoutParams getImageParams(ViewGroup.LayoutParams layoutParams) {
        // Converts dp to pixels, rounding to the nearest pixel. At density 2.0, 230 dp gives
        // 460.5, which truncates to 460, and 180 dp gives 360.
        float density = msgContentFrame.getContext().getResources().getDisplayMetrics().density;
        layoutParams.width = (int) (230 * density + 0.5f); //设置图片宽度
        layoutParams.height = (int) (180 * density + 0.5f);
        return layoutParams;
    }
}

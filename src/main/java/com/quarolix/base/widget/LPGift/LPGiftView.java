/*
 * Shows one red-packet announcement. The constructor that takes a RedBagMessage inflates an item
 * layout into this RelativeLayout and fills in the avatar, the nickname and a styled amount line
 * from the message. It then plays a slide-in animation on the item. Tapping the item opens a grab
 * dialog for the message id. The message is stamped with the current time and stored as the view's
 * tag, so whatever holds these views can read it back.
 */
package com.quarolix.base.widget.LPGift;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.blankj.utilcode.util.SpanUtils;
import com.quarolix.base.R;
import com.quarolix.base.bean.message.RedBagMessage;
import com.quarolix.base.glide.GlideUtils;
import com.quarolix.base.ui.dialog.GrabRedBagDialog;

public class LPGiftView extends RelativeLayout {


    /**
     * Static, so all instances share one reference, and each initGift call replaces it with a
     * freshly loaded animation.
     */
    private static TranslateAnimation mGiftLayoutInAnim;
    private RedBagMessage mRedBagMessage;


    public LPGiftView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LPGiftView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * The attribute-based constructors leave mRedBagMessage null and never call initGift, so views
     * built this way stay empty.
     */
    public LPGiftView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public LPGiftView(Context context, RedBagMessage redBagMessage) {
        super(context);
        this.mRedBagMessage = redBagMessage;
        initGift();
    }


    /**
     * 初始化红包视图并播放入场动画
     */
    private void initGift() {
        mGiftLayoutInAnim = (TranslateAnimation) AnimationUtils.loadAnimation(getContext(), R.anim.lp_gift_in);
        inflate(getContext(), R.layout.base_activity_main_redbag_item, this);
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageView mIvHead = findViewById(R.id.iv_head);
        TextView mTvName = findViewById(R.id.name);
        TextView mTvContent = findViewById(R.id.tv_content);
        ConstraintLayout clRoot = findViewById(R.id.clGiftParent);
        GlideUtils.loadHead(mIvHead, mRedBagMessage.getUid(), mRedBagMessage.getHeader_version(), false, true);
        mTvName.setText(mRedBagMessage.getNickname());

        // For an amount of 100 this builds 发了价值100金币的红包, and only the 100金币 segment is yellow,
        // because setForegroundColor styles the span appended just before it.
        SpanUtils.with(mTvContent).append("发了价值")
                .append(mRedBagMessage.getRed_money() + "金币").setForegroundColor(Color.parseColor("#FAE54D"))
                .append("的红包").create();

        // A tap does nothing unless the message has an id and the context is an AppCompatActivity,
        // whose support FragmentManager the dialog needs.
        clRoot.setOnClickListener(v -> {
            // 红包点击事件
            if (mRedBagMessage.getId() != null && getContext() instanceof AppCompatActivity) {
                AppCompatActivity mAppCompatActivity = (AppCompatActivity) getContext();
                GrabRedBagDialog.newInstance(mRedBagMessage.getId()).show(mAppCompatActivity.getSupportFragmentManager());
            }
        });
        // Uses epoch milliseconds, so the tagged message records when this view was built.
        mRedBagMessage.setUpDateTime(System.currentTimeMillis());
        setTag(mRedBagMessage);
        clRoot.setVisibility(View.VISIBLE);

        clRoot.startAnimation(mGiftLayoutInAnim);
        // All three callbacks are empty, so nothing runs at the start, end or repeat of the
        // slide-in.
        mGiftLayoutInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }


}

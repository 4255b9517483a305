/*
 * Preference row whose binding fills custom title and summary text views from the layout and
 * colors the summary by its content. A summary containing 已 is shown in the fixed color #3FBC47,
 * and any other summary uses the skin's text_black2 color.
 */
package com.quarolix.user.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.quarolix.base.skin.SkinManager;
import com.quarolix.user.R;

public class PreferenceWithTip extends Preference {
    public PreferenceWithTip(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public PreferenceWithTip(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PreferenceWithTip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreferenceWithTip(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        ((TextView) holder.findViewById(R.id.tv_title)).setText(getTitle());
        CharSequence s = getSummary();
        TextView tv = (TextView) holder.findViewById(R.id.tv_summary);
        // The color is set again on every bind, since a reused row view may carry another summary;
        // a null summary falls to the skin color.
        if (s != null && s.toString().contains("已")){
            tv.setTextColor(Color.parseColor("#3FBC47"));
        }else {
            tv.setTextColor(SkinManager.getInstance().getColor(R.color.text_black2));
        }
        tv.setText(s);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
    }
}

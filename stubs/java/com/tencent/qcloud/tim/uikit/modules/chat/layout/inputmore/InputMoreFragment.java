// Stand-in for Tencent TUIKit (not served here): the chat input's "more" panel; results of activities it starts go to its callback.
package com.tencent.qcloud.tim.uikit.modules.chat.layout.inputmore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the action units vertically and hands the callback only RESULT_OK activity results,
 * passing the result Intent; other results are dropped.
 */
public class InputMoreFragment extends Fragment {
    private List<InputMoreActionUnit> actions = new ArrayList<>();
    private IUIKitCallBack callback;

    public void setActions(List<InputMoreActionUnit> actions) { this.actions = actions; }

    public void setCallback(IUIKitCallBack callback) { this.callback = callback; }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView rv = new RecyclerView(inflater.getContext());
        rv.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        rv.setAdapter(new ActionsPagerAdapter2(actions));
        return rv;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (callback != null && resultCode == Activity.RESULT_OK) callback.onSuccess(data);
    }
}

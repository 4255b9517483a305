// Stand-in for Tencent TUIKit (not served here, with the app's own additions): the chat input: text box, send button,
// "more" panel of actions, the app's gift/call/social buttons and quota labels. Sent text goes to the MessageSender, else the MessageHandler.
package com.tencent.qcloud.tim.uikit.modules.chat.layout.input;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.inputmore.InputMoreActionUnit;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.inputmore.InputMoreFragment;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;

import java.util.ArrayList;
import java.util.List;

public class InputLayout extends LinearLayout {
    public interface MessageHandler {
        void sendMessage(MessageInfo msg);
    }

    /** The app's hook: every message to send goes through it when set. */
    public interface MessageSender {
        void beforeMessageSend(MessageInfo msg);
    }

    private final List<InputMoreActionUnit> actions = new ArrayList<>();
    private final EditText input;
    private final View moreGroups;
    private MessageHandler messageHandler;
    private MessageSender messageSender;
    private InputMoreFragment inputMoreFragment;
    private Fragment shown;

    public InputLayout(Context context) {
        this(context, null);
    }

    public InputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.tuikit_chat_input, this);
        input = findViewById(R.id.chat_message_input);
        moreGroups = findViewById(R.id.more_groups);
        input.setOnClickListener(v -> moreGroups.setVisibility(GONE));
        findViewById(R.id.more_btn).setOnClickListener(v -> {
            if (moreGroups.getVisibility() == VISIBLE && shown == inputMoreFragment) moreGroups.setVisibility(GONE);
            else showFragment(getInputMoreFragment());
        });
        findViewById(R.id.send_btn).setOnClickListener(v -> {
            String text = input.getText().toString().trim();
            if (text.isEmpty()) return;
            input.setText("");
            MessageInfo info = MessageInfoUtil.buildTextMessage(text);
            if (messageSender != null) messageSender.beforeMessageSend(info);
            else if (messageHandler != null) messageHandler.sendMessage(info);
        });
    }

    private void showFragment(Fragment f) {
        if (f == null) return;
        Context c = getContext();
        while (!(c instanceof FragmentActivity) && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
        if (!(c instanceof FragmentActivity)) return;
        hideKeyboard();
        ((FragmentActivity) c).getSupportFragmentManager().beginTransaction().replace(R.id.more_groups, f).commitAllowingStateLoss();
        shown = f;
        moreGroups.setVisibility(VISIBLE);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        input.clearFocus();
    }

    /** Hides the keyboard and the panel below the input. */
    public void hideSoftInput() {
        hideKeyboard();
        moreGroups.setVisibility(GONE);
    }

    public void showCustomInputFragment(Fragment fragment) { showFragment(fragment); }

    public InputMoreFragment getInputMoreFragment() {
        if (inputMoreFragment == null) {
            inputMoreFragment = new InputMoreFragment();
            // Only the actions added through addAction appear in this stub's panel, unlike
            // TUIKit's input, which also puts its own photo, camera, video and file entries there.
            inputMoreFragment.setActions(actions);
        }
        return inputMoreFragment;
    }

    public void addAction(InputMoreActionUnit unit) { actions.add(unit); }

    /** No built-in photo action exists here. */
    public void disableSendPhotoAction(boolean disable) {
    }

    public MessageHandler getMessageHandler() { return messageHandler; }

    public void setMessageHandler(MessageHandler handler) { messageHandler = handler; }

    public MessageSender getMessageSender() { return messageSender; }

    public void setMessageSender(MessageSender sender) { messageSender = sender; }

    /** Shows the man's button row. */
    public void setLayoutVis() { findViewById(R.id.manButtons).setVisibility(VISIBLE); }

    /** Shows the woman's button row. */
    public void setWomanLayoutVis() { findViewById(R.id.womanButtons).setVisibility(VISIBLE); }

    public TextView getTvChatLimit() { return findViewById(R.id.tvChatLimit); }

    public TextView getTvHint() { return findViewById(R.id.tvHint); }

    public View getBtnGIft() { return findViewById(R.id.btnGIft); }

    public View getBtnCall() { return findViewById(R.id.btnCall); }

    public View getBtnSocial() { return findViewById(R.id.btnSocial); }

    public View getBtnMeet() { return findViewById(R.id.btnMeet); }

    public View getBtnWoSocisl() { return findViewById(R.id.btnWoSocisl); }

    public View getBtnWoMeet() { return findViewById(R.id.btnWoMeet); }

    public View getBtnwoGif() { return findViewById(R.id.btnwoGif); }
}

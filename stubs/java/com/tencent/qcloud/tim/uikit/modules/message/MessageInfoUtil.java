// Stand-in for Tencent TUIKit (not served here): builds MessageInfo (with its TIMMessage) for sending, and reads received TIMMessages.
package com.tencent.qcloud.tim.uikit.modules.message;

import android.net.Uri;

import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMFaceElem;
import com.tencent.imsdk.TIMFileElem;
import com.tencent.imsdk.TIMImageElem;
import com.tencent.imsdk.TIMLocationElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMSoundElem;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.TIMVideoElem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MessageInfoUtil {
    /** The app's chat quota, copied in from its server by the chat screen. */
    public static Integer isSend;
    public static int remainingNum = -1;
    public static long sessionTime;

    private static MessageInfo build(TIMElem elem, int type, Object extra) {
        TIMMessage msg = new TIMMessage();
        msg.addElement(elem);
        MessageInfo info = new MessageInfo();
        info.setTIMMessage(msg);
        info.setElement(elem);
        info.setId(msg.getMsgId());
        info.setMsgType(type);
        info.setExtra(extra);
        info.setSelf(true);
        info.setRead(true);
        info.setFromUser(TIMManager.getInstance().getLoginUser());
        info.setMsgTime(msg.timestamp());
        info.setStatus(MessageInfo.MSG_STATUS_SENDING);
        return info;
    }

    public static MessageInfo buildTextMessage(String text) {
        TIMTextElem e = new TIMTextElem();
        e.setText(text);
        return build(e, MessageInfo.MSG_TYPE_TEXT, text);
    }

    public static MessageInfo buildCustomMessage(String data) {
        return buildCustomMessage(data, "");
    }

    public static MessageInfo buildCustomMessage(String data, String desc) {
        TIMCustomElem e = new TIMCustomElem();
        e.setData(data.getBytes());
        e.setDesc(desc);
        return build(e, MessageInfo.MSG_TYPE_CUSTOM, desc);
    }

    /**
     * This stub ignores compressed and leaves the image width and height at zero, while TUIKit
     * uses compressed to choose whether the original image is sent and reads the image size into
     * the MessageInfo.
     */
    public static MessageInfo buildImageMessage(Uri uri, boolean compressed) {
        TIMImageElem e = new TIMImageElem();
        String path = uri.getScheme() == null || "file".equals(uri.getScheme()) ? uri.getPath() : uri.toString();
        e.setPath(path);
        MessageInfo info = build(e, MessageInfo.MSG_TYPE_IMAGE, "[图片]");
        info.setDataUri(uri);
        info.setDataPath(path);
        return info;
    }

    public static MessageInfo buildVideoMessage(String imgPath, String videoPath, int width, int height, long duration) {
        TIMVideoElem e = new TIMVideoElem();
        e.setSnapshotPath(imgPath);
        e.setVideoPath(videoPath);
        e.setWidth(width);
        e.setHeight(height);
        e.setDuration(duration);
        MessageInfo info = build(e, MessageInfo.MSG_TYPE_VIDEO, "[视频]");
        info.setDataPath(imgPath);
        info.setDataUri(Uri.fromFile(new File(videoPath)));
        info.setImgWidth(width);
        info.setImgHeight(height);
        return info;
    }

    /** One MessageInfo per element of msg. */
    public static List<MessageInfo> TIMMessage2MessageInfo(TIMMessage msg, boolean isGroup) {
        List<MessageInfo> out = new ArrayList<>();
        // A null message gives an empty list in this stub, while TUIKit returns null for a null
        // message (and for a deleted one or one with no elements), so callers written for the real
        // class should still check for null.
        if (msg == null) return out;
        for (int i = 0; i < msg.getElementCount(); i++) {
            TIMElem e = msg.getElement(i);
            MessageInfo info = new MessageInfo();
            info.setTIMMessage(msg);
            info.setElement(e);
            info.setId(msg.getMsgId());
            info.setFromUser(msg.getSender());
            info.setSelf(msg.isSelf());
            info.setRead(msg.isRead());
            info.setPeerRead(msg.isPeerReaded());
            info.setMsgTime(msg.timestamp());
            info.setStatus(msg.isFailed() ? MessageInfo.MSG_STATUS_SEND_FAIL
                    : msg.isSent() ? MessageInfo.MSG_STATUS_SEND_SUCCESS : MessageInfo.MSG_STATUS_SENDING);
            int type = MessageInfo.MSG_TYPE_CUSTOM;
            Object extra = "[自定义消息]";
            if (e instanceof TIMTextElem) {
                type = MessageInfo.MSG_TYPE_TEXT;
                extra = ((TIMTextElem) e).getText();
            } else if (e instanceof TIMFaceElem) {
                type = MessageInfo.MSG_TYPE_CUSTOM_FACE;
                extra = "[自定义表情]";
            } else if (e instanceof TIMImageElem) {
                type = MessageInfo.MSG_TYPE_IMAGE;
                extra = "[图片]";
                info.setDataPath(((TIMImageElem) e).getPath());
            } else if (e instanceof TIMSoundElem) {
                type = MessageInfo.MSG_TYPE_AUDIO;
                extra = "[语音]";
            } else if (e instanceof TIMVideoElem) {
                TIMVideoElem v = (TIMVideoElem) e;
                type = MessageInfo.MSG_TYPE_VIDEO;
                extra = "[视频]";
                info.setDataPath(v.getSnapshotPath());
                info.setDataUri(Uri.fromFile(new File(v.getVideoPath())));
                info.setImgWidth(v.getWidth());
                info.setImgHeight(v.getHeight());
            } else if (e instanceof TIMFileElem) {
                type = MessageInfo.MSG_TYPE_FILE;
                extra = "[文件]";
            } else if (e instanceof TIMLocationElem) {
                type = MessageInfo.MSG_TYPE_LOCATION;
                extra = "[位置]";
            } else if (e instanceof TIMCustomElem) {
                extra = ((TIMCustomElem) e).getDesc();
            }
            info.setMsgType(type);
            info.setExtra(extra);
            out.add(info);
        }
        return out;
    }
}

// Stand-in for Tencent TUIKit (not served here): one element of a TIM message, as the chat list shows it.
package com.tencent.qcloud.tim.uikit.modules.message;

import android.net.Uri;

import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMMessage;

public class MessageInfo {
    public static final int MSG_TYPE_TEXT = 0, MSG_TYPE_IMAGE = 0x20, MSG_TYPE_AUDIO = 0x30, MSG_TYPE_VIDEO = 0x40,
            MSG_TYPE_FILE = 0x50, MSG_TYPE_LOCATION = 0x60, MSG_TYPE_CUSTOM_FACE = 0x70, MSG_TYPE_CUSTOM = 0x80;
    public static final int MSG_STATUS_SENDING = 1, MSG_STATUS_SEND_SUCCESS = 2, MSG_STATUS_SEND_FAIL = 3;

    private String id, fromUser, dataPath;
    private int msgType, status, imgWidth, imgHeight;
    private boolean self, read, peerRead;
    private long msgTime;
    private Object extra;
    private Uri dataUri;
    private TIMElem element;
    private TIMMessage timMessage;

    public String getId() { return id; }

    public void setId(String id) { this.id = id; }

    public String getFromUser() { return fromUser; }

    public void setFromUser(String fromUser) { this.fromUser = fromUser; }

    public int getMsgType() { return msgType; }

    public void setMsgType(int msgType) { this.msgType = msgType; }

    public int getStatus() { return status; }

    public void setStatus(int status) { this.status = status; }

    public boolean isSelf() { return self; }

    public void setSelf(boolean self) { this.self = self; }

    public boolean isRead() { return read; }

    public void setRead(boolean read) { this.read = read; }

    public boolean isPeerRead() { return peerRead; }

    public void setPeerRead(boolean peerRead) { this.peerRead = peerRead; }

    public long getMsgTime() { return msgTime; }

    public void setMsgTime(long msgTime) { this.msgTime = msgTime; }

    public Object getExtra() { return extra; }

    public void setExtra(Object extra) { this.extra = extra; }

    public String getDataPath() { return dataPath; }

    public void setDataPath(String dataPath) { this.dataPath = dataPath; }

    public Uri getDataUri() { return dataUri; }

    public void setDataUri(Uri dataUri) { this.dataUri = dataUri; }

    public int getImgWidth() { return imgWidth; }

    public void setImgWidth(int imgWidth) { this.imgWidth = imgWidth; }

    public int getImgHeight() { return imgHeight; }

    public void setImgHeight(int imgHeight) { this.imgHeight = imgHeight; }

    public TIMElem getElement() { return element; }

    public void setElement(TIMElem element) { this.element = element; }

    public TIMMessage getTIMMessage() { return timMessage; }

    public void setTIMMessage(TIMMessage timMessage) { this.timMessage = timMessage; }
}

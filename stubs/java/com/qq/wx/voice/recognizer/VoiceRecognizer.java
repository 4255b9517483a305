// Stand-in for WeChat voice recognition (not served here): the recognition service can't be had,
// so init and start answer -1 (failure) and no result is ever produced.
package com.qq.wx.voice.recognizer;

import android.content.Context;

public class VoiceRecognizer {
    private static final VoiceRecognizer INSTANCE = new VoiceRecognizer();

    public static VoiceRecognizer shareInstance() {
        return INSTANCE;
    }

    public int init(Context context, String appId) {
        return -1;
    }

    public int start() {
        return -1;
    }

    public void stop() {
    }

    public void destroy() {
    }

    public void setListener(VoiceRecognizerListener listener) {
    }

    public void setOpenLogCat(boolean open) {
    }

    public void setSaveVoice(boolean save) {
    }

    public void setSaveSilk(boolean save) {
    }

    public void setContRes(boolean contRes) {
    }

    public void setContReco(boolean contReco) {
    }

    public void setResultType(int type) {
    }

    public void setTimeout(int millis) {
    }
}

// Stand-in for Tencent TRTC (not served here): a device and renderer. No audio or video is
// captured, sent or shown and no other user ever joins: enterRoom tells the listener onEnterRoom
// and exitRoom tells it onExitRoom (on the main thread); the other calls change nothing.
package com.tencent.trtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TRTCCloud {
    private static TRTCCloud instance;
    private TRTCCloudListener listener;

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (instance == null) instance = new TRTCCloud();
        return instance;
    }

    public static synchronized void destroySharedInstance() {
        instance = null;
    }

    public void setListener(TRTCCloudListener listener) {
        this.listener = listener;
    }

    private void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) r.run();
        });
    }

    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        long start = System.currentTimeMillis();
        post(() -> listener.onEnterRoom(Math.max(1, System.currentTimeMillis() - start)));
    }

    public void exitRoom() {
        post(() -> listener.onExitRoom(0));
    }

    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {}
    public void stopLocalPreview() {}
    public void startLocalAudio() {}
    public void stopLocalAudio() {}
    public void muteLocalVideo(boolean mute) {}
    public void muteLocalAudio(boolean mute) {}
    public void switchCamera() {}
    public void startRemoteView(String userId, TXCloudVideoView view) {}
    public void stopRemoteView(String userId) {}
    public void startRemoteSubStreamView(String userId, TXCloudVideoView view) {}
    public void stopRemoteSubStreamView(String userId) {}
    public void enableAudioVolumeEvaluation(int intervalMs) {}
    public void enableAudioEarMonitoring(boolean enable) {}
    public void enableCustomVideoCapture(boolean enable) {}
    public void sendCustomVideoData(TRTCCloudDef.TRTCVideoFrame frame) {}
    public void setDefaultStreamRecvMode(boolean autoRecvAudio, boolean autoRecvVideo) {}
    public void setBeautyStyle(int style, int beautyLevel, int whitenessLevel, int ruddinessLevel) {}
    public void setBGMVolume(int volume) {}
    public void setMicVolumeOnMixing(int volume) {}
    public void stopBGM() {}
    public void setMixTranscodingConfig(TRTCCloudDef.TRTCTranscodingConfig config) {}

    public int setLocalVideoRenderListener(int pixelFormat, int bufferType, TRTCCloudListener.TRTCVideoRenderListener listener) {
        return 0;
    }

    /** Nobody else is in the room, so the message reaches no one. */
    public boolean sendCustomCmdMsg(int cmdID, byte[] data, boolean reliable, boolean ordered) {
        return true;
    }
}

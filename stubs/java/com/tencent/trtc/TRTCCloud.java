// Stand-in for Tencent TRTC (not served here): a device and renderer. No audio or video is
// captured, sent or shown. enterRoom tells the listener onEnterRoom and exitRoom onExitRoom; while
// this phone is in a room, the other phones' arrival (with their video and audio) and departure
// are called back, and the network quality every 2 s, as the SDK does (all on the main thread).
// The other phones are played by a test or a server push through the methods marked "not in the
// SDK". The other calls change nothing.
package com.tencent.trtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class TRTCCloud {
    private static TRTCCloud instance;
    /** Room id to the other phones (user ids) in it, and to the custom messages this phone sent there. */
    private static final Map<Integer, LinkedHashSet<String>> others = new HashMap<>();
    private static final Map<Integer, List<byte[]>> sent = new HashMap<>();
    private TRTCCloudListener listener;
    private TRTCCloudDef.TRTCParams room;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Runnable quality = new Runnable() {
        @Override
        public void run() {
            if (room == null) return;
            ArrayList<TRTCCloudDef.TRTCQuality> remote = new ArrayList<>();
            for (String userId : users(room.roomId)) remote.add(quality(userId));
            if (listener != null) listener.onNetworkQuality(quality(room.userId), remote);
            main.postDelayed(this, 2000);
        }
    };

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (instance == null) instance = new TRTCCloud();
        return instance;
    }

    public static synchronized void destroySharedInstance() {
        if (instance != null) instance.leave();
        instance = null;
    }

    private static TRTCCloudDef.TRTCQuality quality(String userId) {
        TRTCCloudDef.TRTCQuality q = new TRTCCloudDef.TRTCQuality();
        q.userId = userId;
        q.quality = 1;
        return q;
    }

    private static synchronized List<String> users(int roomId) {
        LinkedHashSet<String> in = others.get(roomId);
        return in == null ? new ArrayList<>() : new ArrayList<>(in);
    }

    /** The shared instance when it is in roomId, else null. */
    private static synchronized TRTCCloud in(int roomId) {
        return instance != null && instance.room != null && instance.room.roomId == roomId ? instance : null;
    }

    /** Not in the SDK: another phone (userId) enters roomId. */
    public static void remoteEnter(int roomId, String userId) {
        synchronized (TRTCCloud.class) {
            others.computeIfAbsent(roomId, k -> new LinkedHashSet<>()).add(userId);
        }
        TRTCCloud cloud = in(roomId);
        if (cloud != null) cloud.arrive(userId);
    }

    /** Not in the SDK: another phone (userId) leaves roomId (reason 0: it left, 1: it dropped out). */
    public static void remoteExit(int roomId, String userId, int reason) {
        synchronized (TRTCCloud.class) {
            if (!users(roomId).contains(userId)) return;
            others.get(roomId).remove(userId);
        }
        TRTCCloud cloud = in(roomId);
        if (cloud != null) cloud.post(() -> cloud.listener.onRemoteUserLeaveRoom(userId, reason));
    }

    /** Not in the SDK: a custom message from another phone (userId) in roomId to this one. */
    public static void remoteCustomCmd(int roomId, String userId, byte[] data) {
        TRTCCloud cloud = in(roomId);
        if (cloud != null) cloud.post(() -> cloud.listener.onRecvCustomCmdMsg(userId, 1, 0, data));
    }

    /** Not in the SDK: the custom messages this phone sent in roomId, oldest first (what the others received). */
    public static synchronized List<byte[]> sentCustomCmds(int roomId) {
        List<byte[]> s = sent.get(roomId);
        return s == null ? new ArrayList<>() : new ArrayList<>(s);
    }

    private void arrive(String userId) {
        post(() -> listener.onRemoteUserEnterRoom(userId));
        post(() -> listener.onUserVideoAvailable(userId, true));
        post(() -> listener.onUserAudioAvailable(userId, true));
    }

    private void leave() {
        room = null;
        main.removeCallbacks(quality);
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
        synchronized (TRTCCloud.class) {
            leave();
            room = params;
        }
        post(() -> listener.onEnterRoom(Math.max(1, System.currentTimeMillis() - start)));
        for (String userId : users(params.roomId)) arrive(userId);
        main.postDelayed(quality, 2000);
    }

    public void exitRoom() {
        synchronized (TRTCCloud.class) {
            leave();
        }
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

    /** Kept for the other phones of the room (sentCustomCmds). */
    public boolean sendCustomCmdMsg(int cmdID, byte[] data, boolean reliable, boolean ordered) {
        synchronized (TRTCCloud.class) {
            if (room == null) return false;
            sent.computeIfAbsent(room.roomId, k -> new ArrayList<>()).add(data);
        }
        return true;
    }
}

// Stand-in for Tencent TRTC (not served here): constants and data classes.
package com.tencent.trtc;

public class TRTCCloudDef {
    public static final int TRTC_APP_SCENE_VIDEOCALL = 0, TRTC_APP_SCENE_LIVE = 1;
    public static final int TRTCRoleAnchor = 20, TRTCRoleAudience = 21;
    public static final int TRTC_VIDEO_PIXEL_FORMAT_RGBA = 5, TRTC_VIDEO_BUFFER_TYPE_BYTE_ARRAY = 2;
    public static final int TRTC_VIDEO_STREAM_TYPE_BIG = 0, TRTC_VIDEO_STREAM_TYPE_SMALL = 1, TRTC_VIDEO_STREAM_TYPE_SUB = 2;

    public static class TRTCParams {
        public int sdkAppId, roomId, role = TRTCRoleAnchor;
        public String userId, userSig, privateMapKey, businessInfo;

        public TRTCParams() {
        }

        public TRTCParams(int sdkAppId, String userId, String userSig, int roomId, String privateMapKey, String businessInfo) {
            this.sdkAppId = sdkAppId;
            this.userId = userId;
            this.userSig = userSig;
            this.roomId = roomId;
            this.privateMapKey = privateMapKey;
            this.businessInfo = businessInfo;
        }
    }

    public static class TRTCVolumeInfo {
        public String userId;
        public int volume;
    }

    public static class TRTCQuality {
        public String userId;
        public int quality;
    }

    public static class TRTCVideoFrame {
        public int pixelFormat, bufferType, width, height, rotation;
        public byte[] data;
        public long timestamp;
    }

    public static class TRTCMixUser {
        public String userId;
        public int streamType, x, y, width, height, zOrder;
    }

    /**
     * Only the canvas size and the mixed users are kept here, while the SDK's transcoding config
     * also carries mode, bitrate, frame rate and audio fields.
     */
    public static class TRTCTranscodingConfig {
        public int videoWidth = 360, videoHeight = 640;
        public java.util.ArrayList<TRTCMixUser> mixUsers = new java.util.ArrayList<>();
    }
}

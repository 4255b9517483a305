/*
 * Chooses how the call screen starts once it knows whether an intro video exists. With a video, it
 * creates a PlayerVideo and attaches a fresh TextureView to localVideoView. Playback starts only
 * when that surface becomes available, and the player is released when the surface is destroyed.
 * Without a video, it loads the outgoing or incoming ringtone into soundPool, loops it once
 * loading finishes, and starts the camera preview. The video branch never starts the camera
 * preview here.
 */
package com.quarolix.trtc

import android.graphics.SurfaceTexture
import android.view.TextureView
import com.quarolix.base.utils.UserUtil

class StartLocalPreviewCallback(private val activity: TRTCVideoRoomActivity) : Function1<Boolean, Unit> {
    // Plays the intro video if there is one, otherwise the ringtone and the camera preview
    override fun invoke(hasVideo: Boolean) {
        activity.hasBeforeVideo=hasVideo
        if(activity.hasBeforeVideo){

            activity.mVodPlayer=PlayerVideo(activity)

            val mVideoView = TextureView(activity)

            activity.localVideoView?.addVideoView(mVideoView)
            activity.localVideoView?.videoView?.surfaceTextureListener = object :TextureView.SurfaceTextureListener{
                override fun onSurfaceTextureAvailable(
                        surface: SurfaceTexture,
                        width: Int,
                        height: Int
                ) {
                    // The player must be bound to the texture view before playBeforeVideo runs,
                    // and this callback is the first point where the surface exists.
                    activity.mVodPlayer?.mediaPlayer?.setVideoTextureView(activity.localVideoView?.videoView)
                    activity.mViewModel!!.playBeforeVideo(activity.mVodPlayer,UserUtil.getBeforeVideo(activity.userSig.obj_uid))
                }

                override fun onSurfaceTextureSizeChanged(
                        surface: SurfaceTexture,
                        width: Int,
                        height: Int
                ) {
                }

                override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                    if (activity.mVodPlayer?.mediaPlayer != null) {
                        activity.mVodPlayer?.mediaPlayer?.stop()
                        activity.mVodPlayer?.mediaPlayer?.release()
                    }
                    // Returning true lets the TextureView release the SurfaceTexture, after the
                    // player has been stopped and released.
                    return true
                }

                override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
                }

            }
        }else{
            if (activity.isCall) {

                // Outgoing calls keep the sample id in slot 0 and incoming calls in slot 2.
                activity.soundPoolIds[0] = activity.soundPool!!.load(
                        activity,
                        R.raw.voip_calling_stay, 100
                )
            } else {
                activity.soundPoolIds[2] =  activity.soundPool!!.load(
                        activity,
                        R.raw.voip_called, 100
                )
            }

            // SoundPool loading is asynchronous, so this listener is set after load is called and
            // still fires. A loop value of -1 repeats the sound until it is stopped, at full
            // volume on both channels.
            activity.soundPool!!.setOnLoadCompleteListener { soundPool, sampleId, status ->
                soundPool!!.play(sampleId, 1f, 1f, 100, -1, 1f);
            }

            activity.startLocalCapturePreview()

        }
    }

}

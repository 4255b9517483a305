/*
 * Opens the media picker from the chat screen once camera and storage permissions are granted,
 * allowing any media type, at most one video and files no larger than the configured size. The
 * picked items come back to the activity as an activity result under request code 188.
 */
package com.quarolix.message.tim

import android.view.View
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.quarolix.base.utils.PermissionHelper
import com.quarolix.base.utils.pictureselector.GlideCacheEngine
import com.quarolix.base.utils.pictureselector.GlideEngine
import com.quarolix.message.R

internal class CameraClickListener(private val activity: TimChatActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        // The whole picker setup runs inside the grant callback, so nothing opens if the
        // permission request does not succeed.
        PermissionHelper.requestCameraAndStorage({
            //相册选择
            PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofAll())// 相册 媒体类型

                .imageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎，必传项

                .isOriginalImageControl(true)//是否显示原图控制按钮，如果设置为true则用户可以自由选择是否使用原图，压缩、裁剪功能将会失效


                .maxVideoSelectNum(1)// 视频最大选择数量
                .queryMaxFileSize(24f)//可选文件的最大大小
                .theme(R.style.picture_WeChat_style)// 主题样式设置 具体参考 values/styles
                .isCompress(true)// 是否压缩

                .cutOutQuality(90)// 裁剪输出质量
                .minimumCompressSize(100)// 小于多少kb的图片不压缩

                .forResult(188)


        })
    }

}

/*
 * Turns a content Uri issued by an androidx FileProvider back into the File it points to.
 * getFPUriToPath scans the providers of installed packages for one whose authority equals the
 * Uri's and whose class is FileProvider itself. It then calls FileProvider's private path strategy
 * through reflection to map the Uri. Any lookup or reflection failure yields null.
 */
package com.quarolix.base.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File

object FileUtil {



    // FileProvider 所创建file的所在路径
    fun getFPUriToPath(context: Context?, uri: Uri?): File? {
        try {
            // A null context leaves packageManager null, so the method falls through to return
            // null.
            val packageManager = context?.packageManager
            // GET_PROVIDERS：同时取回各应用声明的 provider 信息
            val packageInfos = packageManager?.getInstalledPackages(PackageManager.GET_PROVIDERS)
            if (packageInfos != null) {
                val providerName = FileProvider::class.java.name
                for (info in packageInfos) {
                    val providers = info.providers
                    if (providers != null) {
                        for (provider in providers) {
                            // 将provider的authority和uri的authority对比，如果类名也相同，则是我们正在寻找的provider
                            if (uri?.authority == provider.authority) {
                                // The class name must match FileProvider's exactly, ignoring case,
                                // so a provider declared with a subclass is skipped.
                                if (provider.name.equals(providerName, ignoreCase = true)) {
                                    try {
                                        // getPathStrategy is private and static, so it is made
                                        // accessible and invoked with a null receiver.
                                        @SuppressLint("DiscouragedPrivateApi") val getPathStrategy =
                                            FileProvider::class.java.getDeclaredMethod(
                                                "getPathStrategy", Context::class.java,
                                                String::class.java
                                            )
                                        getPathStrategy.isAccessible = true
                                        val invokeStrategy =
                                            getPathStrategy.invoke(null, context, uri?.authority)
                                        if (invokeStrategy != null) {
                                            // PathStrategy is nested inside FileProvider, so its
                                            // binary name joins the two with $.
                                            val getFileForUri = Class.forName(
                                                FileProvider::class.java.name + "\$PathStrategy"
                                            ).getDeclaredMethod(
                                                "getFileForUri",
                                                Uri::class.java
                                            )
                                            getFileForUri.isAccessible = true
                                            val invokeFile =
                                                getFileForUri.invoke(invokeStrategy, uri)
                                            if (invokeFile is File) {
                                                return invokeFile
                                            }
                                        }
                                    } catch (e: Exception) {
                                        // A failure for one provider is printed, and the scan goes
                                        // on with the remaining providers.
                                        e.printStackTrace()
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Reached when no matching provider produced a File.
        return null
    }

}

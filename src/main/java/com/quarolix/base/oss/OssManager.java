/*
 * Lazily builds one shared OSSClient and hands out OssService objects bound to the bucket for the
 * current build type.
 */
package com.quarolix.base.oss;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.quarolix.base.BaseApplication;
import com.quarolix.base.ui.dialog.UploadProgressDialog;
import com.quarolix.base.utils.XUtils;

public class OssManager {

    /**
     * volatile so that a client published by one thread is seen fully built by others in the
     * double-checked getter.
     */
    private volatile static OSSClient ossClient = null;

    private OssManager() {
        // 禁止实例化
    }

    /**
     * The first null check skips the lock once a client exists; the second, inside the lock, stops
     * two racing threads from both building a client.
     */
    public static OSSClient getOssClient() {
        if (ossClient == null) {
            synchronized (OssManager.class) {
                if (ossClient == null) {
                    ossClient = initOSS();
                }
            }
        }
        return ossClient;
    }

    /**
     * Public, so calling it directly builds a new client that is not cached in ossClient.
     */
    public static OSSClient initOSS() {
        // token过期后会自动刷新
        OSSCredentialProvider credentialProvider = new OSSAuthCredentialsProvider(XUtils.getBaseUrl() + Config.STS_SERVER_URL);

        ClientConfiguration conf = new ClientConfiguration();
        // Timeouts are in milliseconds: 15*1000 gives 15 seconds.
        conf.setConnectionTimeout(15*1000);
        conf.setSocketTimeout(15*1000);
        conf.setMaxConcurrentRequest(5);
        conf.setMaxErrorRetry(2);
        // The SDK sends this Host header to an IP endpoint (the setting "quarolix.server", see Config).
        conf.setIpWithHeader(android.net.Uri.parse(Config.OSS_ENDPOINT).getHost());

        OSSClient client = new OSSClient(BaseApplication.instance.getApplication(), Config.OSS_ENDPOINT, credentialProvider, conf);
        OSSLog.enableLog();
        return client;
    }

    public static OssService getOssService(UploadProgressDialog progressDialog){
        // Debug builds map to 1 and release builds to 0, indexing BUCKET_NAME.
        int isDebug = XUtils.isAppDebug() ? 1 : 0;
        return new OssService(getOssClient(), Config.BUCKET_NAME[isDebug],progressDialog);
    }

    public static OssService getOssService(){
        int isDebug = XUtils.isAppDebug() ? 1 : 0;
        return new OssService(getOssClient(), Config.BUCKET_NAME[isDebug]);
    }
}

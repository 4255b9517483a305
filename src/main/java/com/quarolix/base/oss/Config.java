/*
 * Holds server, bucket and OSS URLs; the static block overrides them when the system property
 * quarolix.server is set.
 */
package com.quarolix.base.oss;

public class Config {

	/**
	 * Read by OssManager as the OSS endpoint and as the source of its Host header.
	 */
	static final String OSS_ENDPOINT = System.getProperty("quarolix.server", "https://oss-accelerate.aliyuncs.com");
	public static final String SERVER_URL_V2  = "http://192.168.0.10:8000";

	// OSS_BUCKET_NAME
	public static String[] BUCKET_NAME = {"example-bucket","example-bucket"};

	public static String[] OSS_SERVER_URL = {"https://example-bucket.oss.example/","https://example-bucket.oss.example/"};

	public static String DEBUG_SERVER_URL = "https://api.example";
	//sts签名服务路径
	static final String STS_SERVER_URL = "/v1/member/ststoken";
	public static String SERVER_URL = "https://api.example";
	public static String HTML_URL = "https://api.example";

	// The setting "quarolix.server" (see HttpManager) puts these servers, the OSS store included, on that host.
	static {
		String server = System.getProperty("quarolix.server");
		if (server != null) {
			SERVER_URL = DEBUG_SERVER_URL = HTML_URL = server;
			OSS_SERVER_URL = new String[]{server + "/", server + "/"};
		}
	}

}

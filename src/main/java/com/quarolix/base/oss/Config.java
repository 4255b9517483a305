package com.quarolix.base.oss;

public class Config {

	static final String OSS_ENDPOINT = "https://oss-accelerate.aliyuncs.com";
	public static final String SERVER_URL_V2  = "http://192.168.0.10:8000";

	// OSS_BUCKET_NAME
	public static String[] BUCKET_NAME = {"example-bucket","example-bucket"};

	public static String[] OSS_SERVER_URL = {"https://example-bucket.oss.example/","https://example-bucket.oss.example/"};

	public static String DEBUG_SERVER_URL = "https://api.example";
	//sts签名服务路径
	static final String STS_SERVER_URL = "/v1/member/ststoken";
	public static String SERVER_URL = "https://api.example";
	public static String HTML_URL = "https://api.example";

}

/*
 * Build metadata for the app kept as static final constants, such as the debug flag, version,
 * environment and channel, read without creating an instance.
 */
package com.belraren.xcy;

/**
 * des: app配置文件.
 *
 */
public final class AppConfig {

    //是否是调试包
    public static final boolean isDebug = false;
    /**
     * app包名
     */
    public static final String packageName = "com.belraren.xcy";
    //构建类型
    public static final String buildType = "release";
    public static final String flavorSuffix = "";
    //版本号
    public static final int versionCode = 111;
    //版本名
    public static final String versionName = "1.1.1";
    /**
     * Environment label for this build, set to production alongside the release build type.
     */
    public static final String environment = "prod";
    //完整版本号
    public static final String fullVersion = "1.1.1(2021-07-16 10:40:12)";
    // 业务标识
    public static final String productCode = "xcy_as";
    //渠道名
    public static final String channelName = "murmurcn";

}

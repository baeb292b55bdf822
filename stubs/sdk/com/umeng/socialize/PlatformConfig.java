// Stand-in for the Umeng share SDK's PlatformConfig: keeps the WeChat app id/secret and the file
// provider authority; WeChat shares need the app id set.
package com.umeng.socialize;

public class PlatformConfig {

    private static volatile String weixinId;
    private static volatile String weixinSecret;
    private static volatile String wxFileProvider;

    private PlatformConfig() {
    }

    public static void setWeixin(String id, String secret) {
        weixinId = id;
        weixinSecret = secret;
    }

    public static void setWXFileProvider(String authority) {
        wxFileProvider = authority;
    }

    public static String getWeixinId() {
        return weixinId;
    }

    public static String getWeixinSecret() {
        return weixinSecret;
    }

    public static String getWXFileProvider() {
        return wxFileProvider;
    }
}

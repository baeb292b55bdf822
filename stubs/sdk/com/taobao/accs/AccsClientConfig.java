// Stand-in for Taobao ACCS's AccsClientConfig: the app key, secret and tag of one ACCS connection
// config, built with its Builder (build() refuses a config without app key or tag).
package com.taobao.accs;

import android.text.TextUtils;

public class AccsClientConfig {

    private final String appKey;
    private final String appSecret;
    private final String tag;

    private AccsClientConfig(Builder builder) {
        appKey = builder.appKey;
        appSecret = builder.appSecret;
        tag = builder.tag;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getTag() {
        return tag;
    }

    public static class Builder {
        private String appKey;
        private String appSecret;
        private String tag;

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setAppSecret(String appSecret) {
            this.appSecret = appSecret;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public AccsClientConfig build() {
            if (TextUtils.isEmpty(appKey)) {
                throw new IllegalStateException("ACCS config needs an app key");
            }
            if (TextUtils.isEmpty(tag)) {
                throw new IllegalStateException("ACCS config needs a tag");
            }
            return new AccsClientConfig(this);
        }
    }
}

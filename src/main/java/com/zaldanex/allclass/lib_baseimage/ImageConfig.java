/*
 * Immutable settings passed to the image loader's init, holding only a cache name, built through
 * the nested Builder; a cache name never set stays null.
 */
package com.zaldanex.allclass.lib_baseimage;

public class ImageConfig {
    private String cacheName;

    public ImageConfig(Builder builder) {
        this.cacheName = builder.cacheName;
    }

    public String getCacheName() {
        return cacheName;
    }

    public final static class Builder {
        private String cacheName;

        public Builder setCacheName(String cacheName) {
            this.cacheName = cacheName;
            return this;
        }

        public ImageConfig build() {
            return new ImageConfig(this);
        }
    }
}

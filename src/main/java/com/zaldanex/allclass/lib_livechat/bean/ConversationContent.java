package com.zaldanex.allclass.lib_livechat.bean;

/**
 * The structured body of a message whose content is a JSON object: text, image, title and link
 * (image-text-link and image messages).
 */
public class ConversationContent {
    private String content;
    private String imgurl;
    private String title;
    private String liveurl;
    private long ts;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLiveurl() {
        return liveurl;
    }

    public void setLiveurl(String liveurl) {
        this.liveurl = liveurl;
    }

    public long getTs() {
        return ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }
}

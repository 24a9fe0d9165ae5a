package com.quaravik.app.util;

import com.umeng.socialize.media.UMImage;

/**
 * 分享内容: title, text, target URL and image of one share. Each part left null is not shared.
 */
public class ShareContent {
    private String title;
    private String shareText;
    private String shareUrl;
    private UMImage image;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getShareText() {
        return shareText;
    }

    public void setShareText(String shareText) {
        this.shareText = shareText;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public UMImage getImage() {
        return image;
    }
}

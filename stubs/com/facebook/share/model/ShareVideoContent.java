/*
 * Stand-in for the Facebook SDK's ShareVideoContent: the video of one share.
 */
package com.facebook.share.model;

import android.os.Bundle;

public class ShareVideoContent extends ShareContent {
    private final ShareVideo video;

    private ShareVideoContent(ShareVideo video) {
        this.video = video;
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("video", video == null ? null : video.localUrl);
        return bundle;
    }

    /**
     * Only the video; the SDK builder also takes title, description, preview photo.
     */
    public static class Builder {
        private ShareVideo video;

        public Builder setVideo(ShareVideo video) {
            this.video = video;
            return this;
        }

        public ShareVideoContent build() {
            return new ShareVideoContent(video);
        }
    }
}

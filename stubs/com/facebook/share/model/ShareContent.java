/*
 * Stand-in for the Facebook SDK's ShareContent: the base of the link, photo and video contents;
 * toBundle gives what the share screen is shown.
 */
package com.facebook.share.model;

import android.os.Bundle;

public abstract class ShareContent {
    public abstract Bundle toBundle();
}

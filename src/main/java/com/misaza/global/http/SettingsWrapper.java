/*
 * Forwards each setter to a private HttpSettings made by create(), so a new wrapper starts
 * disabled and persistent, with no tag.
 */
package com.misaza.global.http;

import java.util.HashMap;

public class SettingsWrapper {
    private HttpSettings settings;

    public SettingsWrapper() {
        this.settings = HttpSettings.create();
        new HashMap<String, String>();
    }

    public void setEnabled(boolean enabled) {
        this.settings.setEnabled(enabled);
    }

    public void setPersistent(boolean persistent) {
        this.settings.setPersistent(persistent);
    }

    public void setRetryEnabled(boolean retryEnabled) {
        this.settings.setRetryEnabled(retryEnabled);
    }

    public void setTag(String tag) {
        this.settings.setTag(tag);
    }
}

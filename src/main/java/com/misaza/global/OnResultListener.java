/*
 * Callback with one method that gets each SDK result packed into an Intent.
 */
package com.misaza.global;

import android.content.Intent;

/**
 * Receives the SDK's results: "state" (0 success, others as each call documents), "msg", and the
 * call's own extras.
 */
public interface OnResultListener {
    void onResult(Intent data);
}

/*
 * Callback with one method that takes a Boolean for the dialog's visibility.
 */
package com.misaza.global.listener;

/**
 * Told true when the login dialog shows and false when it goes.
 */
public interface LoginDlgShowListener {
    void onResult(Boolean show);
}

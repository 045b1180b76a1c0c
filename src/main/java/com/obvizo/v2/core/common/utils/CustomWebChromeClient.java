/*
 * Writes each page console message, with its source and line, to the app's log; errors are logged
 * at error level and all other levels at debug.
 */
package com.obvizo.v2.core.common.utils;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

/**
 * The app's WebChromeClient: the pages' console messages go to the app's log.
 */
public class CustomWebChromeClient extends WebChromeClient {

    private static final String TAG = "WebConsole";

    public CustomWebChromeClient() {
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        String message = consoleMessage.message() + " (" + consoleMessage.sourceId() + ":" + consoleMessage.lineNumber() + ")";
        if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
            GBLog.e(TAG, message);
        } else {
            GBLog.d(TAG, message);
        }
        // Returning true marks the message as handled by this client.
        return true;
    }
}

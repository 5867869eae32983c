/*
 * Implements MessageLogger by writing to logcat. Info messages are logged at error level and debug
 * messages at warning level, so logcat filters show them under those priorities.
 */
package com.albedor.android.wemlin.tickets.ui.service.tracking;

import android.util.Log;

import com.albedor.android.wemlin.tickets.model.MessageLogger;

/**
 * Our logger implementation that logs to logcat.
 */
public final class LogcatLogger implements MessageLogger {

    @Override
    public final void logError(String tag, String message, Exception ex) {
        Log.e(tag, message, ex);
    }

    @Override
    public final void logInfo(String tag, String message) {
        Log.e(tag, message);
    }

    @Override
    public final void logDebug(String tag, String message) {
        Log.w(tag, message);
    }

}

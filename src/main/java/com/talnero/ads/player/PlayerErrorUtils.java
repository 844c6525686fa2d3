package com.talnero.ads.player;

import com.google.android.exoplayer2.h_2;
import com.google.android.exoplayer2.j.w;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/** Reads a player error: whether a restart may cure it, and the reason the views show. */
public final class PlayerErrorUtils {
    private PlayerErrorUtils() {
    }

    /** A source that timed out may play after a new prepare. */
    public static boolean isRecoverable(h_2 error) {
        return error != null && error.a == h_2.TYPE_SOURCE && (error.getCause() instanceof SocketTimeoutException
                || error.getCause() instanceof w.c_2 && error.getCause().getCause() instanceof SocketTimeoutException);
    }

    /** "error_network", "error_io" or "error_open_failed"; null when the error says nothing more. */
    public static String getDetailMessage(h_2 error) {
        if (error == null) {
            return null;
        }
        Throwable cause = error.getCause();
        if (error.a == h_2.TYPE_RENDERER) {
            return "error_open_failed";
        }
        if (cause instanceof w.c_2 || cause instanceof UnknownHostException || cause instanceof SocketException) {
            return "error_network";
        }
        return cause instanceof IOException ? "error_io" : null;
    }

    public static String getCauseMessage(h_2 error) {
        return error == null || error.getCause() == null ? null : error.getCause().getMessage();
    }
}

/*
 * Holds the VAST tracking event names as string constants, plus a media URL and a click URL per
 * instance as public mutable fields. The nested TrackingEvent annotation has no members.
 */
package com.talnero.ads.video;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class TrackingEvents {

    public static final String EVENT_CREATIVE_VIEW = "creativeView";
    public static final String EVENT_START = "start";
    public static final String EVENT_FIRST_QUARTILE = "firstQuartile";
    public static final String EVENT_MIDPOINT = "midpoint";
    public static final String EVENT_THIRD_QUARTILE = "thirdQuartile";
    public static final String EVENT_COMPLETE = "complete";
    public static final String EVENT_MUTE = "mute";
    public static final String EVENT_UNMUTE = "unmute";
    public static final String EVENT_PAUSE = "pause";
    public static final String EVENT_REWIND = "rewind";
    public static final String EVENT_RESUME = "resume";
    public static final String EVENT_FULLSCREEN = "fullscreen";
    public static final String EVENT_EXIT_FULLSCREEN = "exitFullscreen";
    public static final String EVENT_EXPAND = "expand";
    public static final String EVENT_COLLAPSE = "collapse";
    public static final String EVENT_ACCEPT_INVITATION = "acceptInvitation";
    public static final String EVENT_CLOSE = "close";
    public static final String EVENT_SKIP = "skip";
    public static final String EVENT_CLOSE_LINEAR = "closeLinear";
    public static final String EVENT_ERROR = "error";
    public static final String EVENT_PROGRESS = "progress";

    /**
     * Instance fields start as null and are set directly by whoever fills the object. The static
     * constants are shared and unaffected by them.
     */
    public String mediaUrl;

    public String clickUrl;

    /**
     * With SOURCE retention the annotation is absent at run time and cannot be found by
     * reflection. It marks values only for readers and source-level tools.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TrackingEvent {
    }

}

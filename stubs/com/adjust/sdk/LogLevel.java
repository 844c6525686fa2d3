package com.adjust.sdk;

/** Stand-in for the Adjust SDK's log levels (see Adjust). */
public enum LogLevel {
    VERBOSE, ERROR
}

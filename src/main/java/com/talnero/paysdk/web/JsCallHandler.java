/*
 * Declares the callback that resolves one bridged page request into a string reply.
 */
package com.talnero.paysdk.web;

public interface JsCallHandler {
    String resolveRequest(BridgeHost bridgeHost, String action, String callbackId, String params);
}

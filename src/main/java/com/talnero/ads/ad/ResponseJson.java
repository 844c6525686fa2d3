/*
 * Builds small JSON replies holding a "responseCode", plus the exception's toString under
 * "exception" for errors. A JSONException from put is ignored, so the object built so far is
 * returned.
 */
package com.talnero.ads.ad;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseJson {
    public static JSONObject buildResponse(String code) {
        JSONObject response = new JSONObject();
        try {
            response.put("responseCode", code);
        } catch (JSONException e) {
             // ignore
        }
        return response;
    }

    public static JSONObject buildErrorResponse(String code, Exception e) {
        JSONObject response = new JSONObject();
        try {
            response.put("responseCode", code);
            response.put("exception", e.toString());
        } catch (JSONException ex) {
            // ignore
         }
        return response;
    }
}

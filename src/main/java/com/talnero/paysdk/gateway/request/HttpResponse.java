/*
 * Pairs an HTTP status code, set at construction, with an optional JSON body set later; toString
 * prints both for logging.
 */
package com.talnero.paysdk.gateway.request;

import org.json.JSONObject;

public class HttpResponse
{
    private int httpStatus;
    private JSONObject body;

    public HttpResponse(int httpStatus)
    {
        this.httpStatus = httpStatus;
    }

    public JSONObject getBody()
    {
        return body;
    }

    @Override
    public String toString()
    {
        return "httpStatus=" + httpStatus + ", data=" + body;
    }

    public void setBody(JSONObject body)
    {
        this.body = body;
    }
}

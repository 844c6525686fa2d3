/*
 * Applies the page's status bar colours and reports the outcome. It parses colors and the optional
 * orientation from the request, then either sets one solid colour or builds a GradientDrawable
 * from several, using the orientation table held by SetStatusColorAction. It replies {"code": 0}
 * when colours were applied and {"code": 1} for an empty list.
 */
package com.talnero.paysdk.web;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

class SetStatusColorTask implements Runnable {
    final SetStatusColorAction action;
    final String params;
    final BridgeHost host;
    final String callbackId;

    SetStatusColorTask(SetStatusColorAction action, String params, BridgeHost host, String callbackId) {
        this.action = action;
        this.params = params;
        this.host = host;
        this.callbackId = callbackId;
    }

    @Override
    public void run() {
        try {
            JSONObject result = new JSONObject();
            JSONObject jsonParams = new JSONObject(params);
            JSONArray colors = jsonParams.getJSONArray("colors");
            // An empty colors array sets nothing and answers code 1.
            if (null == colors || colors.length() <= 0) {
                result.put("code", 1);
            } else {
                // One colour sets a solid status colour; two or more become a gradient background
                // instead.
                if (colors.length() == 1) {
                    String backgroundColor = colors.getString(0);
                    host.setStatusColor(Color.parseColor(backgroundColor));
                } else {
                    int[] backgroundColors = new int[colors.length()];
                    for (int i = 0; i < colors.length(); i++) {
                        // Color.parseColor accepts forms such as "#RRGGBB" and "#AARRGGBB" and
                        // throws IllegalArgumentException otherwise. The catch below then prints
                        // it, and no callback is sent.
                        backgroundColors[i] = Color.parseColor(colors.getString(i));
                    }
                    String orientationName = jsonParams.optString("orientation");
                    // Default when orientation is empty or not in the table; for example,
                    // "DIAGONAL" gives LEFT_RIGHT.
                    GradientDrawable.Orientation backgroundOrientation = GradientDrawable.Orientation.LEFT_RIGHT;
                    if (!TextUtils.isEmpty(orientationName) && action.orientations.containsKey(orientationName)) {
                        backgroundOrientation = action.orientations.get(orientationName);
                    }
                    GradientDrawable bg = new GradientDrawable(backgroundOrientation, backgroundColors);
                    host.setBackground(bg);
                }
                result.put("code", 0);
            }
            host.runJsCallback(callbackId, result.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

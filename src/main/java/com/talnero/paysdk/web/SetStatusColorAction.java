/*
 * Handles setStatusColor by handing the work to a SetStatusColorTask through ThreadUtils.execute
 * and returning "" at once; the page hears the outcome through the task's callback. It also owns
 * the name-to-orientation table the task looks up.
 */
package com.talnero.paysdk.web;

import android.graphics.drawable.GradientDrawable;

import com.talnero.paysdk.utils.ThreadUtils;

import java.util.HashMap;
import java.util.Map;

class SetStatusColorAction implements JsCallHandler {
    final JsBridge bridge;
    final Map<String, GradientDrawable.Orientation> orientations;

    SetStatusColorAction(JsBridge bridge) {
        this.bridge = bridge;
        // Keys match the GradientDrawable.Orientation constant names, for example "TL_BR". Any
        // other name makes the task fall back to LEFT_RIGHT.
        orientations = new HashMap<String, GradientDrawable.Orientation>();
        orientations.put("TOP_BOTTOM", GradientDrawable.Orientation.TOP_BOTTOM);
        orientations.put("TR_BL", GradientDrawable.Orientation.TR_BL);
        orientations.put("RIGHT_LEFT", GradientDrawable.Orientation.RIGHT_LEFT);
        orientations.put("BR_TL", GradientDrawable.Orientation.BR_TL);
        orientations.put("BOTTOM_TOP", GradientDrawable.Orientation.BOTTOM_TOP);
        orientations.put("BL_TR", GradientDrawable.Orientation.BL_TR);
        orientations.put("LEFT_RIGHT", GradientDrawable.Orientation.LEFT_RIGHT);
        orientations.put("TL_BR", GradientDrawable.Orientation.TL_BR);
    }

    @Override
    public String resolveRequest(final BridgeHost host, String action,
                                 final String callbackId, final String params) {
        ThreadUtils.execute(new SetStatusColorTask(this, params, host, callbackId));
        return "";
    }
}

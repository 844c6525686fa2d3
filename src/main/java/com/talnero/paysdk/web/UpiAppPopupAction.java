/*
 * Handles showUPIAppListPopWindow by running an UpiAppListTask through ThreadUtils.execute and
 * returning null at once; the page hears back later through its callback. It also holds the latest
 * callback id for the popup callbacks, and it builds the selector icons used in the list.
 */
package com.talnero.paysdk.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;

import com.talnero.paysdk.utils.BitmapUtils;
import com.talnero.paysdk.utils.ThreadUtils;

class UpiAppPopupAction implements JsCallHandler {
    String callbackId;
    final JsBridge bridge;

     UpiAppPopupAction(JsBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public String resolveRequest(final BridgeHost host, String action,
                                 final String callbackId, final String params) {
        UpiAppListTask upiAppListTask = new UpiAppListTask(this, callbackId, params, host);
        ThreadUtils.execute(upiAppListTask);
        return null;
    }

    final Drawable toSelectorDrawable(Drawable drawable, Context context) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        Bitmap bitmap = BitmapUtils.toBitmap(drawable);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), bitmap);
        // 255 * 0.575 is 146.625, which the int cast truncates to 146.
        bitmapDrawable.setAlpha((int) (255 * 0.575f));
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, bitmapDrawable);
        // StateListDrawable picks the first matching state, so the wildcard must come after the
        // pressed entry or the pressed look would never show.
        stateListDrawable.addState(StateSet.WILD_CARD, drawable);
        return stateListDrawable;
    }
}

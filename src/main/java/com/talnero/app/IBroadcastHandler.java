package com.talnero.app;

import android.content.Context;
import android.content.Intent;

public interface IBroadcastHandler {
    void onReceive(Context context, Intent intent);
}

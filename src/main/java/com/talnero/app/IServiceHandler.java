package com.talnero.app;

import android.content.Context;
import android.content.Intent;

public interface IServiceHandler {
    int onStartCommand(Context context, Intent intent, String tag);
}

/*
 * Runs queued work on its own HandlerThread. start() enqueues an intent that carries a handler
 * type by enum name under one fixed job id. onStartCommand posts the base class start handling
 * onto the worker looper, and onHandleWork turns the name back into a type, where only BeylaUpload
 * runs a handler. onCreate starts the thread, whose onLooperPrepared creates mWorkHandler and
 * initialises the upload broadcast handler. onDestroy clears pending posts and quits the thread.
 * The mHandlerThread lock and mIsHandlerThreadQuited cover a destroy that arrives before the
 * looper is prepared.
 */
package com.talnero.app;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.talnero.app.handlers.BeylaUploadHandlers;
import com.talnero.common.services.WorkService;
import com.talnero.common.settings.Logger2;

public class DefaultService extends WorkService {
    private static final String TAG = "DefaultService";
    /**
     * Every enqueue from start() uses this same id.
     */
    private static int JOB_ID = 1001;


    private HandlerThread mHandlerThread;
    /**
     * Volatile because the worker thread writes it while onStartCommand reads it on the calling
     * thread without taking the lock.
     */
    private volatile Handler mWorkHandler;
    /**
     * Set by onDestroy only when the handler did not yet exist, and read under the same lock in
     * onLooperPrepared.
     */
    private boolean mIsHandlerThreadQuited;

    public final static String HANDLER_TYPE = "HandlerType";

    /**
     * The type travels as its enum name, which fromString reverses. A null handlerType throws at
     * name(), the catch swallows it, and nothing is enqueued.
     */
    public static final void start(Context context, HandlerType handlerType) {
        try {
            Logger2.d(TAG, "start() type = " + handlerType.name());
            Intent i = new Intent();
            i.putExtra(DefaultService.HANDLER_TYPE, handlerType.toString());
            WorkService.enqueueWork(context, DefaultService.class, JOB_ID, i, false);
        } catch (Throwable e) {

        }
    }

    @Override
    public void onCreate() {
        Logger2.d(TAG, "onCreate()");
        super.onCreate();

        mHandlerThread = new HandlerThread("DefaultService") {
            @Override
            protected void onLooperPrepared() {
                Looper looper = getLooper();
                // Together with onDestroy's block on the same object, this ensures that either
                // destroy sees the handler and posts quit, or it sets the flag that this branch
                // reads.
                synchronized (mHandlerThread) {
                    mWorkHandler = new Handler(looper);
                    if (mIsHandlerThreadQuited) {
                        // Quit is posted so it runs once the looper starts looping, and the return
                        // skips the upload initialisation for a service already destroyed.
                        mWorkHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                quit();
                            }
                        });
                        return;
                    }
                }

                // Runs on the worker thread, after mWorkHandler is set.
                BeylaUploadHandlers.UploadBroadcastHandler.init();


                Logger2.d(TAG, "onLooperPrepared end");
            }
        };

        mHandlerThread.start();
    }

    @Override
    public void onDestroy() {
        Logger2.d(TAG, "onDestroy()");
        super.onDestroy();

        synchronized (mHandlerThread) {
            if (mWorkHandler != null) {
                // Dropping every pending callback first discards queued start commands that have
                // not run, so quit is the next thing the looper handles.
                mWorkHandler.removeCallbacksAndMessages(null);
                mWorkHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mHandlerThread.quit();
                        } catch (Exception e) {
                            Logger2.e(TAG, "onDestroy looper quit e = " + e.toString());
                        }
                    }
                });
            } else {
                mIsHandlerThreadQuited = true;
            }
        }
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        try {
            Logger2.d(TAG, "onHandleWork");

            // Unknown or missing names give null, so such intents do nothing.
            HandlerType handlerType = HandlerType.fromString(intent.getStringExtra(HANDLER_TYPE));
            if (handlerType == null) {
                return;
            }
            IServiceHandler handler = null;
            switch (handlerType) {
                case Exit:
                    Logger2.d(TAG, "onHandleWork Exit");
                    break;
                case BeylaUpload:
                    Logger2.d(TAG, "onHandleWork BeylaUpload");
                    handler = new BeylaUploadHandlers.UploadSyncHandler();
                    break;
                // Init logs and falls through to default, and Exit breaks with no handler, so
                // neither runs any work.
                case Init:
                    Logger2.d(TAG, "onHandleWork Init");
                default:
                    return;
            }

            if (handler != null) {
                // The handler gets this service, the original intent and the type's name.
                handler.onStartCommand(this, intent, handlerType.toString());
            }

        } catch (Throwable e) {
            Logger2.e(TAG, "onStartCommand(), DefaultService e = " + e.toString());
        }

        return;
    }

    @Override
    protected boolean isWorkComplete() {
        return false;
    }

    @Override
    protected long getMaxWaitTime() {
        return 60 * 1000;
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        Logger2.d(TAG, "onStartCommand");
        // The base start handling runs on the worker looper. Until onLooperPrepared has created
        // mWorkHandler, the command is posted to that looper directly, so it runs after init.
        Handler handler = mWorkHandler != null ? mWorkHandler : new Handler(mHandlerThread.getLooper());
        // HandlerThread.getLooper blocks until the thread has prepared its looper, so the fallback
        // handler is always built on that same looper.
        handler.post(new Runnable() {
            @Override
            public void run() {
                DefaultService.super.onStartCommand(intent, flags, startId);
            }
        });
        // From O onward the service is not restarted after being killed. On older versions,
        // START_REDELIVER_INTENT asks the system to redeliver the last intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return START_NOT_STICKY;
        }
        return START_REDELIVER_INTENT;
    }

    public enum HandlerType {
        BeylaUpload,
        Init,
        Exit;

        /**
         * valueOf is case-sensitive and throws on null or unknown names. Both cases are caught, so
         * "beylaupload" or null yields null.
         */
        public static HandlerType fromString(String state) {
            try {
                return HandlerType.valueOf(state);
            } catch (Exception e) {
                return null;
            }
        }
    }

}

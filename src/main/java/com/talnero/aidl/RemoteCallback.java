/*
 * Carries a binder across processes so a result Bundle can be sent back to whoever created the
 * callback. The creating side supplies a listener and an optional Handler and owns an
 * IRemoteCallback.Stub, and parceling writes only that binder. The unparceling side has no
 * listener and holds a proxy, so its deliverResult sends the Bundle over Binder, where the
 * creator's stub calls deliverResult again and reaches the listener.
 */
package com.talnero.aidl;

import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class RemoteCallback implements Parcelable {
    private final IRemoteCallback remote;
    private final RemoteCallback.RemoteCallbackListener listener;
    private final Handler handler;

    public RemoteCallback(@NonNull RemoteCallback.RemoteCallbackListener listener) {
        this(listener, null);
    }

    public RemoteCallback(@NonNull RemoteCallback.RemoteCallbackListener listener, @Nullable Handler handler) {
        if (listener == null) {
            throw new NullPointerException("listener cannot be null");
        } else {
            this.listener = listener;
            this.handler = handler;
            this.remote = new IRemoteCallback.Stub() {
                public void deliver(Bundle data) throws RemoteException {
                    RemoteCallback.this.deliverResult(data);
                }
            };
        }
    }

    RemoteCallback(Parcel in) {
        this.listener = null;
        this.handler = null;
        this.remote = IRemoteCallback.Stub.asInterface(in.readStrongBinder());
    }

    /**
     * 远程调用结果回调，请注意，回调结果不一定在主线程
     */
    public void deliverResult(@Nullable final Bundle result) {
        if (this.listener != null) {
            // With a Handler the listener runs on that handler's thread; without one it runs on
            // the calling thread, which for a delivery from another process is a binder thread.
            if (this.handler != null) {
                this.handler.post(new Runnable() {
                    public void run() {
                        listener.onResult(result);
                    }
                });
            } else {
                this.listener.onResult(result);
            }
        } else {
            // A RemoteException, such as when the creator's process has died, is discarded and the
            // result is lost.
            try {
                this.remote.deliver(result);
            } catch (RemoteException e) {
            }
        }

    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeStrongBinder(this.remote.asBinder());
    }

    public interface RemoteCallbackListener {
        void onResult(Bundle result);
    }

    public static final Creator<RemoteCallback> CREATOR = new Creator<RemoteCallback>() {
        public RemoteCallback createFromParcel(Parcel in) {
            return new RemoteCallback(in);
        }

        public RemoteCallback[] newArray(int size) {
            return new RemoteCallback[size];
        }
    };
}

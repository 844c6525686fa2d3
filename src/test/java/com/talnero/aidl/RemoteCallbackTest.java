package com.talnero.aidl;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoteCallbackTest {
    @Test
    public void aCallbackSentThroughAParcelCallsItsListenerWithTheBundle() {
        List<Bundle> heard = new ArrayList<>();
        RemoteCallback callback = new RemoteCallback(heard::add);
        Parcel parcel = Parcel.obtain();
        callback.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        RemoteCallback received = RemoteCallback.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        Bundle result = new Bundle();
        result.putString("state", "done");
        received.deliverResult(result);
        assertEquals("done", heard.get(0).getString("state"));
    }
}

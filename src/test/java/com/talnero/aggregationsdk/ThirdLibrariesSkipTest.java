package com.talnero.aggregationsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.facebook.FacebookSdk;
import com.flurry.android.FlurryAgent;
import com.talnero.openapi.BeylaEventUtil;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** A game whose manifest lacks Flurry's key: Flurry's helper skips, the other libraries start. */
@RunWith(RobolectricTestRunner.class)
public class ThirdLibrariesSkipTest {
    @Test
    public void withoutFlurrysKeyItsHelperSkipsAndTheOthersStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.remove("flurry.sdk.API_KEY");
        StartHost.configServer(ThirdLibrariesTest.AD_PORTAL);
        Activity game = StartHost.startUnity();
        ThirdLibrariesTest.waitForFacebook();
        assertTrue(FacebookSdk.isInitialized());
        assertEquals("started for app token exampleadjust in production", ShadowLog.getLogsForTag("Adjust").get(0).msg);

        BeylaEventUtil.onEventWithFlurry(game, "shop_buy", new HashMap<String, String>());
        StartHost.settle(500);
        assertFalse(FlurryAgent.isSessionActive());
        assertEquals("", ThirdLibrariesTest.flurryFrames(game));
    }
}

package com.talnero.aggregationsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.talnero.ads.apkwatch.AdSlot;
import com.talnero.ads.command.AdResourceInfo;
import com.talnero.ads.l.bridge.AdFacade;
import com.talnero.ads.l.bridge.AppEventFacade;
import com.talnero.ads.l.logger.LogFacade;
import com.talnero.ads.sharemob.data.AdshonorRequest;
import com.talnero.beyla.BeylaTracker;
import com.talnero.longevity.KeepingLiveManager;

import java.io.File;
import java.util.List;

import localserver.AdServer;
import localserver.StatsServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The parts the SDK's start sets up beside the ads: keep-alive, and the ad library's facades. */
@RunWith(RobolectricTestRunner.class)
public class KeepAliveAndFacadesTest {
    private AdServer ads;

    @Before
    public void startServers() throws Exception {
        StartHost.configServer("{\"ad\":{\"version\":\"1\",\"configs\":{\"layer_config\":["
                + AdNetworksTest.layer("itl_house", "itl", "fyberitl:spot_itl", "sharemob:house_itl") + ","
                + AdNetworksTest.layer("itl_empty", "itl", "sharemob:house_none") + "]}}}");
        ads = AdServer.start(new File("example/ads.json"), new File("example/media"));
        System.setProperty(AdshonorRequest.SERVER_URL_KEY, ads.getAdsUrl());
    }

    @Test
    public void afterTheStartTheSyncAccountSyncsAndTheWorkerIsEnqueued() throws Exception {
        Application app = StartHost.startUnity().getApplication();
        Account[] accounts = AccountManager.get(app).getAccountsByType(app.getString(R.string.account_type));
        assertEquals(1, accounts.length);
        String authority = app.getString(R.string.content_authority);
        assertTrue(ContentResolver.getSyncAutomatically(accounts[0], authority));
        assertEquals(1, ContentResolver.getPeriodicSyncs(accounts[0], authority).size());
        List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosForUniqueWork(KeepingLiveManager.WORK_NAME).get();
        assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());
    }

    @Test
    public void theAdFacadeGivesTheUnitsHouseAdAndItsReportReachesTheAdStats() throws Exception {
        StatsServer stats = StatsServer.start();
        System.setProperty(BeylaTracker.UPLOAD_URL_KEY, stats.getUploadUrl());
        Activity game = StartHost.startUnity();
        assertNull(AdFacade.getAd(new AdSlot.Builder().setTarget(null, "itl_empty", null).build()));
        AdResourceInfo ad = AdFacade.getAd(new AdSlot.Builder().setTarget(null, "itl_house", null).build());
        assertEquals("house_game_a", ad.getAd().getAdId());
        AdFacade.reportAd(ad);
        List<String> events = StartHost.upload(game, stats);
        assertTrue(events.toString(), events.stream().anyMatch(e -> e.startsWith("AD_SharemobShow ") && e.contains("house_game_a")));
        stats.stop();
    }

    @Test
    public void anAppEventGoesToTheInstallReports() throws Exception {
        Application app = StartHost.startUnity().getApplication();
        AppEventFacade.trackAppEvent(AppEventFacade.INSTALL_APP);
        for (int i = 0; i < 100 && ads.getReports().isEmpty(); i++) {
            StartHost.settle(20);
        }
        JSONObject report = ads.getReports().get(0);
        assertEquals("install_app", report.getString("extra"));
        assertEquals(app.getPackageName(), report.getString("pkg"));
    }

    @Test
    public void aLogLineThroughTheLogFacadeReachesLogger2() throws Exception {
        StartHost.startUnity();
        LogFacade.getSink().logWarning("cache full");
        assertEquals("cache full", ShadowLog.getLogsForTag("SU.AD.Lib").get(0).msg);
    }
}

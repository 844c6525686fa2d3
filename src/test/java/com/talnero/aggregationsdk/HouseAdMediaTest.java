package com.talnero.aggregationsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talnero.ads.download.DownloadUtils;
import com.talnero.ads.sharemob.data.AdshonorRequest;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.nio.file.Files;

import localserver.AdServer;
import localserver.ConfigServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** With the "ad" config's ad_new_download on, house ads' media go through the ad downloader. */
@RunWith(RobolectricTestRunner.class)
public class HouseAdMediaTest {
    @Test
    public void aLoadedHouseAdsImagesAreDownloadedToTheDownloadFolder() throws Exception {
        ConfigServer config = StartHost.configServer("{\"ad\":{\"version\":\"1\",\"configs\":{\"ad_new_download\":true,"
                + "\"layer_config\":[" + AdNetworksTest.layer("itl_house", "itl", "sharemob:house_itl") + "]}}}");
        AdServer ads = AdServer.start(new File("example/ads.json"), new File("example/media"));
        System.setProperty(AdshonorRequest.SERVER_URL_KEY, ads.getAdsUrl());
        GameWrapper unity = new GameWrapper("Game");
        StartHost.startUnity();
        int[] seen = {UnityPlayer.messages.size()};

        unity.loadInterstitialAdForShow("itl_house");
        assertEquals(0, UnityAdsTest.next(seen).getInt("loadStatus"));
        String image = ads.getAdsUrl().replace("/ads", "/media/image.png");
        String icon = ads.getAdsUrl().replace("/ads", "/media/icon.png");
        for (int i = 0; i < 100 && !(DownloadUtils.isDownloaded(image) && DownloadUtils.isDownloaded(icon)); i++) {
            StartHost.settle(50);
        }
        assertArrayEquals(Files.readAllBytes(new File("example/media/image.png").toPath()),
                Files.readAllBytes(DownloadUtils.getDownloadFile(image).toPath()));
        assertTrue(DownloadUtils.isDownloaded(icon));
        config.stop();
        ads.stop();
    }
}

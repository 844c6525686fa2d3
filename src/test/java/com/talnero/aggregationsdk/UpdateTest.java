package com.talnero.aggregationsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.sunit.update.R;
import com.talnero.ads.download.service.DownloadService;
import com.talnero.update.openapi.UpdateManager;
import com.talnero.update.openapi.UpdateZygoteProvider;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import app.game.GameUpgradeClient;
import app.update.download.DialogManager;
import app.update.download.UpdateDialog;
import app.update.download.UpdateUtils;
import example.GameActivity;
import localserver.UpdateServer;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The in-app update with the update-server stand-in: the game's main activity starts the check
 * (once per process: the first test), the dialog offers the update, and its download, install,
 * cancel and jumps follow.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class UpdateTest {
    private final List<String> results = new ArrayList<>();
    private final List<String> progress = new ArrayList<>();
    private final UpdateManager.UpdateCallback callback = (code, msg) -> results.add(code + " " + msg);
    private UpdateServer server;
    private File apk;
    private Activity game;

    @Test
    public void aNoUpdateTheStartShowsNothingAndManualUpdateSays1001() throws Exception {
        start("none.json");
        for (int i = 0; i < 100 && server.getRequests().isEmpty(); i++) {
            StartHost.settle(20);
        }
        StartHost.settle(200);
        assertEquals("com.talnero.aggregationsdk", server.getRequests().get(0).getString("pkgName"));
        assertEquals("1", server.getRequests().get(0).getString("versionCode"));
        assertNull(DialogManager.getDialog());
        assertFalse(UpdateManager.needUpdate(game));
        UpdateManager.manualUpdate(game, callback);
        assertTrue(results.toString(), results.get(0).startsWith("1001 "));
    }

    @Test
    public void offerDownloadsTheApkWithProgressInstallsItAndInstallsTheCachedApkAgain() throws Exception {
        start("offer.json");
        UpdateDialog dialog = check();
        String text = ((TextView) dialog.getView().findViewById(R.id.tv_update_content)).getText().toString();
        assertTrue(text, text.contains("V1.0-V2.0") && text.endsWith(UpdateUtils.formatSize(apk.length())));
        assertTrue(dialog.getView().findViewById(R.id.btn_cancel).isEnabled());

        dialog.getView().findViewById(R.id.btn_confirm).performClick();
        Intent install = download(dialog.getView().findViewById(R.id.download_text));
        assertFalse(progress.isEmpty());
        for (String step : progress) {
            assertTrue(progress.toString(), step.matches("\\d+% loading\\.\\.\\.[\\d.]+K?B/1\\.00MB"));
        }
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.talnero.aggregationsdk.fileprovider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(results.toString(), results.contains("1002 #download success!"));
        assertFalse(dialog.isShowing());

        // The APK is kept: a second confirm installs it without downloading it again.
        UpdateManager.manualUpdate(game, callback);
        StartHost.settle(50);
        DialogManager.getDialog().getView().findViewById(R.id.btn_confirm).performClick();
        StartHost.settle(50);
        assertEquals(install.getData(), shadowOf(game.getApplication()).getNextStartedActivity().getData());
        assertEquals(1, server.getApkDownloads());
    }

    @Test
    public void cancelClosesTheDialogWith1008() throws Exception {
        start("offer.json");
        UpdateDialog dialog = check();
        dialog.getView().findViewById(R.id.btn_cancel).performClick();
        StartHost.settle(50);
        assertFalse(dialog.isShowing());
        assertEquals("[1008 #dismiss update dialog!]", results.toString());
    }

    @Test
    public void forcedUpdateHasNoCancel() throws Exception {
        start("forced.json");
        UpdateDialog dialog = check();
        assertEquals("Version 2.0 is needed to keep playing.",
                ((TextView) dialog.getView().findViewById(R.id.tv_update_content)).getText().toString());
        assertFalse(dialog.getView().findViewById(R.id.btn_cancel).isEnabled());
        assertFalse(dialog.isCancelable());
        dialog.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        StartHost.settle(50);
        assertTrue(dialog.getDialog().isShowing());
        dialog.dismiss();
    }

    @Test
    public void md5MismatchIsNotInstalled() throws Exception {
        start("badmd5.json");
        check().getView().findViewById(R.id.btn_confirm).performClick();
        assertNull(download(null));
        assertEquals(1, server.getApkDownloads());
        assertTrue(results.toString(), results.contains("1006 #apk md5 mismatch"));
    }

    @Test
    public void manifestWithoutMetaDataStillStartsAndChecks() throws Exception {
        // The game declares no <meta-data> (the system gives it no bundle); its launcher is its main activity.
        org.robolectric.shadows.ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.getInternalMutablePackageInfo("com.talnero.aggregationsdk").applicationInfo.metaData = null;
        ComponentName main = new ComponentName(RuntimeEnvironment.getApplication(), GameActivity.class);
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
        // The update's provider still starts the module, and the game's check still offers the update.
        start("offer.json");
        check().dismiss();
    }

    @Test
    public void serverErrorReaches1004() throws Exception {
        start("missing.json");
        UpdateManager.manualCheckUpdate(game, callback);
        for (int i = 0; i < 100 && results.isEmpty(); i++) {
            StartHost.settle(20);
        }
        assertEquals("[1004 #Request fail and return null!]", results.toString());
    }

    @Test
    public void jumpType1OpensTheStoreAnd2TheDeepLink() throws Exception {
        start("store.json");
        check().getView().findViewById(R.id.btn_confirm).performClick();
        Intent store = shadowOf(game.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.talnero.aggregationsdk", store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
        // The dialog stays after a jump; the player closes it.
        DialogManager.getDialog().dismiss();

        server.setAnswer(new File("example/update/link.json"));
        check().getView().findViewById(R.id.btn_confirm).performClick();
        Intent link = shadowOf(game.getApplication()).getNextStartedActivity();
        assertEquals("shareits://gamedetail/40?game_id=40127&portal=updatesdk_com.talnero.aggregationsdk", link.getDataString());
        assertTrue(results.toString(), results.contains("3003 #Jump SHAREit success!"));
        assertEquals(0, server.getApkDownloads());
        DialogManager.getDialog().dismiss();
    }

    /** The update server answers example/update/name (none there: a server error), and the game starts. */
    private void start(String name) throws Exception {
        StartHost.configServer("{}");
        apk = File.createTempFile("update", ".apk");
        byte[] bytes = new byte[1024 * 1024];
        new Random().nextBytes(bytes);
        Files.write(apk.toPath(), bytes);
        server = UpdateServer.start(new File("example/update", name), apk);
        System.setProperty(GameUpgradeClient.UPGRADE_URL_KEY, server.getCheckUrl());
        // The player lets the game use the storage, which the update's download asks for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The system creates the app's providers as it starts: the update's starts the module.
        Robolectric.setupContentProvider(UpdateZygoteProvider.class);
        org.robolectric.android.controller.ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).create();
        game = controller.get();
        GameWrapper.init2(game, new HashMap<>(java.util.Collections.singletonMap("env", "Prod")));
        controller.start().resume().visible();
    }

    /** The game asks for an update; the dialog that shows. */
    private UpdateDialog check() throws Exception {
        int asked = server.getRequests().size();
        UpdateManager.manualCheckUpdate(game, callback);
        for (int i = 0; i < 100 && (server.getRequests().size() == asked || DialogManager.getDialog() == null || !DialogManager.getDialog().isShowing()); i++) {
            StartHost.settle(20);
        }
        StartHost.settle(0);
        UpdateDialog dialog = DialogManager.getDialog();
        assertTrue(dialog.getDialog().isShowing());
        // Run alone, a test's start shows the dialog first, and the check hears 1005 (showing).
        results.clear();
        return dialog;
    }

    /**
     * The system runs the download service; the installer intent that follows, or null. The texts
     * the dialog's progress shows on the way go to progress.
     */
    private Intent download(TextView text) throws Exception {
        Intent service = shadowOf(game.getApplication()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
        for (int i = 0; i < 1000 && DialogManager.getDialog().isShowing(); i++) {
            StartHost.settle(4);
            if (text != null && text.length() > 0 && (progress.isEmpty() || !progress.get(progress.size() - 1).equals(text.getText().toString()))) {
                progress.add(text.getText().toString());
            }
        }
        StartHost.settle(50);
        Intent next;
        while ((next = shadowOf(game.getApplication()).getNextStartedActivity()) != null) {
            if (Intent.ACTION_VIEW.equals(next.getAction())) {
                return next;
            }
        }
        return null;
    }
}

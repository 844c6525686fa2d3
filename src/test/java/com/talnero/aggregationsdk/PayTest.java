package com.talnero.aggregationsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.talnero.paysdk.R;
import com.talnero.paysdk.core.dialog.MessageDialog;
import com.talnero.paysdk.db.StatsDb;
import com.talnero.paysdk.stats.StatsRecord;
import com.talnero.paysdk.util.Md5Utils;
import com.talnero.paysdk.web.SPEntryActivity;
import com.talnero.paysdk.web.SPWebActivity;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import example.CashierPage;
import localserver.PayServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The pay part: GameWrapper.startPay creates the trade on the pay stand-in, the cashier shows its
 * page, the page's bridge calls are served, and the payment's end reaches Unity as payResult.
 */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    private PayServer pay;
    private Activity game;

    @Before
    public void start() throws Exception {
        pay = PayServer.start();
        CashierPage.pointSdk(pay);
        StartHost.configServer("{\"ad\":{\"version\":\"1\",\"configs\":{\"layer_config\":[]}}}");
        game = StartHost.startUnity();
        UnityPlayer.messages.clear();
    }

    @After
    public void stop() {
        pay.stop();
    }

    /** The game's startPay of the order, and the cashier screen the system starts for it. */
    private SPEntryActivity startPay(String order, String amount) throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("orderId", order);
        params.put("merchantId", "m-7");
        params.put("totalAmount", amount);
        params.put("currency", "INR");
        params.put("subject", "100 gems");
        params.put("custId", "player1");
        params.put("token", "merchant-token");
        params.put("extra", "ref-9");
        new GameWrapper("GameManager").startPay(game, params);
        return CashierPage.open(game.getApplication()).get();
    }

    private static JSONObject payResult() throws Exception {
        String[] last = UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
        JSONObject result = new JSONObject(last[2]);
        assertEquals("payResult", result.getString("actionType"));
        return result;
    }

    /** Plays the page's calls in order; gives what each one returned. */
    private static void playPage(SPEntryActivity cashier) throws Exception {
        WebView web = CashierPage.webView(cashier);
        for (String call : CashierPage.load(web)) {
            CashierPage.call(web, call);
        }
    }

    @Test
    public void anUnpaidOrderEndsAsFailedAfterThePagesBridgeCalls() throws Exception {
        SPEntryActivity cashier = startPay("o-1", "9.99");
        JSONObject trade = pay.getTrades().get(0);
        assertEquals("sdkCreate o-1 m-7 9.99 INR 100 gems player1 ref-9 merchant-token", trade.getString("bizType") + " "
                + trade.getString("orderId") + " " + trade.getString("merchantId") + " " + trade.getString("totalAmount") + " "
                + trade.getString("currency") + " " + trade.getString("subject") + " " + trade.getString("userId") + " "
                + trade.getString("reference") + " " + trade.getString("token"));
        String tradeToken = trade.getString("tradeToken");
        assertEquals(pay.getCashierUrl().replace("#/", "?token=" + tradeToken + "#/"), CashierPage.url(cashier));

        WebView web = CashierPage.webView(cashier);
        List<String> calls = CashierPage.load(web);
        assertEquals(8, calls.size());
        CashierPage.call(web, calls.get(0));
        assertEquals("Cashier", ((TextView) cashier.findViewById(R.id.sp_title_text)).getText().toString());
        assertEquals(View.VISIBLE, cashier.findViewById(R.id.sp_title_bar).getVisibility());
        CashierPage.call(web, calls.get(1));
        assertEquals(View.VISIBLE, cashier.findViewById(R.id.sp_loading_view).getVisibility());
        assertEquals("Checking the order", ((TextView) cashier.findViewById(R.id.sp_loading_text)).getText().toString());
        assertEquals("returned {\"value\":\"" + tradeToken + "\"}; the page's show({\"value\":\"" + tradeToken + "\"}) ran",
                CashierPage.call(web, calls.get(2)));
        CashierPage.call(web, calls.get(3));
        assertEquals("returned {\"value\":\"o-1\",\"code\":0}; the page's show({\"value\":\"o-1\",\"code\":0}) ran",
                CashierPage.call(web, calls.get(4)));
        CashierPage.call(web, calls.get(5));
        assertEquals(View.GONE, cashier.findViewById(R.id.sp_loading_view).getVisibility());
        assertTrue(UnityPlayer.messages.isEmpty());

        CashierPage.call(web, calls.get(6));
        JSONObject result = payResult();
        assertEquals("10011 o-1 not paid ref-9", result.getInt("code") + " " + result.getString("orderId") + " "
                + result.getString("message") + " " + result.getString("reference"));
        CashierPage.call(web, calls.get(7));
        assertTrue(cashier.isFinishing());
        assertEquals(1, UnityPlayer.messages.size());
    }

    @Test
    public void anOrderTheTestPaidEndsAsSuccess() throws Exception {
        SPEntryActivity cashier = startPay("o-2", "5");
        pay.pay("o-2");
        playPage(cashier);
        JSONObject result = payResult();
        assertEquals("10000 o-2", result.getInt("code") + " " + result.getString("orderId"));
        assertTrue(cashier.isFinishing());
    }

    @Test
    public void aGatewayErrorEndsAsFailedWithItsMessage() throws Exception {
        SPEntryActivity cashier = startPay("o-3", "0");
        assertTrue(cashier.isFinishing());
        JSONObject result = payResult();
        assertEquals("1001 o-3 totalAmount must be a positive number", result.getInt("code") + " "
                + result.getString("orderId") + " " + result.getString("message"));
        assertEquals("totalAmount must be a positive number", ShadowToast.getTextOfLatestToast());
        assertTrue(pay.getTrades().isEmpty());
    }

    @Test
    public void noNetworkEndsAsFailed() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SPEntryActivity cashier = startPay("o-4", "5");
        assertTrue(cashier.isFinishing());
        JSONObject result = payResult();
        assertEquals("10003 o-4 Unknown error", result.getInt("code") + " " + result.getString("orderId") + " "
                + result.getString("message"));
        assertEquals("No network, please check your network settings.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backOnTheCashierCancels() throws Exception {
        SPEntryActivity cashier = startPay("o-5", "5");
        cashier.onBackPressed();
        assertTrue(cashier.isFinishing());
        JSONObject result = payResult();
        assertEquals("10009 o-5 Payment cancelled", result.getInt("code") + " " + result.getString("orderId") + " "
                + result.getString("message"));
    }

    /** The page's bridge call of service.action with the params; the action names its callback. */
    private static String call(WebView web, String service, String action, JSONObject params) throws Exception {
        return CashierPage.call(web, "shareitpay://" + new JSONArray().put(service).put(action).put(action).put(params));
    }

    @Test
    public void aPageOpensOtherPayAppsButNotThisAppsOwnScreens() throws Exception {
        SPEntryActivity cashier = startPay("o-8", "5");
        WebView web = CashierPage.webView(cashier);
        JSONObject own = new JSONObject().put("packageName", cashier.getPackageName())
                .put("activityName", SPWebActivity.class.getName());
        while (shadowOf(cashier).getNextStartedActivityForResult() != null) {
            // What the start opened before the page's calls.
        }
        assertTrue(call(web, "payment", "startPayByApp", new JSONObject(own.toString()).put("openType", 1)
                .put("resultKey", "r").put("uri", "upi://pay?pa=shop")).contains("not another app"));
        assertTrue(call(web, "payment", "startPayByUPIApp", new JSONObject().put("upiPayPara", "upi://pay?pa=shop")
                .put("selectAppPara", own).put("resultKey", "r")).contains("not another app"));
        assertNull(shadowOf(cashier).getNextStartedActivityForResult());

        call(web, "payment", "startPayByApp", new JSONObject().put("openType", 1).put("resultKey", "r")
                .put("uri", "upi://pay?pa=shop").put("packageName", "com.example.wallet").put("activityName", "com.example.wallet.Pay"));
        assertEquals(new ComponentName("com.example.wallet", "com.example.wallet.Pay"),
                shadowOf(cashier).getNextStartedActivityForResult().intent.getComponent());
    }

    @Test
    public void backWhereThePageCannotGoBackShowsTheScreensExitDialog() throws Exception {
        SPEntryActivity cashier = startPay("o-9", "5");
        WebView web = CashierPage.webView(cashier);
        String opened = CashierPage.url(cashier);
        call(web, "snow", "globalStorage", new JSONObject().put("flag", "put").put("key", Md5Utils.md5(opened))
                .put("value", new JSONObject().put("content", "Leave the payment?").put("exitType", 2)));
        // The page has moved on to another url, with no history to go back through.
        web.getWebViewClient().onPageStarted(web, opened.replace("#/", "#/bank"), null);
        cashier.onBackPressed();
        StartHost.settle(20);
        assertFalse(cashier.isFinishing());
        MessageDialog dialog = (MessageDialog) cashier.getSupportFragmentManager().findFragmentByTag("sp_message");
        assertEquals("Leave the payment?", ((TextView) dialog.getView().findViewById(R.id.sp_dialog_msg)).getText().toString());
    }

    @Test
    public void aStatsEventIsUploadedAndKeptWhenTheStatUrlFails() throws Exception {
        startPay("o-6", "5");
        for (int i = 0; i < 100 && pay.getEvents().isEmpty(); i++) {
            StartHost.settle(20);
        }
        JSONObject event = pay.getEvents().get(0);
        assertEquals("Page_In /Cashier/Show/0 o-6 m-7", event.getString("event") + " "
                + event.getJSONObject("properties").getString("pve_cur") + " "
                + event.getJSONObject("properties").getString("orderId") + " "
                + event.getJSONObject("properties").getString("merchantId"));

        pay.setStatsDown(true);
        startPay("o-7", "5");
        // The first order's later events may be kept too: the second order's are among those kept.
        boolean kept = false;
        for (int i = 0; i < 100 && !kept; i++) {
            StartHost.settle(20);
            for (StatsRecord record : StatsDb.getInstance().loadRecords(50)) {
                kept |= "m-7".equals(record.getMerchantId()) && record.getExtraInfo().contains("\"orderId\":\"o-7\"");
            }
        }
        assertTrue(kept);
    }
}

package com.talnero.aggregationsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.talnero.paysdk.R;
import com.talnero.paysdk.db.StatsDb;
import com.talnero.paysdk.stats.StatsRecord;
import com.talnero.paysdk.web.SPEntryActivity;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import example.CashierPage;
import localserver.PayServer;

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

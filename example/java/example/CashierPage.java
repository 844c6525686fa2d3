package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.talnero.paysdk.R;
import com.talnero.paysdk.config.ServerUrlManager;
import com.talnero.paysdk.web.SPEntryActivity;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import localserver.PayServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The system's and the cashier page's part under Robolectric, whose WebView loads and runs
 * nothing: starts the cashier screen the SDK asked for, fetches the page the SDK gave its web view
 * and makes the page's bridge calls (window.SPBridge.invokeNative, as its script does, from a
 * thread of its own) through the bridge object the SDK registered.
 */
public final class CashierPage {
    private static final Pattern CALL = Pattern.compile("SPBridge\\.invokeNative\\('((?:[^'\\\\]|\\\\.)*)'\\)");

    private CashierPage() {
    }

    /** The SDK's pay servers (gateway, cashier, stats, config) are the stand-in, in both build types. */
    public static void pointSdk(PayServer pay) {
        for (String env : new String[]{"Test", "Prod"}) {
            ServerUrlManager.getInstance().putUrl("gateWay", env, pay.getBaseUrl());
            ServerUrlManager.getInstance().putUrl("statUrl", env, pay.getBaseUrl());
            ServerUrlManager.getInstance().putUrl("configUrl", env, pay.getBaseUrl());
            ServerUrlManager.getInstance().putUrl("cashierUrl", env, pay.getCashierUrl());
        }
    }

    /** Starts the cashier screen the SDK asked for and waits for its trade: until its page loads or it ends. */
    public static ActivityController<SPEntryActivity> open(Application app) throws InterruptedException {
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityController<SPEntryActivity> cashier = Robolectric.buildActivity(SPEntryActivity.class, intent).setup();
        for (int i = 0; i < 300 && url(cashier.get()) == null && !cashier.get().isFinishing(); i++) {
            settle(10);
        }
        return cashier;
    }

    public static WebView webView(SPEntryActivity cashier) {
        return cashier.findViewById(R.id.webView);
    }

    public static String url(SPEntryActivity cashier) {
        return shadowOf(webView(cashier)).getLastLoadedUrl();
    }

    /** The page at the web view's url, loaded as the WebView does it; gives its bridge calls in order. */
    public static List<String> load(WebView web) throws Exception {
        String url = shadowOf(web).getLastLoadedUrl();
        web.getWebViewClient().onPageStarted(web, url, null);
        String html;
        try (InputStream in = new URL(url).openStream(); Scanner text = new Scanner(in, "UTF-8")) {
            html = text.useDelimiter("\\A").hasNext() ? text.next() : "";
        }
        web.getWebChromeClient().onProgressChanged(web, 100);
        web.getWebViewClient().onPageFinished(web, url);
        settle(10);
        List<String> calls = new ArrayList<>();
        for (Matcher m = CALL.matcher(html); m.find(); ) {
            calls.add(m.group(1).replaceAll("\\\\(.)", "$1"));
        }
        return calls;
    }

    /** Makes one bridge call; gives what it returned and the page callbacks the SDK ran for it. */
    public static String call(WebView web, final String request) throws Exception {
        final Object bridge = shadowOf(web).getJavascriptInterface("SPBridge");
        final Method invoke = bridge.getClass().getMethod("invokeNative", String.class);
        invoke.setAccessible(true);
        String before = shadowOf(web).getLastLoadedUrl();
        final AtomicReference<Object> returned = new AtomicReference<>();
        Thread js = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    returned.set(invoke.invoke(bridge, request));
                } catch (Exception e) {
                    returned.set(e);
                }
            }
        });
        js.start();
        js.join();
        settle(20);
        String after = shadowOf(web).getLastLoadedUrl();
        boolean ran = after != null && !after.equals(before) && after.startsWith("javascript:");
        Object value = returned.get();
        return "returned " + (value == null || "".equals(value) ? "nothing" : value)
                + (ran ? "; the page's " + after.substring(11) + " ran" : "");
    }

    static void settle(long millis) throws InterruptedException {
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The bridge call's service.action and its params, for printing. */
    static String name(String request) {
        return request.replaceFirst("^shareitpay://\\[\"([^\"]*)\",\"([^\"]*)\",\"[^\"]*\",", "$1.$2 ").replaceAll("]$", "");
    }
}

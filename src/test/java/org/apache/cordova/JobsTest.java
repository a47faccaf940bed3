/*
 * Robolectric tests that call each plugin through the PluginManager of the started MainActivity
 * and read replies from the native-to-JS message queue. Before each test, a local HttpServer
 * starts to serve documents and to record form posts to /alias. After each test, every activity
 * built through setup is destroyed and the server is stopped. exec calls a plugin and then idles
 * the main looper before it pops the reply. await polls for results that worker threads deliver
 * later.
 */
package org.apache.cordova;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.Window;
import android.webkit.WebView;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alvania.lcnky.MainActivity;
import com.alvania.lcnky.MyApplication;
import com.alvania.lcnky.NewViewActivity;
import com.alvania.lcnky.R;
import com.alvania.lcnky.Utils;
import com.alvania.lcnky.wxapi.WXEntryActivity;
import com.calbetor.NewView;
import com.calbetor.StringUtil;
import com.calbetor.UrlFilterPlugin;
import com.sun.net.httpserver.HttpServer;

import org.apache.cordova.plugins.GetGpsPlugin;
import org.apache.cordova.plugins.LoginPlugin;
import org.apache.cordova.plugins.OtherLogin;
import org.apache.cordova.plugins.SharePlugin;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

/** Each job of the app, run as the page runs it: through the started activity's PluginManager. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    /**
     * Every controller built through setup, so that stop can destroy each activity and not only
     * main.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    /**
     * Bodies posted to /alias in arrival order. The server thread adds them and the tests poll
     * with a timeout.
     */
    private final BlockingQueue<String> posts = new LinkedBlockingQueue<>();
    private HttpServer server;
    private MainActivity main;

    @Before
    public void start() throws IOException {
        server = serve(posts);
        main = setup(Robolectric.buildActivity(MainActivity.class));
    }

    @After
    public void stop() {
        for (ActivityController<?> controller : started) {
            controller.destroy();
        }
        // stop(0) closes the server at once without waiting for open exchanges.
        server.stop(0);
    }

    /** Documents under /docs/ (a.pdf named "report.pdf" by Content-Disposition; cut.pdf drops midway), GBK text at /gbk; posts to /alias are kept. */
    static HttpServer serve(BlockingQueue<String> posts) throws IOException {
        // Port 0 lets the system choose a free port, and url() reads it back.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The default reply echoes the path between a first line and "end", joined by CRLF.
            // For example, /docs/b.txt gives "doc /docs/b.txt\r\nend", so a test can see which URL
            // was fetched and how line ends were handled.
            byte[] body = ("doc " + path + "\r\nend").getBytes(UTF_8);
            if (path.equals("/alias")) {
                // The body is read and queued, and the reply is still the default echo.
                posts.add(new String(exchange.getRequestBody().readAllBytes(), UTF_8));
            } else if (path.equals("/gbk")) {
                // Two GBK-encoded lines, for reading with a named charset.
                body = "一\r\n二".getBytes("GBK");
            } else if (path.endsWith("a.pdf")) {
                exchange.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"report.pdf\"");
            } else if (path.endsWith("cut.pdf")) {
                // Length 0 selects chunked transfer. Throwing after the flush ends the exchange
                // early, so the client sees a download cut midway.
                exchange.sendResponseHeaders(200, 0);
                exchange.getResponseBody().write(body);
                exchange.getResponseBody().flush();
                throw new IOException("connection dropped");
            }
            // Fixed-length reply, and closing the exchange also closes its streams.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    static String url(HttpServer server, String path) {
        return "http://localhost:" + server.getAddress().getPort() + path;
    }

    /**
     * setup runs create, start, postCreate, resume and visible. Idling the main looper then runs
     * the tasks they posted, such as the page load.
     */
    private <T extends Activity> T setup(ActivityController<T> controller) {
        started.add(controller);
        controller.setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** The bridge's call (its queue in the mode cordova.js asks for), then what the page reads back. */
    private String exec(CordovaActivity activity, String service, String action, String args) throws Exception {
        // Mode 0 keeps replies queued, so answer can pop them and they are not pushed into the web
        // view.
        queue(activity).setBridgeMode(0);
        // "cb" is the callback id that the reply is addressed to.
        activity.appView.getPluginManager().exec(service, action, "cb", args);
        return answer(activity);
    }

    private String answer(CordovaActivity activity) throws Exception {
        // Plugins may post their reply to the main thread, so the looper is idled before reading.
        shadowOf(Looper.getMainLooper()).idle();
        // An empty queue pops null, which valueOf turns into "null". Tests expect that string when
        // a plugin answers later.
        return String.valueOf(queue(activity).popAndEncode(false));
    }

    private NativeToJsMessageQueue queue(CordovaActivity activity) throws Exception {
        // The queue field is private, so it is read by reflection.
        Field queue = CordovaWebViewImpl.class.getDeclaredField("nativeToJsMessageQueue");
        queue.setAccessible(true);
        return (NativeToJsMessageQueue) queue.get(activity.appView);
    }

    private <T> T await(Supplier<T> found) throws InterruptedException {
        // Up to 200 tries, 50 ms apart, for about 10 seconds in all. Each try idles the looper so
        // that tasks posted by worker threads run. A null value means the result is not there yet.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = found.get();
            if (value != null) {
                return value;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    private void install(String packageName) throws Exception {
        // A MAIN/LAUNCHER activity is what getLaunchIntentForPackage looks for, so after this the
        // package counts as installed.
        ComponentName launcher = new ComponentName(packageName, packageName + ".Launcher");
        ShadowPackageManager packages = shadowOf(main.getPackageManager());
        packages.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(launcher, filter);
    }

    @Test
    public void startLoadsTheLaunchPageWithEveryPlugin() {
        assertTrue(main.getApplication() instanceof MyApplication);
        assertEquals("file:///android_asset/www/index.html", main.launchUrl);
        assertEquals(main.launchUrl, shadowOf((WebView) main.appView.getView()).getLastLoadedUrl());
        PluginManager plugins = main.appView.getPluginManager();
        assertTrue(plugins.getPlugin("NewView") instanceof NewView);
        assertTrue(plugins.getPlugin("UrlFilterPlugin") instanceof UrlFilterPlugin);
        assertTrue(plugins.getPlugin("GetGpsPlugin") instanceof GetGpsPlugin);
        assertTrue(plugins.getPlugin("LoginPlugin") instanceof LoginPlugin);
        assertTrue(plugins.getPlugin("OtherLogin") instanceof OtherLogin);
        assertTrue(plugins.getPlugin("SharePlugin") instanceof SharePlugin);
        // Bridge access depends on the host: the local page is allowed and another host is
        // refused.
        assertTrue(plugins.shouldAllowNavigation("http://localhost/page.html"));
        assertTrue(plugins.shouldAllowBridgeAccess("http://localhost/page.html"));
        assertFalse(plugins.shouldAllowBridgeAccess("https://elsewhere.example/page.html"));
    }

    @Test
    public void newViewOpensAPageWithOrWithoutTitleAndClosesIt() throws Exception {
        // Args are the URL and the title flag; "1" keeps the title bar.
        exec(main, "NewView", "open", "[\"http://localhost/a.html\",\"1\"]");
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(NewViewActivity.class.getName(), open.getComponent().getClassName());
        // The started intent is only recorded, so the activity is built from it by hand.
        NewViewActivity page = setup(Robolectric.buildActivity(NewViewActivity.class, open));
        assertEquals("http://localhost/a.html", shadowOf((WebView) page.appView.getView()).getLastLoadedUrl());
        assertFalse(page.getWindow().hasFeature(Window.FEATURE_NO_TITLE));

        exec(main, "NewView", "open", "[\"http://localhost/b.html\",\"0\"]");
        Intent untitled = shadowOf(main).getNextStartedActivity();
        assertTrue(setup(Robolectric.buildActivity(NewViewActivity.class, untitled)).getWindow().hasFeature(Window.FEATURE_NO_TITLE));

        // An empty URL starts no activity.
        exec(main, "NewView", "open", "[\"\",\"1\"]");
        assertNull(shadowOf(main).getNextStartedActivity());

        // close finishes only the activity whose page calls it.
        exec(page, "NewView", "close", "[]");
        assertTrue(page.isFinishing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void documentLinksDownloadAndOpenTelDialsOthersLoad() throws Exception {
        // Downloads go to external storage, so the storage must report as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PluginManager plugins = main.appView.getPluginManager();
        String document = url(server, "/docs/a.pdf");
        // true means the plugin takes over the URL. The download then runs off the main thread, so
        // the test waits with await.
        assertTrue(plugins.onOverrideUrlLoading(document));
        assertEquals("正在下载……", ShadowToast.getTextOfLatestToast());
        Intent view = await(() -> shadowOf(main).getNextStartedActivity());
        // The folder is the MD5 hex of the full document URL. The file name comes from
        // Content-Disposition, so a.pdf is saved as report.pdf.
        String md5 = StringUtil.byteArrayToHexString(MessageDigest.getInstance("MD5").digest(document.getBytes(UTF_8)));
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The file is offered through the app's content provider, under its download/ path.
        assertEquals("content://com.alvania.lcnky.provider/download/" + md5 + "/report.pdf", view.getDataString());
        File saved = new File(Environment.getExternalStorageDirectory(), "download/" + md5 + "/report.pdf");
        assertEquals("doc /docs/a.pdf\r\nend", new String(Files.readAllBytes(saved.toPath()), UTF_8));

        // A tel: URL is taken over and passed on in an intent carrying the same URI.
        assertTrue(plugins.onOverrideUrlLoading("tel:10086"));
        assertEquals("tel:10086", shadowOf(main).getNextStartedActivity().getDataString());
        // An ordinary page returns false, so the web view loads it itself.
        assertFalse(plugins.onOverrideUrlLoading(url(server, "/page.html")));

        // The supplier gives null until the notice toast appears, which keeps await polling.
        Supplier<Boolean> notice = () -> "请确认已安装支持此文档的应用".equals(ShadowToast.getTextOfLatestToast()) ? true : null;
        // A cut download shows the notice and starts no viewer.
        assertTrue(plugins.onOverrideUrlLoading(url(server, "/docs/cut.pdf")));
        await(notice);
        assertNull(shadowOf(main).getNextStartedActivity());

        // The reset ensures await can only match a toast from the next case.
        ShadowToast.reset();
        // With this set, startActivity throws when nothing resolves the intent. The .doc viewer
        // therefore fails to start, and the same notice must appear.
        shadowOf(main.getApplication()).checkActivities(true);
        assertTrue(plugins.onOverrideUrlLoading(url(server, "/docs/c.doc")));
        await(notice);
    }

    @Test
    public void gpsAnswersTheLatestFix() throws Exception {
        // Before any fix, the plugin still answers success, with an empty object.
        assertTrue(exec(main, "GetGpsPlugin", "get", "[]").endsWith(" s{}"));
        LocationManager locations = (LocationManager) main.getApplication().getSystemService(Context.LOCATION_SERVICE);
        for (double[] at : new double[][] {{1, 2}, {30.5, 114.25}}) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(at[0]);
            fix.setLongitude(at[1]);
            // Two fixes in turn, and the reply must hold only the second one.
            shadowOf(locations).simulateLocation(fix);
            // Idling delivers the fix to MyApplication's listener on the main looper.
            shadowOf(Looper.getMainLooper()).idle();
        }
        String answer = exec(main, "GetGpsPlugin", "get", "[]");
        assertTrue(answer, answer.contains("\"latitude\":30.5") && answer.contains("\"longitude\":114.25"));
    }

    @Test
    public void loginPostsTheUserAndDeviceIdOnlyWithAnId() throws Exception {
        // The bind then posts to the local /alias, where the server queues the body.
        Utils.ALIAS_URL = url(server, "/alias");
        String deviceId = PushServiceFactory.getCloudPushService().getDeviceId();
        // The user id holds a space, an "&" and non-ASCII characters. The expected body shows a
        // space encoded as "+", "&" as %26, and each character as its UTF-8 bytes.
        exec(main, "LoginPlugin", "bind", "[\"张三 & co\"]");
        String posted = posts.poll(10, TimeUnit.SECONDS);
        // Compared as sets because the order of the parameters is not fixed.
        assertEquals(new HashSet<>(Arrays.asList("userId=%E5%BC%A0%E4%B8%89+%26+co", "regId=" + deviceId)),
                new HashSet<>(Arrays.asList(posted.split("&"))));

        // A fresh push service has no device id yet, and with no id the plugin posts nothing.
        PushServiceFactory.init(main);
        exec(main, "LoginPlugin", "bind", "[\"bob\"]");
        // One second with no post stands for no post at all.
        assertNull(posts.poll(1, TimeUnit.SECONDS));
    }

    @Test
    public void otherLoginAnswersTheProfileThroughWeChatOrAnError() throws Exception {
        // The second arg is the platform. If its package is not installed, the plugin answers flag
        // 0 with the error message.
        String missing = exec(main, "OtherLogin", "login", "[\"\",\"weixin\"]");
        assertTrue(missing, missing.contains("\"flag\":0") && missing.contains("\"msg\":\"WEIXIN is not installed\""));

        install("com.tencent.mm");
        // Once the package is installed, nothing is queued yet, so answer gives "null" while the
        // sign-in is pending.
        assertEquals("null", exec(main, "OtherLogin", "login", "[\"\",\"weixin\"]"));
        assertEquals("com.tencent.mm", shadowOf(main).getNextStartedActivity().getComponent().getPackageName());
        // Stands for the weixin app's reply, with the profile carried as extras.
        Intent reply = new Intent(main, WXEntryActivity.class).putExtra("nickname", "小明").putExtra("openid", "o1");
        // The reply activity passes the extras on and finishes at once. The profile then arrives
        // on main's queue.
        assertTrue(setup(Robolectric.buildActivity(WXEntryActivity.class, reply)).isFinishing());
        String profile = answer(main);
        assertTrue(profile, profile.contains("\"nickname\":\"小明\"") && profile.contains("\"openid\":\"o1\""));

        assertTrue(exec(main, "OtherLogin", "login", "[\"\",\"qq\"]").contains("QQ is not installed"));
        // "weibo" queues no immediate reply.
        assertEquals("null", exec(main, "OtherLogin", "login", "[\"\",\"weibo\"]"));
    }

    @Test
    public void shareOffersQQAndWeChatAndResult400Toasts() throws Exception {
        install("com.tencent.mm");
        exec(main, "SharePlugin", "share", "[]");
        ShadowAlertDialog panel = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("hello", panel.getTitle());
        // The panel shows the share text as its title and the share drawable as its icon.
        assertEquals(R.drawable.share, panel.getIconId());
        assertArrayEquals(new CharSequence[] {"QQ", "WEIXIN"}, panel.getItems());
        // Item 1 is WEIXIN, so a text/plain send goes to the installed package, with a result
        // requested.
        panel.clickOnItem(1);
        ShadowActivity.IntentForResult sent = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("com.tencent.mm", sent.intent.getPackage());
        assertEquals("hello", sent.intent.getStringExtra(Intent.EXTRA_TEXT));
        // A result code of 400 makes the plugin show the not-installed notice.
        shadowOf(main).receiveResult(sent.intent, 400, null);
        assertEquals("该应用未安装，请下载", ShadowToast.getTextOfLatestToast());

        // The toast count is taken so the test can show that a RESULT_OK share adds no toast.
        int toasts = ShadowToast.shownToastCount();
        exec(main, "SharePlugin", "share", "[]");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals(toasts, ShadowToast.shownToastCount());
    }
}

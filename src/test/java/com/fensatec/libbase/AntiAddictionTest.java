/*
 * Drives each anti-addiction flow as a game would after FNContext.init: a call reaches the module,
 * the screen it asks the game activity to start is taken from Robolectric's record and built,
 * buttons are clicked by visible text, and toasts, logs, posted JSON and GameConf are checked. The
 * network tests run a local HttpServer, point FN_CGI_PREFIX at it, and poll the main looper until
 * the reply has produced a toast.
 */
package com.fensatec.libbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fensatec.FNContext;
import com.fensatec.FNLifecycleBroadcast;
import com.fensatec.conf.GameConf;
import com.fensatec.util.ResourceUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Each flow of the module from its start, as FNContext.init joins it to the game. */
@RunWith(RobolectricTestRunner.class)
public class AntiAddictionTest {
    Activity game;
    HttpServer server;
    /**
     * Incremented on the server's thread per request, so the retry test can count them.
     */
    final AtomicInteger requests = new AtomicInteger();
    /**
     * Written by the server thread and read by the test thread, hence volatile.
     */
    volatile JSONObject posted;
    /**
     * Released by the FcmListener that serve installs, once the game is told verification
     * finished.
     */
    final CountDownLatch finished = new CountDownLatch(1);

    /**
     * GameConf and isBanShow are static and tests change them, so each test starts from the
     * declared defaults with no ban screen marked as shown.
     */
    @Before
    public void setUp() throws Exception {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        FNContext.getInstance().init(game);
        AntiAddiction.isBanShow = false;
        GameConf.fcmStich = 0;
        GameConf.needRealName = false;
        GameConf.cutdown = -1;
        GameConf.canLogin = true;
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** Opens the screen the game was last asked to start, checking that it is cls. */
    <T extends Activity> T open(Class<T> cls) {
        // Each call takes the next intent the game was asked to start, so two opens expect two
        // starts in order.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static void click(Activity screen, String word) {
        ArrayList<View> found = new ArrayList<>();
        // Clicks the first view showing word; with no match get(0) throws and the test fails.
        screen.getWindow().getDecorView().findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    static TextView field(Activity screen, String id) {
        return screen.findViewById(ResourceUtil.getResourcesIdByName(screen, "id", id));
    }

    static void submit(FcmActivity form, String name, String id) {
        ShadowToast.reset();
        field(form, "fcm_name").setText(name);
        field(form, "fcm_id").setText(id);
        click(form, "提交");
        // Runs whatever the form posted to the main looper before the caller checks toasts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startOpensTipsOverTheGameAndReportsIt() {
        assertTrue(FNContext.getInstance().getAnalysis() instanceof AntiAddictionProvider);
        FNContext.getInstance().getAnalysis().onAntiAddict();
        open(FcmTipsActivity.class);
        // The tips screen's show report reaches reportActivityBehavior, whose log line carries
        // scene and action as JSON.
        String logged = ShadowLog.getLogsForTag("BaseAnalysisProvider").get(0).msg;
        assertTrue(logged, logged.contains("\"scene\":\"fcm_tips\"") && logged.contains("\"activity_action\":\"show\""));
    }

    @Test
    public void tipsButtonOpensEmptyForm() {
        FNContext.getInstance().getAnalysis().onAntiAddict();
        FcmTipsActivity tips = open(FcmTipsActivity.class);
        click(tips, "去认证");
        assertTrue(tips.isFinishing());
        FcmActivity form = open(FcmActivity.class);
        // The tips button passes no name or id, so the name field starts empty.
        assertEquals("", field(form, "fcm_name").getText().toString());
    }

    @Test
    public void formRefusesBadNameAndIdThenPassesGoodPairToConfirm() {
        AntiAddiction.showFcmDailog(null, null);
        FcmActivity form = open(FcmActivity.class);
        submit(form, "张", "11010519491231002X");
        assertEquals("请输入正确的姓名", ShadowToast.getTextOfLatestToast());
        // Each id fails differently: 17 characters, a wrong check character where 'X' is due, and
        // the non-date 19850230.
        for (String id : new String[] {"11010519491231002", "110105194912310021", "440304198502300012"}) {
            submit(form, "张三", id);
            assertEquals(id, "请输入正确的身份证号码", ShadowToast.getTextOfLatestToast());
            assertFalse(form.isFinishing());
        }
        // A lowercase x is accepted and reaches the confirm screen as uppercase X.
        submit(form, "张三", "11010519491231002x");
        assertTrue(form.isFinishing());
        Intent confirm = shadowOf(game).getNextStartedActivity();
        assertEquals("11010519491231002X", confirm.getStringExtra("id"));
        assertEquals("张三", confirm.getStringExtra("name"));
    }

    @Test
    public void fifteenDigitIdsNeedDigitsAndARealDate() {
        // Positions 6 to 11 are read after 19, so 491231 gives 19491231; 491331 has month 13 and
        // the last id has a letter.
        assertTrue(IdCardUtil.isValidCard("110105491231002"));
        assertFalse(IdCardUtil.isValidCard("110105491331002"));
        assertFalse(IdCardUtil.isValidCard("11010549123100A"));
    }

    @Test
    public void closeRefusedOnlyWhenStrictAndRealNameRequired() {
        AntiAddiction.showFcmDailog("张三", "110101199003071233");
        FcmActivity form = open(FcmActivity.class);
        assertEquals("110101199003071233", field(form, "fcm_id").getText().toString());
        // Close is refused only while fcmStich is 1 and needRealName is true; clearing
        // needRealName lets the same click finish the form.
        GameConf.fcmStich = 1;
        GameConf.needRealName = true;
        click(form, "关闭");
        assertFalse(form.isFinishing());
        GameConf.needRealName = false;
        click(form, "关闭");
        assertTrue(form.isFinishing());
    }

    @Test
    public void banOpensOnceWhileShown() {
        FNContext.getInstance().getAnalysis().onAntiAddictBan();
        // The second ban call starts nothing while the first ban screen counts as shown.
        FNContext.getInstance().getAnalysis().onAntiAddictBan();
        open(FcmBanActivity.class);
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void countdownOpensBanWhenTimeIsUp() throws Exception {
        GameConf.initFcmCnf(new JSONObject("{\"cutdown\": 2}"));
        FNContext.getInstance().getAnalysis().onAntiAddictCountDown();
        // With cutdown 2 seconds nothing starts by 1.5 s, and the ban screen is due by 2.5 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertNull(shadowOf(game).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        open(FcmBanActivity.class);
    }

    @Test
    public void countdownAtZeroBansAtOnceAndNegativeStartsNoTimer() throws Exception {
        GameConf.initFcmCnf(new JSONObject("{\"cutdown\": -1}"));
        AntiAddiction.startCountTimer();
        // A negative cutdown starts no timer, so even an hour of main-looper time starts nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        assertNull(shadowOf(game).getNextStartedActivity());
        GameConf.initFcmCnf(new JSONObject("{\"cutdown\": 0}"));
        AntiAddiction.startCountTimer();
        open(FcmBanActivity.class);
    }

    /** Serves one reply at a free port, points FN_CGI_PREFIX at it and opens the confirm screen. */
    void serve(final int status, final String reply) throws Exception {
        // Port 0 lets the system choose a free port, read back below for the prefix.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The module's request must land on /box/fcm under the prefix; the handler records the
        // posted JSON and answers with the given status and a fixed-length body.
        server.createContext("/box/fcm", exchange -> {
            requests.incrementAndGet();
            try (InputStream in = exchange.getRequestBody(); OutputStream out = exchange.getResponseBody()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                for (int b; (b = in.read()) != -1; ) {
                    body.write(b);
                }
                posted = new JSONObject(body.toString("UTF-8"));
                byte[] bytes = reply.getBytes("UTF-8");
                exchange.sendResponseHeaders(status, bytes.length);
                out.write(bytes);
            } catch (Exception e) {
                // HttpHandler.handle may only throw IOException, so anything else is wrapped.
                throw new RuntimeException(e);
            }
        });
        server.start();
        // getApplicationMetaData reads through the game activity's package manager, so the
        // server's address is written there.
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).applicationInfo.metaData
                .putString("FN_CGI_PREFIX", "http://127.0.0.1:" + server.getAddress().getPort());
        FNLifecycleBroadcast.getInstance().setFcmListener(finished::countDown);
        AntiAddiction.showConfirmDialog("张三", "110101199003071233");
    }

    /** Confirms and waits until the reply has been acted on, or a toast shows. */
    FcmConfirmActivity confirm() throws Exception {
        FcmConfirmActivity screen = open(FcmConfirmActivity.class);
        ShadowToast.reset();
        click(screen, "确认提交");
        // Polls up to 600 times 50 ms, about 30 s; idling lets toasts posted from the request
        // thread show.
        for (int i = 0; i < 600 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return screen;
    }

    @Test
    public void adultIsVerifiedAndGameIsTold() throws Exception {
        serve(200, "{\"ret\":0,\"data\":{\"minor_level\":0,\"isRealNamed\":true,\"needRealName\":true,"
                + "\"fcmStich\":1,\"canLogin\":true,\"cutdown\":-1}}");
        FcmConfirmActivity screen = confirm();
        assertTrue(finished.await(10, TimeUnit.SECONDS));
        assertEquals("实名认证成功", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        assertNull(shadowOf(game).getNextStartedActivity());
        // The body carries the pair plus base fields such as os and appid.
        assertEquals("张三", posted.getString("name"));
        assertEquals("110101199003071233", posted.getString("id"));
        assertEquals("android", posted.getString("os"));
        assertEquals("fn_demo", posted.getString("appid"));
    }

    @Test
    public void minorIsVerifiedThenBanned() throws Exception {
        // A reply with canLogin false and cutdown 0 ends in one ban screen after the game is told.
        serve(200, "{\"ret\":0,\"data\":{\"minor_level\":1,\"isRealNamed\":true,\"needRealName\":true,"
                + "\"fcmStich\":1,\"canLogin\":false,\"cutdown\":0}}");
        confirm();
        assertTrue(finished.await(10, TimeUnit.SECONDS));
        // Idled so anything posted after the listener fired has run before the ban screen is
        // looked for.
        shadowOf(Looper.getMainLooper()).idle();
        open(FcmBanActivity.class);
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void refusalToastsItsMsg() throws Exception {
        // A nonzero ret toasts the reply's msg and leaves the confirm screen open.
        serve(200, "{\"ret\":1,\"msg\":\"身份信息不符\"}");
        FcmConfirmActivity screen = confirm();
        assertEquals("身份信息不符", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void threeHttpErrorsToastBadNetwork() throws Exception {
        serve(500, "{}");
        confirm();
        assertEquals("bad netwrok status!", ShadowToast.getTextOfLatestToast());
        // A 500 status is retried until three requests are made, then one network toast shows.
        assertEquals(3, requests.get());
    }

    @Test
    public void fillAgainReopensFormPrefilled() {
        AntiAddiction.showConfirmDialog("张三", "110101199003071233");
        FcmConfirmActivity screen = open(FcmConfirmActivity.class);
        // Filling again closes the confirm screen and reopens the form with both fields from its
        // extras.
        click(screen, "重新填写");
        assertTrue(screen.isFinishing());
        FcmActivity form = open(FcmActivity.class);
        assertEquals("张三", field(form, "fcm_name").getText().toString());
        assertEquals("110101199003071233", field(form, "fcm_id").getText().toString());
    }
}

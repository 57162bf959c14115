/*
 * Several parts of the state outlive a single test. The static payGame and lastPayAt follow the
 * process-wide pay manager: its listener and its two-second gap between purchases. markPayResults
 * and payResults cut the game's received lists to this test's pay messages. Tests that swap the
 * factory's store helper through reflection record the old value, and the @After method puts it
 * back together with the base URL. count and assertTracks lock server.log while reading it, and
 * waitFor polls it without running the main looper.
 */
package com.melretec.ossdk.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.example.game.GameActivity;
import com.google.pay.IabHelper;
import com.google.pay.PaidStoreHelper;
import com.melretec.ossdk.agent.account.ApiUrls;
import com.melretec.ossdk.agent.account.EventReporter;
import com.melretec.ossdk.agent.manager.ConfigManager;
import com.melretec.ossdk.agent.model.FyosRoleInfo;
import com.melretec.ossdk.agent.model.OSOrderParam;
import com.melretec.ossdk.agent.pay.PayManagerFactory;
import com.melretec.ossdk.agent.ui.OS3LoginActivity;
import com.melretec.ossdk.agent.ui.OSInitErrorActivity;
import com.melretec.ossdk.agent.util.AccountUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * In-app pay, subscription pay and role data, PayManagerFactory's checks and paid path.
 * PayManagerFactory is built once per process, on the first config reply, and reports to the pay
 * listener it first meets: in this class its results reach the first game started (payGame), while
 * ServerApi reports to the current game.
 */
public class PayTest extends SdkTestBase {
    /**
     * Request paths for order creation, purchase verification and client tracking.
     */
    private static final String ORDER = "pay/sdk/v1/order", NOTIFY = "pay/sdk/v1/notify", TRACK = "tj/sdk/v1/client";
    /**
     * The first game a test marks, kept across tests because the pay manager keeps reporting to
     * the listener it first met.
     */
    private static GameActivity payGame;
    /**
     * Time of the last purchase call the manager accepted, shared across tests because the
     * two-second gap is kept process-wide.
     */
    private static long lastPayAt;
    /**
     * Sizes of the received lists at the mark, so payResults sees only messages that came after
     * it.
     */
    private int payMark, gameMark;
    /**
     * The store helper held before a test swapped it; null when nothing was swapped.
     */
    private IabHelper unpaidHelper;

    @After
    public void unpaid() throws Exception {
        if (unpaidHelper != null) {
            storeHelper().e = unpaidHelper;
        }
        // A test that pointed the base URL at down/ may fail before restoring it, so it is always
        // reset here.
        ApiUrls.UrlPaths.setBaseUrl(server.baseUrl());
    }

    @Test
    public void inAppPayChecksThenOrdersAndReportsCancel() {
        // The config request fails: pay is not set up until the person taps "try again".
        server.initCode = -1003;
        try {
            game = Robolectric.buildActivity(GameActivity.class).setup().get();
            idleUntil(() -> shadowOf(game).peekNextStartedActivity() != null);
            FoyoOSSDK.getInstance().pay(order("gem_100"));
        } finally {
            server.initCode = 1;
        }
        assertEquals("pay status google pay is not init or order param is empty!", game.received.get(game.received.size() - 1));
        FoyoOSSDK.getInstance().subPay(order("vip_month"));
        assertEquals("pay status google pay is not init or order param is empty!", game.received.get(game.received.size() - 1));
        // Exactly two pay messages: one for each call and nothing more.
        assertEquals(2, game.received.stream().filter(s -> s.startsWith("pay ")).count());
        // Try-again fetches the config again, which sets pay up.
        click(openNext(game, OSInitErrorActivity.class), "btn_try_again");
        idleUntil(() -> ConfigManager.getInstance().isCanInit());
        markPayResults();
        FoyoOSSDK.getInstance().pay(order("gem_100"));
        // With pay set up but nobody logged in, the call is refused.
        assertEquals("[pay status please login first !]", payResults().toString());

        logInAsGuest();
        // Without a paid store the purchase ends in cancel, after the order request has been sent.
        payNow(() -> FoyoOSSDK.getInstance().pay(order("gem_100")));
        awaitPay("pay cancel");
        Map<String, String> order = server.last(ORDER);
        assertEquals("gem_100 100 gems 0.99 USD cp-1 " + AccountUtil.getCurrentUser().getUserId(), order.get("goods_id") + " "
                + order.get("goods_name") + " " + order.get("goods_price") + " " + order.get("tpp_unit") + " "
                + order.get("cp_oid") + " " + order.get("userid"));
        // Under 2 s after the last purchase: refused with a toast (the 2 s start again), no order.
        FoyoOSSDK.getInstance().pay(order("gem_100"));
        // The refused call restarts the two seconds, so the time is recorded even though no order
        // is sent.
        lastPayAt = System.currentTimeMillis();
        assertEquals(string("fyos_repurchase"), lastToast());
        // A product the store does not list: no order either.
        payNow(() -> FoyoOSSDK.getInstance().pay(order("gem_404")));
        awaitPay("pay status product id  is No exist");
        assertEquals(string("fyos_product_id_no_exist"), lastToast());
        // Neither the early repeat nor the unknown product made an order request; the only one is
        // from the cancelled purchase.
        assertEquals(1, count(ORDER));
        assertNull(server.last(NOTIFY));
    }

    @Test
    public void subscriptionPayOrdersAndReportsCancel() {
        startGame();
        markPayResults();
        logInAsGuest();
        payNow(() -> FoyoOSSDK.getInstance().subPay(order("vip_month")));
        awaitPay("pay cancel");
        Map<String, String> order = server.last(ORDER);
        assertEquals("vip_month VIP month 4.99 USD", order.get("goods_id") + " " + order.get("goods_name") + " "
                + order.get("goods_price") + " " + order.get("tpp_unit"));
        assertNull(server.last(NOTIFY));
    }

    @Test
    public void payWhileTheStoreHelperIsNotSetUpReportsAndClosesTheDialog() throws Exception {
        startGame();
        markPayResults();
        logInAsGuest();
        unpaidHelper = storeHelper().e;
        // A helper that has not been set up makes pay report "not init" and close its dialog
        // before any order.
        storeHelper().e = new IabHelper(game, "standin-public-key");
        payNow(() -> FoyoOSSDK.getInstance().pay(order("gem_100")));
        assertEquals("[pay status google pay is not init]", payResults().toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(server.last(ORDER));
    }

    @Test
    public void paidPurchasesAreVerifiedThenConsumedOrReported() throws Exception {
        startGame();
        markPayResults();
        logInAsGuest();
        paidStore();
        payNow(() -> FoyoOSSDK.getInstance().pay(order("gem_100")));
        idleUntilRequest(NOTIFY);
        // A consumed in-app purchase is reported with the goods id and the oid the verification
        // request carried.
        awaitPay("pay success gem_100 " + server.last(NOTIFY).get("oid"));
        assertTrue(server.last(NOTIFY).get("receipt_data").contains("\"currBuyType\":\"inapp\""));
        // A subscription is verified and reported without ids; it is not consumed.
        payNow(() -> FoyoOSSDK.getInstance().subPay(order("vip_month")));
        // A subscription's success message has an empty goods id and an empty order id, hence the
        // two spaces.
        awaitPay("pay success  ");
        assertTrue(server.last(NOTIFY).get("receipt_data").contains("\"currBuyType\":\"subs\""));
        // The consumed purchase is no longer pending: entering the game verifies nothing more.
        FoyoOSSDK.getInstance().submitData(role(11));
        idle();
        assertEquals(2, count(NOTIFY));
        assertEquals(2, payResults().size());
    }

    @Test
    public void roleDataTrackedKeptAndPendingPurchaseDeliveredOnEnteringGame() throws Exception {
        startGame();
        markPayResults();
        logInAsGuest();
        // Types 10 and 12 are tracked as events 108 and 109 and are not kept as role info; type 11
        // is tracked as 107 and kept.
        assertTracks(role(10), "108");
        assertTracks(role(12), "109");
        assertNull(AccountUtil.getRoleInfo());
        // A paid purchase whose verification cannot reach the server stays pending in the store.
        paidStore();
        synchronized (server) {
            payNow(() -> FoyoOSSDK.getInstance().pay(order("gem_100")));
            // waitFor does not run the main looper, so the base URL moves to down/ after the order
            // reached the server but before the queued verification runs.
            waitFor(ORDER);
            ApiUrls.UrlPaths.setBaseUrl(server.baseUrl() + "down/");
        }
        idleUntil(() -> payResults().size() == 1);
        // Verification under down/ gets a 404, reported as an inner error, and the purchase stays
        // in the store.
        assertEquals("[pay status inner err responseCode : 404]", payResults().toString());
        ApiUrls.UrlPaths.setBaseUrl(server.baseUrl());
        FyosRoleInfo entering = role(11);
        assertTracks(entering, "107");
        assertSame(entering, AccountUtil.getRoleInfo());
        // Entering the game with type 11 verifies the pending purchase again, now on the restored
        // URL.
        idleUntilRequest(NOTIFY);
        awaitPay("pay success gem_100 " + server.last(NOTIFY).get("oid"));
    }

    /** Puts the paid store helper in place of the one that the pay manager's store helper holds. */
    private void paidStore() throws Exception {
        // The old helper is recorded first so the @After method can put it back.
        unpaidHelper = storeHelper().e;
        storeHelper().e = new PaidStoreHelper(game);
    }

    private static com.google.pay.a storeHelper() throws Exception {
        Field payHelper = PayManagerFactory.class.getDeclaredField("payHelper");
        payHelper.setAccessible(true);
        return (com.google.pay.a) payHelper.get(PayManagerFactory.SingletonHolder.get());
    }

    /** submitData(role) sends the tracking request that reportStatistic(event, role) sends (same second: tm is in it). */
    private static void assertTracks(FyosRoleInfo role, String event) {
        // The request carries tm in whole seconds, so the two calls give equal bodies only within
        // one second; up to three attempts are made.
        for (int attempt = 0; attempt < 3; attempt++) {
            int before = count(TRACK);
            long second = System.currentTimeMillis() / 1000;
            FoyoOSSDK.getInstance().submitData(role);
            EventReporter.getInstance().reportStatistic(event, role, 0);
            boolean sameSecond = System.currentTimeMillis() / 1000 == second;
            // Both requests must be logged before they are read; the later idle lets any trailing
            // work settle.
            idleUntil(() -> count(TRACK) >= before + 2);
            idle();
            if (sameSecond) {
                List<String> sent = new ArrayList<>();
                // The server thread appends to the log, so it is read under the lock; skip(before)
                // keeps only this attempt's requests.
                synchronized (server.log) {
                    server.log.stream().filter(call -> call.path.equals(TRACK)).skip(before)
                            .forEach(call -> sent.add(call.params.get("transdata")));
                }
                // Duplicate bodies shrink the set: for example ["x", "x"] gives a set of 1, less
                // than the list's 2.
                assertTrue(event, sent.size() > new HashSet<>(sent).size());
                return;
            }
        }
        // Reached only if the second changed during every one of the three attempts.
        fail("the second changed each time");
    }

    private void logInAsGuest() {
        FoyoOSSDK.getInstance().login(game);
        idle();
        click(openNext(game, OS3LoginActivity.class), "dyna_tv_guest_login");
        // Waits on the guest login reply before any pay call, which needs a logged-in user.
        idleUntil(() -> game.received.stream().anyMatch(s -> s.startsWith("login success")));
    }

    /** Pays once the 2 s since the last accepted purchase (kept by the process-wide pay manager) are over. */
    private static void payNow(Runnable pay) {
        // 2100 ms is the two-second gap plus 100 ms of margin; for example, last pay at 10 000 and
        // now 11 500 gives a sleep of 600 ms.
        long wait = lastPayAt + 2100 - System.currentTimeMillis();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        pay.run();
        // Every call made through here counts as accepted and restarts the gap.
        lastPayAt = System.currentTimeMillis();
        // Runs the main-thread work the pay call posted, such as dialogs and toasts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void markPayResults() {
        // Only the first game marked becomes payGame; later tests keep reading its list as well as
        // their own.
        if (payGame == null) {
            payGame = game;
        }
        payMark = payGame.received.size();
        gameMark = game.received.size();
    }

    /** What the pay listeners (the process-wide pay manager's and this game's) got in this test. */
    private List<String> payResults() {
        // Messages since the mark from payGame, plus the current game's when it is a different
        // activity, so each result is counted once.
        List<String> results = new ArrayList<>(payGame.received.subList(payMark, payGame.received.size()));
        if (game != payGame) {
            results.addAll(game.received.subList(gameMark, game.received.size()));
        }
        // Only messages that begin with "pay " are kept; login and init messages are dropped.
        results.removeIf(what -> !what.startsWith("pay "));
        return results;
    }

    private void awaitPay(String expected) {
        idleUntil(() -> payResults().contains(expected));
    }

    /** The params of the request the server got on path; waits for it without running the main looper. */
    private static Map<String, String> waitFor(String path) {
        // Polls up to 200 times every 50 ms, about 10 s, and returns null if the request never
        // arrives.
        for (int i = 0; i < 200 && server.last(path) == null; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return server.last(path);
    }

    private static int count(String path) {
        synchronized (server.log) {
            return (int) server.log.stream().filter(call -> call.path.equals(path)).count();
        }
    }

    private static OSOrderParam order(String goodsId) {
        // The same cp order id and role are used for every product, so a test's orders differ only
        // by goods id.
        OSOrderParam order = new OSOrderParam();
        order.setGoodsId(goodsId);
        order.setCpOrderId("cp-1");
        order.setsId("1");
        order.setRoleId("r1");
        order.setRoleName("Hero");
        order.setExt("");
        return order;
    }

    private static FyosRoleInfo role(int type) {
        FyosRoleInfo role = new FyosRoleInfo();
        // Id and name are built from the type, so each role type sends different tracked data.
        role.type = type;
        role.roleId = "r" + type;
        role.roleName = "Hero" + type;
        role.roleCreateTime = "1700000000";
        role.serverId = "1";
        role.serverName = "S1";
        role.roleLevel = "3";
        role.roleVipLevel = "0";
        return role;
    }
}

/*
 * Drives Huawei through init, login, pay, role saving, account changes and the float window under
 * Robolectric. HMSAgent's public static fields pick each HMS answer, and SdkServer answers the
 * network calls through the JVM proxy. setUp resets HMSAgent, starts a fresh server, and makes a
 * new RSA pair and a fresh Activity. start() then builds Huawei and blocks until init answers, so
 * each test that calls it begins after init. Every later call goes through Host.call, which runs
 * the main looper until the listener hears back.
 */
package com.belvazo.msdk.api.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.belvazo.Host;
import com.belvazo.msdk.api.MultiSDKUtils;
import com.belvazo.server.SdkServer;
import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.pay.PaySignUtil;
import com.huawei.hms.support.api.entity.game.GameUserData;
import com.huawei.hms.support.api.entity.pay.PayReq;
import com.huawei.hms.support.api.pay.PayResultInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPair;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class HuaweiTest {

    private SdkServer server;
    private KeyPair payKeys;
    private Activity activity;
    /**
     * JUnit builds a new instance for each test method, so every test gets its own init listener;
     * start() waits on it.
     */
    private final Host.Result init = new Host.Result();

    @Before
    public void setUp() throws Exception {
        // HMSAgent keeps its answers in static fields that outlive a test, so they are restored
        // before each one.
        HMSAgent.reset();
        server = Host.startServer();
        payKeys = Host.payKeys();
        activity = Host.gameActivity();
    }

    @After
    public void tearDown() {
        // The proxy properties stay set after this; the next setUp points them at the new server.
        server.stop();
    }

    private Huawei start() throws Exception {
        Huawei huawei = new Huawei(activity, Host.initBean(payKeys), init);
        Host.await(init::done);
        return huawei;
    }

    private Host.Result login(Huawei huawei) throws InterruptedException {
        return Host.call(result -> huawei.login(activity, result));
    }

    private Host.Result pay(Huawei huawei) throws InterruptedException {
        return Host.call(result -> huawei.pay(activity, "gems60", "Gems", "60 gems", "6", "6", "1", "game-order-1",
                "s1", 6, 6.0f, 0, result));
    }

    @Test
    public void initStoresReferAndReportsSuccess() throws Exception {
        start();
        assertNotNull(init.toString(), init.bundle);
        assertEquals("refer_26_adid-1", MultiSDKUtils.getRefer(activity));
    }

    @Test
    public void initSucceedsWhenReferLookupOrConnectFails() throws Exception {
        // With the server down the refer lookup fails, and connectResult 5 makes the HMS connect
        // fail; init must still report success, with an empty refer.
        server.stop();
        HMSAgent.connectResult = 5;
        Huawei huawei = start();
        assertNotNull(init.bundle);
        assertEquals("", MultiSDKUtils.getRefer(activity));

        // the next login connects first
        server = Host.startServer();
        // The new server gets a new port, which startServer points the proxy at again;
        // connectResult 0 lets the connect before this login succeed.
        HMSAgent.connectResult = 0;
        assertNotNull(login(huawei).bundle);
    }

    @Test
    public void loginIsVerifiedByServerAndShowsFloatWindow() throws Exception {
        Host.Result result = login(start());
        // 900001 is the player id HMSAgent.reset puts in Game.user, and the server returns
        // playerId as uid.
        assertEquals(result.toString(), "900001", result.bundle.getString("uid"));
        assertEquals("refer_26_adid-1", result.bundle.getString("refer"));
        assertTrue(HMSAgent.Game.floatWindowShown);
    }

    @Test
    public void failedHmsLoginOrRefusedVerificationReach203() throws Exception {
        Huawei huawei = start();
        // A non-zero sign-in code from HMS should end the login with 203.
        HMSAgent.Game.loginResult = 7;
        assertEquals(Integer.valueOf(203), login(huawei).code);

        HMSAgent.Game.loginResult = 0;
        // This time the last field is empty where reset puts hms-sign-<ts>, so HMS signs in but
        // the server's verification refuses the login; this also ends in 203 and leaves the float
        // window hidden.
        HMSAgent.Game.user = new GameUserData("Player", "900002", 1, 1, "1", "");
        assertEquals(Integer.valueOf(203), login(huawei).code);
        assertFalse(HMSAgent.Game.floatWindowShown);
    }

    @Test
    public void payCreatesOrderAndSignsPayReqThenEndsUnpaid() throws Exception {
        Host.Result result = pay(start());
        // payResult defaults to UNPAID (1), so the flow ends with this failure message after the
        // order was created and the request was signed.
        assertEquals("支付失败！", result.msg);
        PayReq payReq = HMSAgent.Pay.lastPayReq;
        // The requestId begins with the gid 1001, as does the moid that SdkServer builds from gid,
        // time and a counter.
        assertTrue(payReq.requestId, payReq.requestId.startsWith(Host.GID));
        // The 6.0f price reaches HMS as the two-decimal string 6.00.
        assertEquals("6.00", payReq.amount);
        // The request was signed with the private key carried in the init bean, so it checks under
        // the matching public key.
        assertTrue(PaySignUtil.checkSign(payReq, Base64Util.encode(payKeys.getPublic().getEncoded())));
    }

    @Test
    public void payCancelAndUnconfirmedResults() throws Exception {
        Huawei huawei = start();
        String publicKey = Base64Util.encode(payKeys.getPublic().getEncoded());
        HMSAgent.Pay.payResult = 30000;
        // Pay code 30000 is reported with the cancel message, not the failure message.
        assertEquals("用户取消支付！", pay(huawei).msg);

        // a success whose sign does not check is confirmed by a signed order query
        HMSAgent.Pay.payResult = 0;
        HMSAgent.Pay.payResultInfo = new PayResultInfo("r1", "6.00", null, "bad sign");
        // orderResult stays UNPAID, so the order query does not confirm a payment and the result
        // is still a failure.
        assertEquals("支付失败！", pay(huawei).msg);
        assertTrue(PaySignUtil.checkSign(HMSAgent.Pay.lastOrderRequest, publicKey));

        // Cleared so that the next check proves this attempt made its own order query.
        HMSAgent.Pay.lastOrderRequest = null;
        // Code 30005 also leads to a signed order query rather than an immediate failure.
        HMSAgent.Pay.payResult = 30005;
        assertEquals("支付失败！", pay(huawei).msg);
        assertTrue(PaySignUtil.checkSign(HMSAgent.Pay.lastOrderRequest, publicKey));
    }

    @Test
    public void submitRoleInfoSavesPlayerInfo() throws Exception {
        Huawei huawei = start();
        HashMap<String, String> role = new HashMap<String, String>();
        role.put("roleName", "Hero");
        role.put("roleLevel", "12");
        role.put("serverName", "S1");
        huawei.submitRoleInfo(role);
        // savePlayerInfo answers on the main looper and stores the info only while connected, so
        // the test waits for it.
        Host.await(() -> HMSAgent.Game.playerInfo != null);
        // roleName arrives as role and roleLevel as rank.
        assertEquals("Hero", HMSAgent.Game.playerInfo.role);
        assertEquals("12", HMSAgent.Game.playerInfo.rank);
    }

    @Test
    public void accountSwitchChangeLogoutAndExit() throws Exception {
        Huawei huawei = start();
        // Logging in registers the login handler that switchAccount calls later.
        login(huawei);
        Host.Result back = new Host.Result();
        huawei.setBackToGameLoginListener(back);
        // Simulates an account switch inside HMS; the listener passed to
        // setBackToGameLoginListener must hear of it.
        HMSAgent.Game.switchAccount();
        Host.await(back::done);

        // changeAccount signs in again and gets the same default player, 900001.
        assertEquals("900001", Host.call(result -> huawei.changeAccount(activity, result)).bundle.getString("uid"));
        assertNotNull(Host.call(result -> huawei.logout(activity, result)).bundle);
        assertNotNull(Host.call(result -> huawei.showExitDailog(activity, result)).bundle);
    }

    @Test
    public void floatWindowFollowsLifecycleOnlyAfterLogin() throws Exception {
        Huawei huawei = start();
        // Before login, resuming must not show the float window.
        huawei.onResume();
        assertFalse(HMSAgent.Game.floatWindowShown);
        login(huawei);
        // After login, pause hides the window and resume shows it again.
        huawei.onPause();
        assertFalse(HMSAgent.Game.floatWindowShown);
        huawei.onResume();
        assertTrue(HMSAgent.Game.floatWindowShown);
    }
}

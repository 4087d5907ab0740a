/*
 * A Robolectric test that takes the game's part. It starts the SDK server, builds the Huawei
 * channel with an InitBean made from the pay keys, waits for init, and then runs login, role
 * submission, pay, account change, pause, resume and logout, printing what each listener is told.
 * It then calls PayManager's app pay and H5 pay. Last, it sends one form POST through HttpSender
 * with its own RetryPolicy and stops the server.
 */
package com.belvazo;

import android.app.Activity;

import com.belvazo.msdk.api.sdk.Huawei;
import com.belvazo.net.retry.HttpSender;
import com.belvazo.net.retry.RequestListener;
import com.belvazo.pay.alipay.PayManager;
import com.belvazo.server.SdkServer;
import com.huawei.android.hms.agent.HMSAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

/**
 * The game's part, run by `mvn -q test -Dtest=GameExample`: it creates the Huawei channel against
 * the stand-ins, calls each job, and prints what each listener is told.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    private static void print(String job, Host.Result result) {
        System.out.println(job + " -> " + result);
    }

    @Test
    public void run() throws Exception {
        SdkServer server = Host.startServer();
        Activity activity = Host.gameActivity();

        Host.Result init = new Host.Result();
        Huawei huawei = new Huawei(activity, Host.initBean(Host.payKeys()), init);
        // Init reports through the listener passed to the constructor, so the test blocks here
        // until it is done.
        Host.await(init::done);
        print("init", init);
        print("login", Host.call(result -> huawei.login(activity, result)));

        HashMap<String, String> role = new HashMap<String, String>();
        role.put("roleName", "Hero");
        role.put("roleLevel", "12");
        role.put("serverName", "S1");
        huawei.submitRoleInfo(role);
        Host.await(() -> HMSAgent.Game.playerInfo != null);
        System.out.println("submitRoleInfo -> HMS saved role " + HMSAgent.Game.playerInfo.role);

        // Arguments follow Platform.pay's order: product id, name, description, price, money,
        // count, the game's order id, server id, productPrice, dmoney and channelType.
        print("pay", Host.call(result -> huawei.pay(activity, "gems60", "Gems", "60 gems", "6", "6", "1",
                "game-order-1", "s1", 6, 6.0f, 0, result)));
        print("changeAccount", Host.call(result -> huawei.changeAccount(activity, result)));
        huawei.onPause();
        System.out.println("onPause -> float window shown: " + HMSAgent.Game.floatWindowShown);
        huawei.onResume();
        System.out.println("onResume -> float window shown: " + HMSAgent.Game.floatWindowShown);
        print("logout", Host.call(result -> huawei.logout(activity, result)));

        PayManager payManager = new PayManager();
        // The order string is handed over as given, with showLoading false.
        print("alipay app pay", Host.call(result -> payManager.pay(activity, "app_id=1&biz_content=order", false, result)));
        print("alipay h5 pay", Host.call(result ->
                payManager.h5Pay(activity, "https://mclient.alipay.com/cashier?return_url=game", result)));

        // A one-element array lets the anonymous listener set the answer that the test polls
        // further down.
        final String[] answer = new String[1];
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("gid", Host.GID);
        params.put("productName", "Gems");
        new HttpSender().send(new HttpSender.RequestInfo("http://api.gamesdk.example/api/order", "post", params, null,
                HttpSender.RequestInfo.HttpContentType.FORM, new RequestListener() {
                    public void onRequestSuccess(String result) {
                        answer[0] = "onRequestSuccess " + result;
                    }

                    public void onRequestError(String msg) {
                        answer[0] = "onRequestError " + msg;
                    }
                }, new HttpSender.RetryPolicy(2)));
        Host.await(() -> answer[0] != null);
        System.out.println("HttpSender RequestInfo -> " + answer[0]);
        server.stop();
    }
}

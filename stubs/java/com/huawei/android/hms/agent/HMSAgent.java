/*
 * Stand-in for HMSAgent, the entry to HMS, Huawei's sign-in and pay service. Each call answers later
 * on the main looper. Connect and sign-in succeed with a stand-in player; pay answers unpaid. Only a
 * test's own call changes an answer, through the public static fields; reset() restores them.
 */
package com.huawei.android.hms.agent;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.huawei.android.hms.agent.common.handler.CheckUpdateHandler;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.game.handler.LoginHandler;
import com.huawei.android.hms.agent.game.handler.SaveInfoHandler;
import com.huawei.android.hms.agent.pay.handler.GetOrderHandler;
import com.huawei.android.hms.agent.pay.handler.PayHandler;
import com.huawei.hms.support.api.entity.game.GamePlayerInfo;
import com.huawei.hms.support.api.entity.game.GameUserData;
import com.huawei.hms.support.api.entity.pay.OrderRequest;
import com.huawei.hms.support.api.entity.pay.PayReq;
import com.huawei.hms.support.api.pay.OrderResult;
import com.huawei.hms.support.api.pay.PayResultInfo;

public class HMSAgent {

    public static final int NOT_CONNECTED = -1;
    public static final int UNPAID = 1;

    /** The connect answer: 0 connects. */
    public static int connectResult;
    static boolean connected;

    static {
        reset();
    }

    public static void reset() {
        connectResult = 0;
        connected = false;
        String ts = String.valueOf(System.currentTimeMillis());
        Game.user = new GameUserData("Stand-in player", "900001", 1, 1, ts, "hms-sign-" + ts);
        Game.loginResult = 0;
        Game.loginHandler = null;
        Game.floatWindowShown = false;
        Game.playerInfo = null;
        Pay.payResult = UNPAID;
        Pay.payResultInfo = null;
        Pay.orderResult = UNPAID;
        Pay.orderResultInfo = null;
        Pay.lastPayReq = null;
        Pay.lastOrderRequest = null;
    }

    static void answer(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    public static void connect(Activity activity, ConnectHandler handler) {
        answer(() -> {
            connected = connectResult == 0;
            handler.onConnect(connectResult);
        });
    }

    /**
     * Always answers 0 without any check, unlike HMS, which checks for an update.
     */
    public static void checkUpdate(Activity activity, CheckUpdateHandler handler) {
        answer(() -> handler.onResult(0));
    }

    public static class Game {
        /** The sign-in answer, given only while connected: 0 signs user in. */
        public static int loginResult;
        public static GameUserData user;
        public static boolean floatWindowShown;
        public static GamePlayerInfo playerInfo;
        static LoginHandler loginHandler;

        /**
         * forceLogin is ignored here; in HMS it decides whether sign-in may show its UI.
         */
        public static void login(LoginHandler handler, int forceLogin) {
            loginHandler = handler;
            answer(() -> {
                int rst = connected ? loginResult : NOT_CONNECTED;
                handler.onResult(rst, rst == 0 ? user : null);
            });
        }

        /** The player switched accounts inside HMS: the last login's handler hears of it. */
        public static void switchAccount() {
            answer(() -> loginHandler.onChange());
        }

        /**
         * Only sets a flag, where HMS draws its floating game toolbar.
         */
        public static void showFloatWindow(Activity activity) {
            floatWindowShown = true;
        }

        public static void hideFloatWindow(Activity activity) {
            floatWindowShown = false;
        }

        public static void savePlayerInfo(GamePlayerInfo info, SaveInfoHandler handler) {
            answer(() -> {
                playerInfo = connected ? info : null;
                handler.onResult(connected ? 0 : NOT_CONNECTED);
            });
        }
    }

    public static class Pay {
        public static int payResult;
        public static PayResultInfo payResultInfo;
        public static int orderResult;
        public static OrderResult orderResultInfo;
        public static PayReq lastPayReq;
        public static OrderRequest lastOrderRequest;

        /**
         * Records the request and answers without any pay screen, unlike HMS, which opens its
         * cashier.
         */
        public static void pay(PayReq payReq, PayHandler handler) {
            lastPayReq = payReq;
            answer(() -> handler.onResult(payResult, payResultInfo));
        }

        public static void getOrderDetail(OrderRequest request, GetOrderHandler handler) {
            lastOrderRequest = request;
            answer(() -> handler.onResult(orderResult, orderResultInfo));
        }
    }
}

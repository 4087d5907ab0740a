/*
 * Base for a channel adapter. The constructor stores the context, config and init listener, then
 * calls the subclass's initPlatform; Java runs this before the subclass's own field initializers
 * and constructor body, so those fields are still unset inside initPlatform. login sets
 * loginInProgress and hands off to loginPlatform. pay first creates an order on the SDK server
 * through MRequestManager, then calls payPlatform with the returned moid and the whole data JSON.
 * loginSuccessCallBack turns verified login JSON into a Bundle, and the remaining hooks here only
 * log or store a value.
 */
package com.belvazo.msdk.api.sdk;

import android.content.Context;
import android.os.Bundle;

import com.belvazo.msdk.BelvaZoCore;
import com.belvazo.msdk.api.InitBean;
import com.belvazo.msdk.api.MRequestCallBack;
import com.belvazo.msdk.api.MRequestManager;
import com.belvazo.msdk.api.SQResultListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/** Base of the channel adapters: the game calls its public methods. */
public abstract class Platform {

    /** The game's current login listener. */
    public static SQResultListener listener;

    protected Context context;
    protected InitBean init;
    protected SQResultListener initListener;
    /**
     * Set to true by login before loginPlatform runs.
     */
    protected boolean loginInProgress = false;
    /** The channel's extra order data, as JSON, sent with the order request. */
    protected String pdata = "";
    /**
     * The last role info the game submitted; each submitRoleInfo call replaces it rather than
     * merging.
     */
    protected HashMap<String, String> userMap;

    public Platform(Context context, InitBean init, SQResultListener initListener) {
        this.context = context;
        this.init = init;
        this.initListener = initListener;
        initPlatform();
    }

    protected abstract void initPlatform();

    protected abstract void loginPlatform(SQResultListener listener);

    protected abstract void payPlatform(Context context, String productId, String productName, String productDesc,
                                        String price, String money, String count, String orderOnly, String serverId,
                                        int productPrice, float dmoney, int channelType, String moid, String data,
                                        SQResultListener payListener);

    public abstract void showExitDailog(Context context, SQResultListener listener);

    public void login(Context context, SQResultListener listener) {
        loginInProgress = true;
        loginPlatform(listener);
    }

    /** Creates the order on the SDK server, then hands its moid and data to the channel's pay. */
    public void pay(Context context, String productId, String productName, String productDesc, String price,
                    String money, String count, String orderOnly, String serverId, int productPrice, float dmoney,
                    int channelType, SQResultListener listener) {
        HashMap<String, String> params = new HashMap<String, String>();
        // pdata starts as an empty string, so the server gets an empty pdata unless a subclass
        // sets one.
        params.put("pdata", pdata);
        params.put("productName", productName);
        params.put("productDesc", productDesc);
        params.put("money", money);
        params.put("orderOnly", orderOnly);
        params.put("serverId", serverId);
        // MRequestManager adds gid, pid and refer to this map and shows a progress dialog (true)
        // while the order is created.
        new MRequestManager(context).orderRequest(params, new MRequestCallBack() {
            @Override
            public void onRequestSuccess(String result) {
                try {
                    // result is the answer's data field, such as {"moid":"M1",...}; with no moid
                    // the JSONException path reports failure 203.
                    String moid = new JSONObject(result).getString("moid");
                    // The whole data JSON is passed on as data, so the channel can read fields
                    // beyond moid.
                    payPlatform(context, productId, productName, productDesc, price, money, count, orderOnly,
                            serverId, productPrice, dmoney, channelType, moid, result, listener);
                } catch (JSONException e) {
                    listener.onFailture(203, "下单失败");
                }
            }

            @Override
            public void onRequestError(String error) {
                // Network and server errors use the same code 203, carrying MRequestManager's
                // message.
                listener.onFailture(203, error);
            }
        }, true);
    }

    /** Hands the login data that the SDK server verified to the game, each field a string. */
    protected void loginSuccessCallBack(String result, SQResultListener listener) {
        try {
            JSONObject data = new JSONObject(result);
            Bundle bundle = new Bundle();
            // Each value is read with getString, so numbers become text: {"uid":42} puts the
            // string "42" in the Bundle.
            for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                String key = keys.next();
                bundle.putString(key, data.getString(key));
            }
            listener.onSuccess(bundle);
        } catch (JSONException e) {
            listener.onFailture(203, "登录失败");
        }
    }

    protected String mapToJson(HashMap<String, String> map) {
        // HashMap has no key order, so the order of fields in the JSON may vary between calls.
        return new JSONObject(map).toString();
    }

    public void submitRoleInfo(HashMap<String, String> infos) {
        userMap = infos;
    }

    public void changeAccount(Context context, SQResultListener listener) {
        // The field is static, so the listener is shared by every Platform instance; this base
        // does nothing else with it.
        Platform.listener = listener;
    }

    public void setSwitchAccountListener(SQResultListener switchListener) {
        // The base only logs; the listener is not kept.
        BelvaZoCore.sendLog("setSwitchAccountListener");
    }

    public void setBackToGameLoginListener(SQResultListener backListener) {
        BelvaZoCore.sendLog("setBackToGameLoginListener");
    }

    public void logout(Context context, SQResultListener listener) {
        BelvaZoCore.sendLog("logout");
    }

    public void onResume() {
        BelvaZoCore.sendLog("onResume");
    }

    public void onPause() {
        BelvaZoCore.sendLog("onPause");
    }

    public void onDestroy() {
        BelvaZoCore.sendLog("onDestroy");
    }
}

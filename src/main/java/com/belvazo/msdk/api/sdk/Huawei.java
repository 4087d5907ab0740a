/*
 * Adapts the generic Platform flow to the HMS game and payment agent. Initialization first asks a
 * channel endpoint for a refer value and stores it, then connects HMS. Login needs a live
 * connection; without one it reconnects with isNeedLogin set, so the connect callback resumes
 * login. An HMS login flagged as authorised is checked by the game server through MRequestManager
 * before the listener is told and the floating window is shown. Payments build a signed PayReq,
 * check the returned signature against PAY_RSA_PUBLIC, and fall back to an order-detail query for
 * unverified or ambiguous results, sending outcomes through mPayHandler to the stored pay
 * listener.
 */
package com.belvazo.msdk.api.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.CheckUpdateHandler;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.game.handler.LoginHandler;
import com.huawei.android.hms.agent.game.handler.SaveInfoHandler;
import com.huawei.android.hms.agent.pay.PaySignUtil;
import com.huawei.android.hms.agent.pay.handler.GetOrderHandler;
import com.huawei.android.hms.agent.pay.handler.PayHandler;
import com.huawei.hms.support.api.entity.game.GamePlayerInfo;
import com.huawei.hms.support.api.entity.game.GameUserData;
import com.huawei.hms.support.api.entity.pay.OrderRequest;
import com.huawei.hms.support.api.entity.pay.PayReq;
import com.huawei.hms.support.api.pay.OrderResult;
import com.huawei.hms.support.api.pay.PayResultInfo;
import com.belvazo.afinal.FinalHttp;
import com.belvazo.afinal.http.AjaxCallBack;
import com.belvazo.afinal.http.AjaxParams;
import com.belvazo.msdk.BelvaZoCore;
import com.belvazo.msdk.api.InitBean;
import com.belvazo.msdk.api.MRequestCallBack;
import com.belvazo.msdk.api.MRequestManager;
import com.belvazo.msdk.api.MultiSDKUtils;
import com.belvazo.msdk.api.SQResultListener;
import com.belvazo.msdk.utils.ZipString;
import com.sy37sdk.utils.LogUtil;
import com.sy37sdk.utils.Util;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Huawei extends Platform {
    protected static final String TAG = "HuaweiSDK";
    private static final String REQUEST_URL = "http://api.gamesdk.example/api/getReferByChannel";
    /**
     * Internal message codes for mPayHandler's what field; they are not HMS result codes, which
     * are mapped onto them in payPlatform and getHuaWeiOrderDetail.
     */
    private static final int PAY_SUCCESS = 0; // 支付成功
    private static final int PAY_FAILED = 1; // 支付失败
    private static final int PAY_CANCEL = -1; //支付取消

    /**
     * Public key handed to PaySignUtil.checkSign to verify both pay results and order-detail
     * results.
     */
    private String PAY_RSA_PUBLIC =
            "MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBAJRqFD4RNkvmFyQKICG6o8HLJjtVeNJhM/Mbvup7Df6mNzscw1pQVsAv54l/u5sc25mivJFci8eLk/zVkDhETHECAwEAAQ==";

    /**
     * Sent as the pversion field in the server login verification request.
     */
    private String huaweiSDKVersion = "2.6.3.306";

    /**
     * Routes this class's messages to BelvaZoCore.sendLog with a fixed prefix; some calls below
     * use BelvaZoCore.sendLog directly and carry no prefix.
     */
    private static void sendLog(String log) {
        BelvaZoCore.sendLog("华为--》" + log);
    }

    /**
     * Raw server response from the last successful login verification.
     */
    private String loginContent = "";
    /**
     * Set only after server verification succeeds; onResume and onPause show or hide the floating
     * window only while it is true.
     */
    private boolean isLoginSuccess = false;
    /**
     * Result of the last HMS connect (rst == 0); loginHms reconnects first whenever it is false.
     */
    private boolean isHmsInitSucc = false;

    /**
     * backListener is called from the HMS account-change callback and is set only through
     * setBackToGameLoginListener.
     */
    private SQResultListener backListener, switchListener;// 游戏返回登录界面监听，切换账号监听

    public Huawei(Context context, InitBean init, SQResultListener initListener) {
        super(context, init, initListener);
    }

    // 华为初始化
    @Override
    protected void initPlatform() {
        // The refer is fetched first; its callback goes on to connect HMS.
        uploadChannelInfo(init.getAdid(), new Runnable() {
            // uploadChannelInfo runs this in its success, failure and exception paths, so HMS
            // connection follows whatever happens to the refer request.
            public void run() {
                initHms(false);
            }
        });

    }

    /**
     * Connects HMS and stores whether rst was 0 before branching. With isNeedLogin true (the call
     * made from loginHms) the callback goes on to loginHms with Platform's static listener;
     * otherwise it reports initialization success to initListener. That success is sent even when
     * rst is nonzero; the failure only shows later through isHmsInitSucc.
     */
    protected void initHms(final boolean isNeedLogin) {
        //建立HMS连接.连接结果返回时会自动触发ConnectHandler类中的onConnect(int rst)方法
        HMSAgent.connect((Activity) context, new ConnectHandler() {
            public void onConnect(int rst) {
                sendLog("HMSAgent connect resultCode=" + rst);
                if (rst != 0) {
                    isHmsInitSucc = false;
                } else {
                    isHmsInitSucc = true;
                }
                if (isNeedLogin) {
                    loginHms(listener);
                } else {
                    if (initListener != null) {
                        sendLog("华为初始化完成！");
                        initListener.onSuccess(new Bundle());
                    } else {
                        sendLog("initListener is null");
                    }
                }
            }
        });

        //检查游戏是否有新版本
        HMSAgent.checkUpdate((Activity) context, new CheckUpdateHandler() {
            // The update-check result is only logged; it does not affect initialization or login.
            public void onResult(int rst) {
                sendLog("华为sdk 检查更新 : result = " + rst);
            }
        });

    }


    /**
     * Requests a refer for this adid, signed with an MD5 over the query values, and stores any
     * returned REFER with MultiSDKUtils.setRefer. callback runs after a response, after an HTTP
     * failure and after any exception while building the request.
     */
    private void uploadChannelInfo(String adid, final Runnable callback) {
        try {
            AjaxParams params = new AjaxParams();
            // The timestamp is in whole seconds; the same string goes into both the signature and
            // the time parameter.
            String time = System.currentTimeMillis() / 1000 + "";
            // Keys are joined in alphabetical order with no separators and a constant suffix, e.g.
            // adid=A, gid=1, pid=2, time=100 gives "adid=Agid=1pid=2time=100" plus the suffix
            // before hashing. The values must match the parameters put below.
            String signParams = "adid=" + adid
                + "gid=" + MultiSDKUtils.getGID(context)
                + "pid=" + MultiSDKUtils.getPID(context)
                + "time=" + time
                + "SIGN_SALT_PLACEHOLDER";
            String sign = Util.Md5(signParams);

            BelvaZoCore.sendLog("huawei after signed: " + sign);


            params.put("adid", adid);
            params.put("gid", MultiSDKUtils.getGID(context));
            params.put("pid", MultiSDKUtils.getPID(context));
            params.put("time", time);
            params.put("sign", sign);

            BelvaZoCore.sendLog("request: > " + REQUEST_URL + "\n    " + params.toString());
            FinalHttp fh = new FinalHttp();
            fh.get(REQUEST_URL, params, new AjaxCallBack<String>() {

                @Override
                public void onSuccess(String t) {

                    BelvaZoCore.sendLog("response: > " + REQUEST_URL + "\n   " + Util.encodingtoStr(t));
                    try {

                        JSONObject jsonObj = new JSONObject(t);
                        String preRefer = MultiSDKUtils.getRefer(context);
                        BelvaZoCore.sendLog("旧的refer=" + preRefer);
                        // optString falls back to the stored refer when data has no REFER, so the
                        // old value is kept. A response without a data object throws
                        // JSONException, skipping setRefer while still running callback.
                        String refer = jsonObj.getJSONObject("data").optString("REFER", preRefer);

                        MultiSDKUtils.setRefer(context, refer);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    BelvaZoCore.sendLog("当前refer=" + MultiSDKUtils.getRefer(context));
                    callback.run();
                }

                //当前没有网络 需要提示用户
                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    // The user sees a tip, but initialization still proceeds with whatever refer
                    // was stored before.
                    MultiSDKUtils.showTips(context, "网络请求失败，请重试");
                    callback.run();
                }
            });

        } catch (Exception e) {

            BelvaZoCore.sendLog("上报渠道信息出错");
            e.printStackTrace();
            callback.run();
        }
    }

    @Override
    protected void loginPlatform(SQResultListener listener) {
        // Cleared before each attempt so the floating window stays hidden until this login is
        // verified.
        isLoginSuccess = false;
        // Stored in the static Platform.listener because the connect and server-verification
        // callbacks read that field rather than this parameter.
        Platform.listener = listener;
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                loginHms(Platform.listener);
            }
        });
    }

    protected void loginHms(final SQResultListener loginListener) {
        sendLog("发起华为登录");

        // Without a connection, control returns through initHms(true), whose callback re-enters
        // this method with Platform.listener instead of loginListener.
        if (!isHmsInitSucc) {
            initHms(true);
            return;
        }
        sendLog("调用华为登录");

        //发起登录请求， 调用该接口需要至少一个activity进行， 否则无法执行
        HMSAgent.Game.login(new LoginHandler() {
            public void onResult(int retCode, GameUserData user) {
                // Only a result with getIsAuth() == 1 goes on to server verification; a successful
                // result with any other auth value makes no further call here.
                if (retCode == 0 && user != null) {
                    sendLog("game login: onResult: retCode=" + retCode + "  user=" + user.getDisplayName()
                        + "|" + user.getPlayerId() + "|" + user.getIsAuth() + "|" + user.getPlayerLevel());
                    if (user.getIsAuth() == 1) {
                        // 游戏服务器校验通过后才显示悬浮窗
                        loginToServer(user);
                    }
                } else {
                    loginInProgress = false;
                    sendLog("game login: onResult: retCode=" + retCode);
                    // Every HMS login failure is reported to the game as code 203, whatever
                    // retCode was.
                    loginListener.onFailture(203, "登录失败");
                }
            }

            public void onChange() {
                sendLog("game login; login change");
                //切换帐号 游戏需要重新登录
                backListener.onSuccess(new Bundle());
            }
        }, 1);
    }

    /**
     * Sends the player id, level, HMS timestamp and auth sign to the game server on the UI thread.
     * On success it clears loginInProgress, stores the response, marks the login verified, shows
     * the floating window and passes the result to loginSuccessCallBack. On error it reports code
     * 203.
     */
    private void loginToServer(final GameUserData gameUserData) {

        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {

                MRequestManager mRequestManager = new MRequestManager(context);

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("pversion", huaweiSDKVersion);
                params.put("playerId", gameUserData.getPlayerId());
                params.put("playerLevel", String.valueOf(gameUserData.getPlayerLevel()));
                params.put("ts", gameUserData.getTs());
                params.put("playerSSign", gameUserData.getGameAuthSign());
                // The auth sign is sent both as is and Base64-encoded from its default-charset
                // bytes.
                params.put("playerSSignEncode", Base64Util.encode(gameUserData.getGameAuthSign().getBytes()));
                params.put("hms", "1");

                String json = mapToJson(params);
                sendLog("playerSSign" + gameUserData.getGameAuthSign());
                sendLog(json);
                mRequestManager.verifyTokenRequst(json, "0", new MRequestCallBack() {
                    @Override
                    public void onRequestSuccess(String result) {
                        loginInProgress = false;
                        loginContent = result;
                        // The outcome reaches the game only through Platform.listener, set by
                        // loginPlatform or changeAccount; when it is null, the response is kept
                        // but no callback or floating window follows.
                        if (listener != null) {
                            isLoginSuccess = true;
                            HMSAgent.Game.showFloatWindow((Activity) context);

                            loginSuccessCallBack(result, listener);
                        } else {
                            sendLog("loginListener is null");
                        }


                    }

                    @Override
                    public void onRequestError(String error) {
                        isLoginSuccess = false;
                        loginInProgress = false;
                        if (listener != null) {
                            listener.onFailture(203, "登录失败");
                        }
                    }
                }, true);
            }
        });

    }

    /**
     * Puts a JSON object built by mapToJson from the single entry hms=1 into the inherited pdata
     * field, then passes every argument unchanged to Platform.pay.
     */
    @Override
    public void pay(Context context, String productId, String productName, String productDesc,
                    String price, String money, String count, String orderOnly, String serverId, int productPrice, float dmoney, int channelType, SQResultListener listener) {

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("hms", "1");
        pdata = mapToJson(params);
        super.pay(context, productId, productName, productDesc, price, money, count, orderOnly, serverId, productPrice, dmoney, channelType, listener);
    }

    @Override
    protected void payPlatform(final Context context, String productId,
                               String productName, String productDesc, String price, String money,
                               String count, String orderOnly, String serverId, int productPrice, float dmoney, int channelType, final String moid, String data, final SQResultListener payListener) {
        // Kept in a field because the result is delivered later by mPayHandler, not by this
        // method.
        huaweiPayListener = payListener;
        ((Activity) context).runOnUiThread(
            new Runnable() {
                public void run() {

                    try {
                        // data must hold productname, productdescription, userid and username; a
                        // missing key throws JSONException, and then no result reaches
                        // payListener.
                        JSONObject jobj = new JSONObject(data);
                        final PayReq payReq = new PayReq();
                        payReq.productName = jobj.getString("productname");
                        payReq.productDesc = jobj.getString("productdescription");
                        payReq.applicationID = init.getAppid();
                        payReq.requestId = moid;

                        // dmoney is rendered with two decimals using the default locale, e.g. 6.0f
                        // gives "6.00" and 0.1f gives "0.10".
                        payReq.amount = String.format("%.2f", dmoney);// 商品金额
                        payReq.serviceCatalog = "X6";
                        payReq.merchantId = jobj.getString("userid");
                        payReq.merchantName = jobj.getString("username");
                        payReq.sdkChannel = 3;
                        payReq.urlVer = "2";
                        payReq.country = "CN";
                        payReq.currency = "CNY";
                        // moid is used as both requestId and extReserved, and getHuaWeiOrderDetail
                        // later queries by that requestId.
                        payReq.extReserved = moid;

                        // The signature covers the fields set above, so any change to them must
                        // happen before this line.
                        payReq.sign = PaySignUtil.calculateSignString(payReq, ZipString.zipString2Json(init.getPaykey()));

                        LogUtil.i("调用华为支付：订单号，" + moid + "  requestId:" + payReq.requestId);
                        HMSAgent.Pay.pay(payReq, new PayHandler() {

                            @Override
                            public void onResult(int retCode, PayResultInfo payResultInfo) {
                                sendLog(Thread.currentThread().getName());
                                sendLog("华为支付回调, resultCode: " + retCode);

                                // A success counts as paid only if its signature verifies against
                                // PAY_RSA_PUBLIC; otherwise the order is queried using the
                                // requestId from the returned result.
                                if (retCode == 0 && payResultInfo != null) {
                                    // success
                                    // verify sign 验证签名
                                    if (PaySignUtil.checkSign(payResultInfo, PAY_RSA_PUBLIC)) {
                                        mPayHandler.sendEmptyMessage(PAY_SUCCESS);
                                    } else { //verify fail
                                        sendLog("check sign fail, need to use the getHuaWeiOrderDetail to get the pay result");
                                        getHuaWeiOrderDetail(payReq.merchantId, payResultInfo.getRequestId(), payListener);
                                    }
                                } else { // pay fail
                                    // For these three codes the log calls for an order-detail
                                    // query, which is made with the request's own requestId
                                    // (moid), since payResultInfo may be null here.
                                    if (retCode == -1005 || retCode == 30002 || retCode == 30005) {
                                        // need to check the order by getHuaWeiOrderDetail
                                        sendLog("game pay fail : "
                                            + (payResultInfo == null ? "payResultInfo is null" : payResultInfo.getErrMsg())
                                            + " , need to use the getHuaWeiOrderDetail to get the pay result");
                                        getHuaWeiOrderDetail(payReq.merchantId, payReq.requestId, payListener);
                                    } else {
                                        sendLog("game pay: onResult: pay fail=" + retCode);
                                        // Only 30000 maps to cancellation; every other remaining
                                        // code maps to failure.
                                        if (retCode == 30000) {
                                            // 用户取消
                                            mPayHandler.sendEmptyMessage(PAY_CANCEL);
                                        } else {
                                            mPayHandler.sendEmptyMessage(PAY_FAILED);
                                        }
                                    }
                                }
                            }
                        });

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
    }

    /**
     * Queries HMS for the order's status, signed with the same key as the pay request, using key
     * type 1 and a millisecond timestamp. Only rst 0 with a non-null result whose signature
     * verifies counts as success; anything else posts PAY_FAILED. The result goes through
     * mPayHandler to huaweiPayListener, not to payListener.
     */
    private void getHuaWeiOrderDetail(String merchantId, String requestId, final SQResultListener payListener) {

        OrderRequest orderRequest = new OrderRequest();
        orderRequest.setKeyType("1");
        orderRequest.setMerchantId(merchantId);
        orderRequest.setRequestId(requestId);
        orderRequest.setTime(String.valueOf(System.currentTimeMillis()));
        orderRequest.setSign(PaySignUtil.calculateSignString(orderRequest, ZipString.zipString2Json(init.getPaykey())));
        HMSAgent.Pay.getOrderDetail(orderRequest, new GetOrderHandler() {

            @Override
            public void onResult(int rst, OrderResult orderResult) {
                if (rst == 0 && orderResult != null && PaySignUtil.checkSign(orderResult, PAY_RSA_PUBLIC)) {
                    mPayHandler.sendEmptyMessage(PAY_SUCCESS);
                } else {
                    sendLog("getOrderDetail: result=" + rst + ", order not confirmed");
                    mPayHandler.sendEmptyMessage(PAY_FAILED);
                }
            }
        });
    }

    /**
     * The base class handles the infos first, then they are kept in userMap. On the UI thread
     * roleLevel, roleName, serverName and partyName are copied into the HMS player info and saved;
     * the save result is only logged.
     */
    @Override
    public void submitRoleInfo(final HashMap<String, String> infos) {
        super.submitRoleInfo(infos);
        userMap = infos;
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                GamePlayerInfo playerInfo = new GamePlayerInfo();
                playerInfo.rank = infos.get("roleLevel");
                playerInfo.role = infos.get("roleName");
                playerInfo.area = infos.get("serverName");
                playerInfo.sociaty = infos.get("partyName");

                HMSAgent.Game.savePlayerInfo(playerInfo, new SaveInfoHandler() {
                    public void onResult(int rst) {
                        if (rst == 0) {
                            sendLog("保存游戏角色信息成功！");
                        } else {
                            sendLog("保存游戏角色信息失败！");
                        }
                    }
                });

            }
        });
    }

    /**
     * Replaces the static listener and calls login again, so the next login result reaches this
     * listener.
     */
    @Override
    public void changeAccount(Context context, SQResultListener listener) {
        super.changeAccount(context, listener);
        Platform.listener = listener;
        sendLog("changeAccount");
        login(context, Platform.listener);


    }

    @Override
    public void setSwitchAccountListener(SQResultListener switchListener) {
        super.setSwitchAccountListener(switchListener);
        this.switchListener = switchListener;
    }

    @Override
    public void setBackToGameLoginListener(final SQResultListener backListener) {
        super.setBackToGameLoginListener(backListener);
        this.backListener = backListener;
    }

    /**
     * Reports success to the listener immediately after the base logout, without any HMS call.
     */
    @Override
    public void logout(Context context, SQResultListener listener) {
        super.logout(context, listener);
        listener.onSuccess(new Bundle());

    }

    @Override
    public void showExitDailog(Context context, final SQResultListener listener) {
        // The exit dialog is just a logout, so the listener gets an immediate success.
        logout(context, listener);
    }

    /**
     * The floating window is shown again only after a server-verified login; the HMS call runs on
     * the UI thread.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isLoginSuccess) {
            ((Activity) context).runOnUiThread(new Runnable() {
                public void run() {
                    HMSAgent.Game.showFloatWindow((Activity) context);
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isLoginSuccess) {
            ((Activity) context).runOnUiThread(new Runnable() {
                public void run() {
                    HMSAgent.Game.hideFloatWindow((Activity) context);
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Built with the no-arg Handler, so it is bound to the Looper of the thread that creates this
     * object. Other codes are ignored.
     */
    private Handler mPayHandler = new Handler() {
        // Turns the internal codes into calls on huaweiPayListener. Failure and cancellation both
        // use code 203 and differ only in the message.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PAY_SUCCESS:

                    huaweiPayListener.onSuccess(new Bundle());
                    break;
                case PAY_FAILED:
                    huaweiPayListener.onFailture(203, "支付失败！");
                    break;
                case PAY_CANCEL:
                    huaweiPayListener.onFailture(203, "用户取消支付！");
                    break;

            }
        }
    };

    /**
     * Assigned at the start of each payPlatform call and read only by mPayHandler.
     */
    private SQResultListener huaweiPayListener;
}

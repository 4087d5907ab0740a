/*
 * Posts form requests to the SDK server through HttpSender and adds the game's gid, pid and stored
 * refer to each one. It can show a progress dialog until the answer comes. The answer is parsed as
 * JSON. State 1 passes the data field to the MRequestCallBack, any other state passes msg, and
 * text that does not parse passes a fixed error. Network failures reach the callback with the
 * message from HttpSender.
 */
package com.belvazo.msdk.api;

import android.app.ProgressDialog;
import android.content.Context;

import com.belvazo.net.retry.HttpSender;
import com.belvazo.net.retry.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/** Requests to the SDK server, which answers {"state":1,"data":...}, or another state and a msg. */
public class MRequestManager {

    private static final String VERIFY_TOKEN_URL = "http://api.gamesdk.example/api/verifyToken";
    private static final String ORDER_URL = "http://api.gamesdk.example/api/order";

    private final Context context;

    public MRequestManager(Context context) {
        this.context = context;
    }

    /** Has the server verify a channel login; data is the channel's login data as JSON. */
    public void verifyTokenRequst(String data, String flag, MRequestCallBack callBack, boolean showProgress) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("data", data);
        params.put("flag", flag);
        request(VERIFY_TOKEN_URL, params, callBack, showProgress);
    }

    /** Creates an order on the server; the answer's data holds the order's moid. */
    public void orderRequest(HashMap<String, String> params, MRequestCallBack callBack, boolean showProgress) {
        request(ORDER_URL, params, callBack, showProgress);
    }

    private void request(String url, HashMap<String, String> params, final MRequestCallBack callBack,
                         boolean showProgress) {
        // These go into the caller's own map, so a map passed to orderRequest afterwards also
        // holds gid, pid and refer.
        params.put("gid", MultiSDKUtils.getGID(context));
        params.put("pid", MultiSDKUtils.getPID(context));
        params.put("refer", MultiSDKUtils.getRefer(context));
        // The dialog is created even when it is not shown, so both listener paths can dismiss it
        // unconditionally.
        final ProgressDialog progress = new ProgressDialog(context);
        if (showProgress) {
            progress.setMessage("请稍候...");
            progress.show();
        }
        new HttpSender().send("post", url, params, null, HttpSender.RequestInfo.HttpContentType.FORM,
                new RequestListener() {
                    @Override
                    public void onRequestSuccess(String result) {
                        progress.dismiss();
                        try {
                            JSONObject json = new JSONObject(result);
                            // optInt gives 0 when state is missing or not a number, so such
                            // answers take the error path.
                            if (json.optInt("state") == 1) {
                                // getString throws when data is absent, which ends in the
                                // parse-failure message.
                                callBack.onRequestSuccess(json.getString("data"));
                            } else {
                                // optString gives an empty string when msg is missing.
                                callBack.onRequestError(json.optString("msg"));
                            }
                        } catch (JSONException e) {
                            callBack.onRequestError("数据解析失败");
                        }
                    }

                    @Override
                    public void onRequestError(String msg) {
                        progress.dismiss();
                        callBack.onRequestError(msg);
                    }
                });
    }
}

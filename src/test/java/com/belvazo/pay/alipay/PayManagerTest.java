/*
 * Checks how PayManager reports Alipay app and H5 pay results, with PayTask's static resultStatus
 * choosing the answer; setUp resets it so each test starts unpaid.
 */
package com.belvazo.pay.alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.belvazo.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayManagerTest {

    private final PayManager payManager = new PayManager();
    private Activity activity;

    @Before
    public void setUp() {
        PayTask.reset();
        activity = Host.gameActivity();
    }

    private Host.Result appPay() throws InterruptedException {
        return Host.call(result -> payManager.pay(activity, "app_id=1&biz_content=order", false, result));
    }

    private Host.Result h5Pay() throws InterruptedException {
        return Host.call(result -> assertTrue(
                payManager.h5Pay(activity, "https://mclient.alipay.com/cashier?return_url=game", result)));
    }

    @Test
    public void appPayReportsUnpaidThenSuccess() throws Exception {
        Host.Result unpaid = appPay();
        // The default status 4000 with memo unpaid comes back as failure 203 carrying that memo;
        // status 9000 gives success.
        assertEquals(Integer.valueOf(203), unpaid.code);
        assertEquals("unpaid", unpaid.msg);

        PayTask.resultStatus = "9000";
        assertNotNull(appPay().bundle);
    }

    @Test
    public void h5PayReportsAlipayPagesOnly() throws Exception {
        // A URL that is not an alipay.com page is refused, so h5Pay returns false.
        assertFalse(payManager.h5Pay(activity, "https://shop.example/pay", new Host.Result()));
        // On an alipay.com page, the unpaid status is reported as a cancel.
        assertEquals("取消支付", h5Pay().msg);

        PayTask.resultStatus = "9000";
        assertNotNull(h5Pay().bundle);
    }
}

// Stand-in for HMS's order query result (see HMSAgent); PaySignUtil checks its sign.
package com.huawei.hms.support.api.pay;

public class OrderResult {
    private final String requestId;
    private final String status;
    private final String sign;

    public OrderResult(String requestId, String status, String sign) {
        this.requestId = requestId;
        this.status = status;
        this.sign = sign;
    }
}

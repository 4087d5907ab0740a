// Stand-in for HMS's pay result (see HMSAgent); PaySignUtil checks its sign over the other fields.
package com.huawei.hms.support.api.pay;

public class PayResultInfo {
    private final String requestId;
    private final String amount;
    private final String errMsg;
    private final String sign;

    public PayResultInfo(String requestId, String amount, String errMsg, String sign) {
        this.requestId = requestId;
        this.amount = amount;
        this.errMsg = errMsg;
        this.sign = sign;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getErrMsg() {
        return errMsg;
    }
}

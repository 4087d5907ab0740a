// Stand-in for HMS's order query (see HMSAgent); PaySignUtil signs every field but sign.
package com.huawei.hms.support.api.entity.pay;

/**
 * This stub has setters only, unlike HMS's OrderRequest, which also returns each field through a
 * getter.
 */
public class OrderRequest {
    private String keyType;
    private String merchantId;
    private String requestId;
    private String time;
    private String sign;

    public void setKeyType(String keyType) {
        this.keyType = keyType;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}

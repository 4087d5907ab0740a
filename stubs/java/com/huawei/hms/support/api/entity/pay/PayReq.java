// Stand-in for HMS's pay request (see HMSAgent); PaySignUtil signs every field but sign.
package com.huawei.hms.support.api.entity.pay;

public class PayReq {
    public String productName;
    public String productDesc;
    public String applicationID;
    public String requestId;
    public String amount;
    public String serviceCatalog;
    public String merchantId;
    public String merchantName;
    public int sdkChannel;
    public String urlVer;
    public String country;
    public String currency;
    public String extReserved;
    public String sign;
}

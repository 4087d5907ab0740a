package com.belvazo.msdk.api;

/**
 * The channel's config as the game hands it in.
 */
public class InitBean {

    private final String appid;
    /** The pay private key, zipped with gzip and Base64. */
    private final String paykey;
    private final String adid;

    public InitBean(String appid, String paykey, String adid) {
        this.appid = appid;
        this.paykey = paykey;
        this.adid = adid;
    }

    public String getAppid() {
        return appid;
    }

    public String getPaykey() {
        return paykey;
    }

    public String getAdid() {
        return adid;
    }
}

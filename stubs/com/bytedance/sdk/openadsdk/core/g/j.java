/*
 * Stand-in for the ad SDK's ad data: dw is the ad's url, ig its ad id, rs its cid.
 */
package com.bytedance.sdk.openadsdk.core.g;

public class j {
    private final String url;
    private final String adId;
    private final String cid;

    public j(String url, String adId, String cid) {
        this.url = url;
        this.adId = adId;
        this.cid = cid;
    }

    public String dw() {
        return url;
    }

    public String ig() {
        return adId;
    }

    public String rs() {
        return cid;
    }
}

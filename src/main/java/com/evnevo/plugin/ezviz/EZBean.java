package com.evnevo.plugin.ezviz;

import java.io.Serializable;

/**
 * Parameters of an initSdk call, read by Gson from the JSON text that JavaScript passes; the field
 * names are the JSON keys. Passed to PlayerActivity as an Intent extra.
 */
public class EZBean implements Serializable {
    private String ezAppKey;
    private String ezToken;
    private String tenantId;
    private String shopId;
    private String shopName;
    private String url;
    private String token;
    private String deviceCode;
    private String prefix;
    private boolean canCheck;
    private boolean canTalk;
    private boolean canReplay;
    private long replayTs;

    public String getEzAppKey() {
        return ezAppKey;
    }

    public String getEzToken() {
        return ezToken;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getShopId() {
        return shopId;
    }

    public String getShopName() {
        return shopName;
    }

    public String getUrl() {
        return url;
    }

    public String getToken() {
        return token;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public String getPrefix() {
        return prefix;
    }

    public boolean isCanCheck() {
        return canCheck;
    }

    public boolean isCanTalk() {
        return canTalk;
    }

    public boolean isCanReplay() {
        return canReplay;
    }

    public long getReplayTs() {
        return replayTs;
    }
}

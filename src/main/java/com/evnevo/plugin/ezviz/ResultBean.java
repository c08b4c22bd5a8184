package com.evnevo.plugin.ezviz;

import java.io.Serializable;
import java.util.List;

/**
 * What the player screen hands back to JavaScript: the shop, the uploaded image URLs and the
 * device code.
 */
public class ResultBean implements Serializable {
    private String shopId;
    private String shopName;
    private List<String> images;
    private String deviceCode;

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }
}

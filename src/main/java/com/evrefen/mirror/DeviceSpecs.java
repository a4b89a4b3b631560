package com.evrefen.mirror;

import android.os.Build;

/**
 * The device details that the main screen shows, read from android.os.Build.
 */
public class DeviceSpecs {

    public String getModel() {
        return Build.MODEL;
    }

    public String getProductName() {
        return Build.PRODUCT;
    }

    public String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public int getSDKVersion() {
        return Build.VERSION.SDK_INT;
    }

    public String getBrand() {
        return Build.BRAND;
    }
}

package com.ellarel.yicall.jsinterface;

/** What the H5 page asks of the app through JsInterfaceUtil; MainActivity does it. */
public interface JsInterfaceCallback {
    boolean exitToast();

    void getLocationByGpsAndNet();

    void stopLocation();

    void startShare();

    void systemPhoto();

    void cameraPhoto();

    void installApk();

    void getNewAppData(int flag);

    void setGuidePic(String guideContext);

    void startAlipay(String orderInfo);

    void startWxPay(String payInfo);

    void setGuideData(String guideContext);

    void startScanQRCode();
}

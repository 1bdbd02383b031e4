package com.ellarel.yicall.ui;
public class QRScanActivity extends com.ellarel.yicall.ui.component.ZActivity {}

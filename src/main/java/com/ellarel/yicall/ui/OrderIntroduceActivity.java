package com.ellarel.yicall.ui;
public class OrderIntroduceActivity extends com.ellarel.yicall.ui.component.ZActivity {}

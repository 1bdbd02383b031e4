package com.ellarel.yicall.ui;
public class LoginActivity extends com.ellarel.yicall.ui.component.ZActivity {}

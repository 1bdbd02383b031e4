package com.ellarel.yicall.ui.fragment;
public class CartFragment extends com.ellarel.yicall.ui.component.ZActivity {}

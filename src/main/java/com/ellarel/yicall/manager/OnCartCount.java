package com.ellarel.yicall.manager;

/** Marks the activity hosting the shop fragments, whose cart adapters take it as their context. */
public interface OnCartCount {
}

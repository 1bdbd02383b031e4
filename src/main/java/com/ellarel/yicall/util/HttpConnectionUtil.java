package com.ellarel.yicall.util;

/** Named by a field of ExpressFragment; nothing is called on it. */
public class HttpConnectionUtil {
}

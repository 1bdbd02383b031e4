// Stand-in for the kymjs RxVolley library's reply: the raw body bytes of one HTTP response.
package com.kymjs.rxvolley.rx;

public class Result {
	public byte[] data;
}

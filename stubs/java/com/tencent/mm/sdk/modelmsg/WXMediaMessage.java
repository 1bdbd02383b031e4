// Stand-in for the WeChat SDK's shared message: a title, a description and a thumbnail around
// one media object (here a web page).
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
	public String title;
	public String description;
	public byte[] thumbData;

	/** Nothing is ever sent to WeChat here, so the object is not kept. */
	public WXMediaMessage(IMediaObject mediaObject) {
	}

	public interface IMediaObject {
	}
}

// Stand-in for the Umeng update SDK's description of a found update; no update is ever found here.
package com.umeng.update;

public class UpdateResponse {
}

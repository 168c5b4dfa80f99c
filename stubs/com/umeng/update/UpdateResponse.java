/*
 * Stand-in for the Umeng update SDK (com.umeng.update), an app-store check against the vendor's
 * server, which cannot be reached here: the answer of a check.
 */
package com.umeng.update;

public class UpdateResponse {

    public String version;

    public String updateLog;
}

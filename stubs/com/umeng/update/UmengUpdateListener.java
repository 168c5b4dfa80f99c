/*
 * Stand-in for the Umeng update SDK (com.umeng.update), an app-store check against the vendor's
 * server, which cannot be reached here: the check result listener the app implements.
 */
package com.umeng.update;

public interface UmengUpdateListener {

    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}

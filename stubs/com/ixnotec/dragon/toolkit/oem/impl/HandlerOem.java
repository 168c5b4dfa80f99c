/*
 * Stand-in for a class of the speech kit's vendor toolkit (com.ixnotec.dragon.toolkit), whose other
 * classes came with the app's sources but not this one; nothing of the vendor's is served. Written
 * from the toolkit files that call it: the NMTHandler of the thread that makes it (an Android Handler on that
 * thread's looper).
 */
package com.ixnotec.dragon.toolkit.oem.impl;

import android.os.Handler;

import com.ixnotec.dragon.toolkit.oem.api.NMTHandler;

public class HandlerOem implements NMTHandler {

    private final Handler handler = new Handler();

    @Override
    public void post(Runnable runnable) {
        handler.post(runnable);
    }
}

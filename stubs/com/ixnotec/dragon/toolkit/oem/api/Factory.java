/*
 * Stand-in for a class of the speech kit's vendor toolkit (com.ixnotec.dragon.toolkit), whose other
 * classes came with the app's sources but not this one; nothing of the vendor's is served. Written
 * from the toolkit files that call it: makes the platform handler.
 */
package com.ixnotec.dragon.toolkit.oem.api;

import com.ixnotec.dragon.toolkit.oem.impl.HandlerOem;

public class Factory {

    public static NMTHandler createNMTHandler() {
        return new HandlerOem();
    }
}

/*
 * Stand-in for a class of the speech kit's vendor toolkit (com.ixnotec.dragon.toolkit), whose other
 * classes came with the app's sources but not this one; nothing of the vendor's is served. Written
 * from the toolkit files that call it: a null argument is refused.
 */
package com.ixnotec.dragon.toolkit.oem.api.internal;

public class Checker {

    public static void checkArgForNull(String name, Object arg) {
        if (arg == null) {
            throw new IllegalArgumentException(name + " must not be null");
        }
    }
}

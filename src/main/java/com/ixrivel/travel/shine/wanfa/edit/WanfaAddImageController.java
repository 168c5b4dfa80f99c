/*
 * Creation controller reused for adding images; it passes the activity to the parent and keeps a
 * typed reference.
 */
package com.ixrivel.travel.shine.wanfa.edit;

import com.ixrivel.travel.shine.wanfa.create.WanfaCreateController;

public class WanfaAddImageController extends WanfaCreateController {
    private final ShineWanfaAddImageActivity host;

    public WanfaAddImageController(ShineWanfaAddImageActivity host) {
        super(host);
        this.host = host;
    }

}

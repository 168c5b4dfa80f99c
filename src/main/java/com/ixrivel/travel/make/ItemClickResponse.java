/*
 * Callback contract reporting a clicked position, its Option and a boolean flag.
 */
package com.ixrivel.travel.make;

import com.ixrivel.travel.data.make.Option;

public interface ItemClickResponse {
    public void onEvent(int position,Option option,boolean flag);
}

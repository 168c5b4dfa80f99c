/*
 * Defines the contract for one slide: each item supplies the URL of the image to show.
 */
package com.ixrivel.tehui.mall.widget;

public abstract class WheelImageData {

	public abstract String getImageUrl();
}

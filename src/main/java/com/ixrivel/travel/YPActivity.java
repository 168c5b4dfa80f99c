/*
 * Declares the type tag string for activities, shared with every implementing class.
 */
package com.ixrivel.travel;

public interface YPActivity {
	public static final String TYPE = "activity";
}

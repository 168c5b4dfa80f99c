/*
 * A parcelable shine that exposes its id, cover image URL and text.
 */
package com.ixrivel.travel.shine;

import android.os.Parcelable;

public interface IShine extends Parcelable {
	
	int getId();
	String getCoverUrl();
	String getText();

}

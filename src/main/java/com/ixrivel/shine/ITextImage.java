/*
 * Contract for a list column that supplies display text and a first-cover string.
 */
package com.ixrivel.shine;

import elmevan.widget.list.multicolumns.Column;

public interface ITextImage extends Column {

    public CharSequence getText();

    public String getFirstCover();
}

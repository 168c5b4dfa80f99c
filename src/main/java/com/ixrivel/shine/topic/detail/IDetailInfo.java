/*
 * Adds an id, a cover count and a routing type to text-image data.
 */
package com.ixrivel.shine.topic.detail;

import com.ixrivel.shine.ITextImage;

public interface IDetailInfo extends ITextImage {
    
    int getId();
    
    int getCoverTotal();
    
    String getType();
}

/*
 * Read-only source of one square feed entry for SquareItemView: identity and type, text, badge
 * flags, creator details and the items behind its cover thumbnails.
 */
package com.ixrivel.shine.square;

import com.ixrivel.shine.topic.InfoItem;

public interface ITopic {

    public int getId();

    public String getType();

    public String getName();

    public String getDescription();

    public int getTotal();

    // 展示的贴子数量
    public int getShownTotal();

    public boolean isOfficial();

    public boolean isEssence();

    public int getCreatorId();

    public String getCreatorAvatarUrl();

    public InfoItem getItem(int i);

}

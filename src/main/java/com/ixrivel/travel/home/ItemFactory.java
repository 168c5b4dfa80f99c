/*
 * Maps a JSON feed entry to the Item subclass named by its "type" field.
 */
package com.ixrivel.travel.home;

import elmevan.system.ELog;

import org.json.JSONObject;

class ItemFactory {
  private ItemFactory() {
  }

  /**
   * Returns null for a type with no match, "country" included, or when construction throws. A null
   * json also ends in the catch. Failures are logged, not thrown.
   */
  public static Item createItem(JSONObject json) {
    try {
      final String type = json.optString("type");
      if (Item.TYPE_JOURNEY.equals(type)) {
        return new JourneyItem(json);
      }
      if (Item.TYPE_TOPIC.equals(type)) {
        return new TopicItem(json);
      }
      if (Item.TYPE_BAOKUAN.equals(type)) {
        return new BaoKuanItem(json);
      }
      if (Item.TYPE_ACTIVITY.equals(type)) {
        return new ActivityItem(json);
      }
      if (Item.TYPE_COVER.equals(type)) {
        return new CoverItem(json);
      }
    } catch (Exception e) {
      ELog.e(e);
      e.printStackTrace();
    }
    return null;
  }
}

/*
 * Holds one checklist group and its items, parsed from JSON or from a Parcel. The JSON constructor
 * reads the title and builds an Item for each element of "list", while the Parcel constructor
 * reads title, selectedCount and the typed item list. Item is a nested Parcelable with its own id,
 * title and ticked flag, and only the flag can change after parsing. selectedCount is a separate
 * counter that nothing in these classes computes from the items.
 */
package com.ixrivel.travel.data;

import android.os.Parcel;
import android.os.Parcelable;

import elmevan.util.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One group of a travel checklist: a title and its items, each ticked or not. Read from
 * {"title", "list":[{"id", "title", "isSelected"}]}.
 */
public class TravelListGroup implements Parcelable {

    /**
     * KEY_TITLE and KEY_ITEM_TITLE are both "title", read at the group level and at the item
     * level.
     */
    public static final String KEY_TITLE = "title";
    public static final String KEY_LIST = "list";
    public static final String KEY_ITEM_ID = "id";
    public static final String KEY_ITEM_TITLE = "title";
    public static final String KEY_ITEM_SELECTED = "isSelected";

    /**
     * Used by Android to rebuild a group through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<TravelListGroup> CREATOR = new Parcelable.Creator<TravelListGroup>() {
        @Override
        public TravelListGroup createFromParcel(Parcel in) {
            return new TravelListGroup(in);
        }

        @Override
        public TravelListGroup[] newArray(int size) {
            return new TravelListGroup[size];
        }
    };

    private final String title;
    /**
     * Handed out as the live list by getItems.
     */
    private final List<Item> items = new ArrayList<Item>();
    /**
     * Kept by the screen as items are ticked; not read from JSON.
     */
    private int selectedCount;

    public TravelListGroup(JSONObject json) throws JSONException {
        title = json.optString(KEY_TITLE);
        // A missing "list" leaves the group with no items.
        JSONArray array = json.optJSONArray(KEY_LIST);
        for (int i = 0, length = array == null ? 0 : array.length(); i < length; i++) {
            // getJSONObject throws when an element is not an object, and the exception reaches the
            // caller.
            items.add(new Item(array.getJSONObject(i)));
        }
    }

    /**
     * Reads in the order writeToParcel writes: title, selectedCount, items.
     */
    protected TravelListGroup(Parcel in) {
        title = in.readString();
        selectedCount = in.readInt();
        // Paired with writeTypedList below; Item.CREATOR builds each entry.
        in.readTypedList(items, Item.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeInt(selectedCount);
        dest.writeTypedList(items);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getTitle() {
        return title;
    }

    public List<Item> getItems() {
        return items;
    }

    /**
     * Not derived from the items, so it matches the number of ticked items only while callers of
     * setSelectedCount keep it in step.
     */
    public int getSelectedCount() {
        return selectedCount;
    }

    public void setSelectedCount(int selectedCount) {
        this.selectedCount = selectedCount;
    }

    public static class Item implements Parcelable {

        /**
         * Used by readTypedList to rebuild each Item from the parcel.
         */
        public static final Parcelable.Creator<Item> CREATOR = new Parcelable.Creator<Item>() {
            @Override
            public Item createFromParcel(Parcel in) {
                return new Item(in);
            }

            @Override
            public Item[] newArray(int size) {
                return new Item[size];
            }
        };

        private final int id;
        private final String title;
        private boolean isSelected;

        public Item(JSONObject json) throws JSONException {
            id = Tools.getInt(json, KEY_ITEM_ID);
            title = json.optString(KEY_ITEM_TITLE);
            // Read with Tools.getBoolean from "isSelected".
            isSelected = Tools.getBoolean(json, KEY_ITEM_SELECTED);
        }

        protected Item(Parcel in) {
            id = in.readInt();
            title = in.readString();
            // The flag travels as an int, 1 for true.
            isSelected = in.readInt() == 1;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeString(title);
            dest.writeInt(isSelected ? 1 : 0);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public boolean isSelected() {
            return isSelected;
        }

        /**
         * Does not change the group's selectedCount, which callers keep on their own.
         */
        public void setSelected(boolean isSelected) {
            this.isSelected = isSelected;
        }
    }
}

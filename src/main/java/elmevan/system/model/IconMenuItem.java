/*
 * Holds a menu entry's icon resource id and name. It is Parcelable, so an entry can be written to
 * a Parcel and rebuilt through CREATOR.
 */
package elmevan.system.model;

import android.os.Parcel;
import android.os.Parcelable;

public class IconMenuItem implements Parcelable {

    //图标id
    protected int iconResId;
    //名称
    protected String name;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the int first and the string second. The Parcel constructor reads them back in
        // this same order, so the two must change together.
        dest.writeInt(this.iconResId);
        dest.writeString(this.name);
    }

    public static final Creator<IconMenuItem> CREATOR = new Creator<IconMenuItem>() {
        @Override
        public IconMenuItem createFromParcel(Parcel source) {
            return new IconMenuItem(source);
        }

        @Override
        public IconMenuItem[] newArray(int size) {
            return new IconMenuItem[size];
        }
    };

    /**
     * CREATOR uses this to restore an item from a Parcel that writeToParcel wrote.
     */
    protected IconMenuItem(Parcel in) {
        this.iconResId = in.readInt();
        this.name = in.readString();
    }

    public IconMenuItem(int iconResId, String name) {
        this.iconResId = iconResId;
        this.name = name;
    }

    public int getIconResId() {
        return iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

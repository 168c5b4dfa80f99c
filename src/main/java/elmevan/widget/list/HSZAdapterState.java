/*
 * Parcelable snapshot of an adapter's page, nextPage and total plus its item list. writeToParcel
 * writes the three ints, then the element class name, then the typed list, and the Parcel
 * constructor reads them back in that same order. The class name lets the reading side find the
 * items' CREATOR by reflection, because the generic element type is erased at runtime.
 */
package elmevan.widget.list;

import android.os.Parcel;
import android.os.Parcelable;

import elmevan.system.ELog;

import java.util.ArrayList;
import java.util.List;

public class HSZAdapterState<T extends Parcelable> implements Parcelable {

    public final ArrayList<T> data = new ArrayList<>();
    public final int page;
    public final int nextPage;
    public final int total;
    public final String clazz;

    public HSZAdapterState(int page, int nextPage, int total, String clazz, List<T> data) {
        this.page = page;
        this.nextPage = nextPage;
        this.total = total;
        this.clazz = clazz;
        this.data.addAll(data);
    }

    protected HSZAdapterState(Parcel in) {
        page = in.readInt();
        nextPage = in.readInt();
        total = in.readInt();
        clazz = in.readString();
        try {
            // clazz must name a class with a public static CREATOR field. If the lookup or the
            // read fails, the error is logged, data stays empty, and the three counters keep the
            // values already read.
            Parcelable.Creator<T> creator = (Creator<T>) Class.forName(clazz).getField("CREATOR").get(null);
            in.readTypedList(data, creator);
        }
        catch (Exception e) {
            ELog.e(e);
            e.printStackTrace();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(page);
        dest.writeInt(nextPage);
        dest.writeInt(total);
        dest.writeString(clazz);
        dest.writeTypedList(data);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<HSZAdapterState> CREATOR = new Creator<HSZAdapterState>() {

        @Override
        public HSZAdapterState createFromParcel(Parcel in) {
            return new HSZAdapterState(in);
        }

        @Override
        public HSZAdapterState[] newArray(int size) {
            return new HSZAdapterState[size];
        }
    };
}

package elmevan.widget.list.multicolumns;

import android.os.Parcelable;

/**
 * Cell item of a multi-column row, Parcelable so adapters can save it in a Bundle.
 */
public interface Column extends Parcelable {
}

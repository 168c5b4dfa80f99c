/*
 * Base list adapter that adds paging counters and load-in-progress flags on top of
 * SynchronAdapter. Callers set the header or footer flag with the onHeaderLoad/onFooterLoad
 * methods and clear it with the matching Completed methods. isLoading reports true while either
 * flag is set, and loaded() clears both after waiting for isDataSetChanged() to turn false. The
 * public page, nextPage and total fields are read by the list views, and
 * saveInstanceState/restoreInstanceState carry them through a Bundle as one int array. Static
 * helpers build a plain text or image view for an empty list.
 */
package elmevan.widget.list;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrivel.travel.R;

import elmevan.widget.HSZTextView;

import java.util.concurrent.TimeUnit;

@SuppressWarnings("unchecked")
public abstract class HSZAbstractListViewAdapter<T> extends SynchronAdapter<T> {

    /**
     * HSZFooterView.update compares its state only with STATE_LOADING; any other value, these two
     * included, falls through to the checks on the adapter's contents.
     */
    public static final int STATE_NORMAL = 0x00;
    public static final int STATE_PULL_OVER = 0x01;
    public static final int STATE_LOADING = 0x02;

    private boolean headerLoading;
	private boolean footerLoading;
	public int total;
	public int page = 1;
	/**
	 * -1 means there is no further page: HSZSimpleListView then stops auto-loading, and
	 * HSZFooterView shows its end mark unless it counts pages by total.
	 */
	public int nextPage = -1;

	public boolean isLoading() {
		return headerLoading || footerLoading;
	}

    public boolean isHeaderLoading() {
        return headerLoading;
    }

    public boolean isFooterLoading() {
        return footerLoading;
    }

    public void onHeaderLoad() {
        headerLoading = true;
    }

    public void onHeaderLoadCompleted() {
        headerLoading = false;
    }

	public void onFooterLoad() {
        footerLoading = true;
    }

    public void onFooterLoadCompleted() {
        footerLoading = false;
    }

	/**
	 * Blocks the calling thread, polling every 400 ms until isDataSetChanged() returns false. An
	 * interrupt is swallowed and the loop goes on, so on the UI thread the screen stays frozen for
	 * the whole wait.
	 */
	public void loaded() {
		while (this.isDataSetChanged()) {
			try {
				TimeUnit.MILLISECONDS.sleep(400);
			}
			catch (Exception e) {
			}
		}
        footerLoading = false;
        headerLoading = false;
	}

	public static TextView createDefaultEmptyView(Context context) {
		return createDefaultEmptyView(context, R.string.content_empty);
	}

	public static TextView createDefaultEmptyView(Context context, int textResid) {
        final int padding = context.getResources().getDimensionPixelSize(R.dimen.padding_super);
        TextView txt = new HSZTextView(context);
        txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.text_pretty));
        txt.setTextColor(context.getResources().getColor(R.color.text_black));
        txt.setPadding(padding, padding, padding, padding);
        txt.setGravity(Gravity.CENTER);
        txt.setText(textResid);
        return txt;
    }

	public static ImageView createImageDefaultEmptyView(Context context, int imgResId) {
		ImageView img = new ImageView(context);
		img.setImageResource(imgResId);
		return img;
	}

	/**
	 * Keyed by the runtime class name, so different adapter subclasses can share one Bundle, but
	 * two instances of the same class overwrite each other.
	 */
	public String getSaveStateKey() {
        return getClass().getName() + ".State";
	}

	public String getSavedDataSourceKey() {
		return getClass().getName() + ".DataSource";
	}

	/**
	 * The order page, nextPage, total must match the indexes that restoreIntArray reads.
	 */
	protected int[] saveIntArray() {
        return new int[]{page, nextPage, total};
    }

	protected void restoreIntArray(int[] array) {
        page = array[0];
        nextPage = array[1];
        total = array[2];
    }

	public void saveInstanceState(Bundle outState, Object... params) {
		int[] array = saveIntArray();
        outState.putIntArray(getSaveStateKey(), array);
	}

	/**
	 * Bundle.getIntArray returns null when the key is missing, and restoreIntArray then throws, so
	 * only call this on a bundle that saveInstanceState filled.
	 */
	public void restoreInstanceState(Bundle inputState, Object... params) {
		int[] array = inputState.getIntArray(getSaveStateKey());
        restoreIntArray(array);
	}
}

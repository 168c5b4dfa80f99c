/*
 * Footer for a paged list that shows one of its child views, or hides itself, according to the
 * bound adapter and its own state. The constructor stacks a tip text, a small progress spinner and
 * an end-of-list view, all gone at first; setEmptyView may add one more. update() picks what is
 * visible, and setState calls it, but setAdapter and the flag setters do not, so call update()
 * after changing them. Its decisions read the adapter's count, nextPage and total while holding
 * the adapter's monitor.
 */
package elmevan.widget.list;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixrivel.travel.R;

import elmevan.widget.HSZTextView;

public class HSZFooterView extends LinearLayout {

    /**
     * With no adapter, update() hides the whole footer.
     */
    protected HSZAbstractListViewAdapter<?> adapter;
    protected TextView txtTip;
    protected ProgressBar progress;
    protected View viewEmpty;
    protected View viewTheEnd;
    protected int state;
    protected boolean isHideIfEmpty;
    protected boolean isHideTheEnd;
    protected boolean isNextPageByTotal;

    public HSZFooterView(Context context) {
        this(context, null, 0);
    }

    public HSZFooterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HSZFooterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        final LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setOrientation(VERTICAL);

        final int paddingVertical = getResources().getDimensionPixelSize(R.dimen.padding_default);

        txtTip = new HSZTextView(context);
        txtTip.setPadding(0, paddingVertical, 0, paddingVertical);
        txtTip.setGravity(Gravity.CENTER);
        txtTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_pretty));
        txtTip.setTextColor(getResources().getColor(R.color.text_black));
        txtTip.setText(R.string.list_footer_tip);
        txtTip.setVisibility(GONE);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the tip spans the full width, while the
        // spinner and end view below are centered at their own size.
        addView(txtTip, -1, -2);

        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
        params.gravity = Gravity.CENTER;

        progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progress.setPadding(0, paddingVertical, 0, paddingVertical);
        progress.setVisibility(GONE);
        addView(progress, params);

        // Inflated without a parent, so the centered params passed to addView below decide its
        // layout.
        viewTheEnd = inflater.inflate(R.layout.the_end, null);
        viewTheEnd.setPadding(0, paddingVertical, 0, paddingVertical);
        viewTheEnd.setVisibility(GONE);
        addView(viewTheEnd, params);
    }

    public void setAdapter(HSZAbstractListViewAdapter<?> adapter) {
        this.adapter = adapter;
    }

    /**
     * Removes the previous empty view, then appends the new one hidden at the bottom; passing null
     * only removes the old one.
     */
    public void setEmptyView(View view) {
        if (viewEmpty != null) {
            removeView(viewEmpty);
        }
        if (view != null) {
            view.setVisibility(GONE);
            addView(view, -1, -2);
        }
        viewEmpty = view;
    }

    public View getEmptyView() {
        return viewEmpty;
    }

    /**
     * Branches are checked in priority order: loading state, then empty adapter, then no more
     * pages; otherwise more pages remain and the tip is shown.
     */
    public void update() {
        if (adapter == null) {
            setVisibility(GONE);
        }
        else {
            synchronized (adapter) {
                if (state == HSZAbstractListViewAdapter.STATE_LOADING) {
                    txtTip.setVisibility(GONE);
                    progress.setVisibility(VISIBLE);
                    viewTheEnd.setVisibility(GONE);
                    if (viewEmpty != null) {
                        viewEmpty.setVisibility(GONE);
                    }
                    setVisibility(VISIBLE);
                }
                else if (adapter.isEmpty()) {
                    txtTip.setVisibility(GONE);
                    progress.setVisibility(GONE);
                    // With no empty view, the end mark stands in for it unless isHideTheEnd is
                    // set; isHideIfEmpty is consulted only when an empty view exists.
                    if (viewEmpty == null) {
                        if (viewTheEnd != null && !isHideTheEnd) {
                            viewTheEnd.setVisibility(VISIBLE);
                            setVisibility(VISIBLE);
                        }
                        else {
                            setVisibility(GONE);
                        }
                    }
                    else if (isHideIfEmpty) {
                        viewEmpty.setVisibility(GONE);
                        setVisibility(GONE);
                    }
                    else {
                        viewEmpty.setVisibility(VISIBLE);
                        if (viewTheEnd != null) {
                            viewTheEnd.setVisibility(GONE);
                        }
                        setVisibility(VISIBLE);
                    }
                }
                else if (!isNextPageByTotal && adapter.nextPage == -1 || isNextPageByTotal && adapter.total != 0 && adapter.getCount() >= adapter.total) {
                    txtTip.setVisibility(GONE);
                    progress.setVisibility(GONE);
                    if (viewEmpty != null) {
                        viewEmpty.setVisibility(GONE);
                    }
                    if (isHideTheEnd) {
                        setVisibility(GONE);
                    }
                    else {
                        viewTheEnd.setVisibility(VISIBLE);
                        setVisibility(VISIBLE);
                    }
                }
                else {
                    txtTip.setVisibility(VISIBLE);
                    progress.setVisibility(GONE);
                    viewTheEnd.setVisibility(GONE);
                    if (viewEmpty != null) {
                        viewEmpty.setVisibility(GONE);
                    }
                    setVisibility(VISIBLE);
                }
            }
        }
    }

    /**
     * The only setter here that refreshes the footer right away.
     */
    public void setState(int state) {
        this.state = state;
        update();
    }

    public int getState() {
        return state;
    }

    public TextView getTip() {
        return txtTip;
    }

    public ProgressBar getProgress() {
        return progress;
    }

    public boolean isHideIfEmpty() {
        return isHideIfEmpty;
    }

    public void setHideIfEmpty(boolean isHideIfEmpty) {
        this.isHideIfEmpty = isHideIfEmpty;
    }

    public boolean isHideTheEnd() {
        return isHideTheEnd;
    }

    public void setHideTheEnd(boolean isHideTheEnd) {
        this.isHideTheEnd = isHideTheEnd;
    }

    public boolean isNextPageByTotal() {
        return isNextPageByTotal;
    }

    public void setNextPageByTotal(boolean isNextPageByTotal) {
        this.isNextPageByTotal = isNextPageByTotal;
    }
}

/*
 * A list row built entirely in code that shows a topic's title, a one-line grey description and a
 * picture count with an icon at the top right. The constructor creates the three text views,
 * styles them and places them with RelativeLayout rules: the count is pinned top-right, the title
 * sits left of it, and the description sits below the title. The plain update fills the row from a
 * TopicItem. The keyword update also colours the first match of a search key in the title, reusing
 * one builder and one span that are reset after each call.
 */
package com.ixrivel.travel.shine.topic.create;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrivel.travel.R;
import com.ixrivel.travel.shine.topic.select.TopicItem;

import elmevan.widget.HSZTextView;

public class CreateTopicListItem extends RelativeLayout {

    /**
     * Shared by every keyword update call so no new builder is made per row; it must be cleared
     * after each setText so the next title starts empty.
     */
    private final SpannableStringBuilder builder = new SpannableStringBuilder();
    /**
     * A single span instance: setSpan on the same builder moves it rather than adding a second, so
     * a title gets at most one highlighted range.
     */
    private ForegroundColorSpan spanHighlight;//高亮Span
    private int txtSizeSmall;//最小文本尺寸
    private int txtColorGrey;//文本灰色
    private TextView txtTitle;//标题控件
    private TextView txtContent;//副标题控件
    private TextView txtCount;//图片数控件

    public CreateTopicListItem(Context context) {
        this(context, null);
    }

    public CreateTopicListItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CreateTopicListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final Resources res = getResources();

        setBackgroundResource(R.drawable.white_and_grey_bg);

        spanHighlight = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.main));

        // AbsListView.LayoutParams is the params type a list view uses for its children, so the
        // row can be returned straight from an adapter.
        AbsListView.LayoutParams rootParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        setLayoutParams(rootParams);

        txtSizeSmall = res.getDimensionPixelSize(R.dimen.text_small);

        txtColorGrey = res.getColor(R.color.text_grey_dark);
        final int txtColorBlack = res.getColor(R.color.text_black);

        final int txtSizePretty = res.getDimensionPixelOffset(R.dimen.text_pretty);

        final int paddingSuper = res.getDimensionPixelSize(R.dimen.padding_super);
        final int paddingLarge = res.getDimensionPixelSize(R.dimen.padding_large);

        //初始化
        txtTitle = new HSZTextView(context);
        // The ids exist so the LEFT_OF and BELOW rules below can point at sibling views.
        txtTitle.setId(R.id.title);
        txtTitle.setSingleLine();
        txtTitle.setEllipsize(TextUtils.TruncateAt.END);
        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSizePretty);
        txtTitle.setTextColor(txtColorBlack);

        txtContent = new HSZTextView(context);
        txtContent.setId(R.id.content);
        txtContent.setSingleLine();
        txtContent.setEllipsize(TextUtils.TruncateAt.END);
        txtContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSizeSmall);
        txtContent.setTextColor(txtColorGrey);
        txtContent.setPadding(0, 0, 0, paddingSuper);

        txtCount = new HSZTextView(context);
        txtCount.setId(R.id.count);
        // The icon-to-number gap is a quarter of paddingSuper, for example 16px gives 4px.
        txtCount.setCompoundDrawablePadding(paddingSuper / 4);
        txtCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_pic_small_grey, 0, 0, 0);
        txtCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSizeSmall);
        txtCount.setTextColor(txtColorGrey);
        // The wider left padding keeps the count visibly apart from the ellipsized title.
        txtCount.setPadding(paddingLarge, paddingSuper, paddingSuper, paddingSuper);

        //布局显示
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The count is pinned to the top-right corner. Title and description are laid out LEFT_OF
        // it, so long text ellipsizes before reaching the number.
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        addView(txtCount, params);

        // MATCH_PARENT combined with ALIGN_PARENT_LEFT and LEFT_OF stretches the title from the
        // left edge up to the count.
        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.LEFT_OF, R.id.count);
        params.leftMargin = paddingSuper;
        params.topMargin = paddingSuper;
        params.bottomMargin = paddingLarge / 2;
        addView(txtTitle, params);

        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // Stacked under the title and also kept left of the count, so both text lines share the
        // same right limit.
        params.addRule(RelativeLayout.BELOW, R.id.title);
        params.addRule(RelativeLayout.LEFT_OF, R.id.count);
        params.leftMargin = paddingSuper;
        addView(txtContent, params);
    }

    //正常显示
    public void update(TopicItem data) {
        //设置图片数
        final int count = data.getImageCount();
        // A count of zero or less hides the number. INVISIBLE here keeps its space, so the title
        // width stays the same from row to row.
        if (count > 0) {
            txtCount.setVisibility(View.VISIBLE);
            txtCount.setText(String.valueOf(count));
        } else {
            txtCount.setVisibility(INVISIBLE);
        }
        //设置标题
        txtTitle.setText(data.getName());
        //设置副标题
        if (TextUtils.isEmpty(data.getDescrible())) {
            // TextUtils.isEmpty covers both null and "". GONE collapses the row to the title's
            // height.
            txtContent.setVisibility(GONE);
        } else {
            txtContent.setText(data.getDescrible());
            txtContent.setVisibility(VISIBLE);
        }
    }

    //高亮显示关键字
    public void update(TopicItem data, String key) {
        //设置图片数
        final int count = data.getImageCount();
        if (count > 0) {
            txtCount.setVisibility(View.VISIBLE);
            txtCount.setText(String.valueOf(count));
        } else {
            // Unlike the plain update, GONE is used here, so the count takes no space.
            txtCount.setVisibility(GONE);
        }
        //设置标题，高亮显示搜索的关键字
        builder.append(data.getName());
        // indexOf returns only the first match and is case-sensitive. For name "Old town walk" and
        // key "town", start=4 and end=8, so characters 4 to 7 are coloured.
        final int start = data.getName().indexOf(key);
        final int end = start + key.length();
        // A missing key gives start=-1 and fails the first test. An empty key gives start=0 and
        // end=0 and fails the second, so no span is set.
        if (start >= 0 && end > start) {
            builder.setSpan(spanHighlight, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        txtTitle.setText(builder);
        // Both text and span are removed from the shared builder once the title has it, so the
        // next call's append and indexOf work on a fresh name.
        builder.clear();
        builder.clearSpans();
        //设置副标题
        if (TextUtils.isEmpty(data.getDescrible())) {
            txtContent.setVisibility(GONE);
        } else {
            txtContent.setText(data.getDescrible());
            txtContent.setVisibility(VISIBLE);
        }
    }
}

/*
 * Shows a point of interest's base card: an inflated layout with a title and four buttons,
 * followed by one row per info item. update fills the title, shows or hides the phone button, and
 * rebuilds the item rows. A single click listener serves the four buttons and the website rows. It
 * opens the asking-way screen, dispatches call and navigation events, opens the nearby list, or
 * opens a web page, and it logs a statistic with the POI id for the four buttons. Clicks do
 * nothing until update has stored data, and updateOffLineState hides the online-only buttons.
 */
package com.ixrivel.travel.poi.detail.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrivel.travel.R;
import com.ixrivel.travel.poi.detail.PoiEvent;
import com.ixrivel.travel.poi.list.PoiListMainActivity;
import com.ixrivel.travel.statistics.StatisticsBuilder;
import com.ixrivel.travel.util.StatisticsUtil;
import com.ixrivel.travel.webbrowser.WebBrowserActivity;

import elmevan.system.BaseApplication;
import elmevan.util.SyncOnClickListener;
import elmevan.util.ViewTools;
import elmevan.widget.HSZTextView;

public class PoiBaseMessageView extends LinearLayout {

    /**
     * Set by update and read by the click listener. Both stay at their previous values when update
     * receives null.
     */
    private PoiBaseData data;
    private int poiId;

    private int paddingLarge;
    private int paddingSuper;

    private TextView txtTitle;
    private TextView btnNavigation;
    private TextView btnAmbitus;
    private TextView btnCard;
    private TextView btnPhone;

    public PoiBaseMessageView(Context context) {
        super(context);
        init(context);
    }

    public PoiBaseMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PoiBaseMessageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Runs for all three constructors. The layout is inflated straight into this view, so its
     * content comes before any rows that update adds.
     */
    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.poi_detail_base_message, this, true);
        setOrientation(LinearLayout.VERTICAL);

        final Resources res = getResources();
        paddingLarge = res.getDimensionPixelSize(R.dimen.padding_large);
        paddingSuper = res.getDimensionPixelSize(R.dimen.padding_super);

        // The card is half the screen width plus padding_super. For example, a screen 1080 px wide
        // with padding_super of 30 gives 570 px.
        int askingWayCardHeight = res.getDisplayMetrics().widthPixels / 2 + paddingSuper;

        View askingWayCardContainer = findViewById(R.id.base_container);
        ViewGroup.LayoutParams params = askingWayCardContainer.getLayoutParams();
        params.height = askingWayCardHeight;
        askingWayCardContainer.setLayoutParams(params);

        txtTitle = (TextView) findViewById(R.id.title);

        btnNavigation = (TextView) findViewById(R.id.navigation);
        btnNavigation.setOnClickListener(clickListener);
        btnAmbitus = (TextView) findViewById(R.id.ambitus);
        btnAmbitus.setOnClickListener(clickListener);
        btnCard = (TextView) findViewById(R.id.card);
        btnCard.setOnClickListener(clickListener);
        btnPhone = (TextView) findViewById(R.id.phone);
        btnPhone.setOnClickListener(clickListener);
    }

    /**
     * Null data returns at once, leaving the earlier content and click targets as they were.
     */
    public void update(PoiBaseData data, int poiId) {
        if (data == null) {
            return;
        }

        this.data = data;
        this.poiId = poiId;

        if (TextUtils.isEmpty(data.phone)) {
            ViewTools.setViewVisibility(btnPhone, View.GONE);
        } else {
            ViewTools.setViewVisibility(btnPhone, View.VISIBLE);
        }

        // The title is the Chinese name. A non-empty address is added on a new line, with a
        // smaller size and the main colour.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(data.chineseName);
        if (!TextUtils.isEmpty(data.address)) {
            builder.append("\n").append(data.address);
            final Resources res = getResources();
            final int txtSize = res.getDimensionPixelSize(R.dimen.text_medium);
            final int colorTxt = res.getColor(R.color.main);
            AbsoluteSizeSpan span = new AbsoluteSizeSpan(txtSize) {

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(colorTxt);
                }
            };
            // The span starts at the builder length minus the address length, so it covers just
            // the address. For example, a 3-character name, "\n" and a 5-character address give a
            // length of 9, so the span covers 4 to 9.
            builder.setSpan(span, builder.length() - data.address.length(), builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        txtTitle.setText(builder);
        // The same builder is reused for every item row below, so it must start empty.
        builder.clear();
        builder.clearSpans();

        Resources res = getResources();
        int txtSize = res.getDimensionPixelSize(R.dimen.text_pretty);
        int colorTxt = res.getColor(R.color.text_black_grey);
        int colorDivider = res.getColor(R.color.divider);

        Context context = getContext();
        // Without a context the method stops after the title, and the rows of any earlier update
        // stay in place.
        if (context == null) {
            return;
        }
        // Each item becomes a horizontal row of icon and text, added below the inflated layout,
        // which stays as child 0 when the rows of an earlier update are removed.
        removeViews(1, getChildCount() - 1);
        // Each item row holds an icon and a text, and a divider is placed between rows but not
        // after the last. For example, three items give three rows and two dividers.
        for (int i = 0; i < data.items.size(); i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(paddingSuper, paddingSuper, paddingSuper, paddingLarge);
            params.gravity = Gravity.TOP;
            PoiBaseItemData itemData = data.items.get(i);

            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.HORIZONTAL);
            addView(root, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(paddingSuper, paddingSuper, 0, paddingLarge);
            ImageView imgIcon = new ImageView(context);
            // A type that matches no key has no icon, so its row shows the text alone.
            imgIcon.setImageResource(itemData.type != null ? itemData.type.iconResId() : 0);
            root.addView(imgIcon, params);

            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(paddingLarge, paddingSuper, paddingSuper, paddingLarge);
            params.gravity = Gravity.TOP;
            TextView txt = new HSZTextView(context);
            txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
            txt.setTextColor(colorTxt);
            txt.setLineSpacing(0, 1.2f);
            txt.setGravity(Gravity.TOP);
            // The name and content are joined directly, with no separator.
            builder.append(itemData.name).append(itemData.content);
            root.addView(txt, params);
            // Website rows are selectable, use the main colour and carry their item as a tag. The
            // listener's last branch uses that tag to open the item's content as a web page.
            if (PoiBaseType.WEBSITE.equals(itemData.type)) {
                txt.setTextIsSelectable(true);
                txt.setTextColor(getResources().getColor(R.color.main));
                txt.setTag(itemData);
                txt.setOnClickListener(clickListener);
            } else if (PoiBaseType.EMMAIL.equals(itemData.type)) {
                txt.setTextColor(res.getColor(R.color.main));
                txt.getPaint().setFlags(txt.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
            }

            txt.setText(builder);
            builder.clear();
            builder.clearSpans();

            if (i < data.items.size() - 1) {
                // The divider is 1 px high and inset by padding_super on both sides.
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                params.setMargins(paddingSuper, 0, paddingSuper, 0);
                View divider = new View(context);
                divider.setBackgroundColor(colorDivider);
                addView(divider, params);
            }
        }
    }

    /**
     * Only the navigation and nearby buttons depend on the offline state. The card and phone
     * buttons are not affected.
     */
    public void updateOffLineState(boolean isOffLine) {
        if (isOffLine) {
            ViewTools.setViewVisibility(btnNavigation, View.GONE);
            ViewTools.setViewVisibility(btnAmbitus, View.GONE);
        } else {
            ViewTools.setViewVisibility(btnNavigation, View.VISIBLE);
            ViewTools.setViewVisibility(btnAmbitus, View.VISIBLE);
        }
    }

    /**
     * Tells the clicked view apart by identity with the stored buttons. Any other TextView
     * reaching it is a website row.
     */
    private final OnClickListener clickListener = new SyncOnClickListener() {

        @Override
        public void handleEvent(View v) {
            Context context = getContext();
            // Returns until update has supplied data, so early clicks do nothing.
            if (context == null || data == null) {
                return;
            }

            if (v == btnCard) {
                // The context is cast to Activity, so this view must be placed in an Activity.
                AskingWayActivity.start((Activity) context, data.chineseName, data.englishName, data.localName, data.phone, data.address, data.localAddress);
                StatisticsUtil.statistics(StatisticsBuilder.PoiDetail.ask_road, "id", String.valueOf(poiId));

            } else if (v == btnPhone) {
                Bundle extras = new Bundle();
                // The phone number is passed under the key "data" to whatever handles the event.
                extras.putString("data", data.phone);
                // POI event, phone call command
                PoiEvent event = new PoiEvent(2, 1, extras);
                BaseApplication.dispatchEvent(event);
                StatisticsUtil.statistics(StatisticsBuilder.PoiDetail.make_call, "id", String.valueOf(poiId));

            } else if (v == btnAmbitus) {
                // Coordinates of (0, 0) count as no location, so the nearby list opens only when
                // at least one coordinate is non-zero. The float values are widened to doubles.
                if (data.lat != 0 || data.lng != 0) {
                    PoiListMainActivity.start(context, "poiinfo", 0, 0, true, new double[]{data.lat, data.lng}, poiId);
                    StatisticsUtil.statistics(StatisticsBuilder.PoiDetail.nearby, "id", String.valueOf(poiId));
                }

            } else if (v == btnNavigation) {
                Bundle extras = new Bundle();
                extras.putFloat("param1", data.lat);
                extras.putFloat("param2", data.lng);

                // The title falls back from the Chinese name to the English name and then the
                // local name. It stays null if all three are empty.
                String name = null;
                if (!TextUtils.isEmpty(data.chineseName)) {
                    name = data.chineseName;
                } else if (!TextUtils.isEmpty(data.englishName)) {
                    name = data.englishName;
                } else if (!TextUtils.isEmpty(data.localName)) {
                    name = data.localName;
                }
                extras.putString("title", name);

                // POI event, navigation command
                PoiEvent event = new PoiEvent(2, 2, extras);
                BaseApplication.dispatchEvent(event);
                StatisticsUtil.statistics(StatisticsBuilder.PoiDetail.navigate, "id", String.valueOf(poiId));

            } else if (v instanceof TextView) {
                // The tag is the PoiBaseItemData set on website rows. Its content is opened as the
                // page address, with the Chinese name as the title.
                PoiBaseItemData itemData = (PoiBaseItemData) v.getTag();
                if (itemData != null && !TextUtils.isEmpty(itemData.content)) {
                    WebBrowserActivity.start(context, data.chineseName, itemData.content, null, null);
                }
            }
        }
    };
}

/*
 * Appends optional detail sections to the host activity's container, in the order they appear on
 * screen: guide text, cuisine, suggestion, dish group, hotel block, tip, then topic and product
 * groups, and finally a hotel room view. One SpannableStringBuilder is shared by every text
 * section. Each section appends to it, gives it to a TextView, then clears its text and spans so
 * the next section starts empty. The method reads the host's container, id, offline flag, start
 * and end times and hotel module, and it sets the host's roomView.
 */
package com.ixrivel.travel.poi.detail;

import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrivel.travel.R;
import com.ixrivel.travel.data.PoiType;
import com.ixrivel.travel.poi.detail.hotel.HotelBaseView;
import com.ixrivel.travel.poi.detail.hotel.HotelRoomProductView;

import elmevan.system.Module;
import elmevan.widget.HSZTextView;

public class ViewModule extends Module<PoiDetailActivity> {

    /**
     * Reused by each text section of updateOtherView and expected to be empty when a section
     * begins. Every section clears both the text and the spans once its view is added.
     */
    private final SpannableStringBuilder builder = new SpannableStringBuilder();

    @Override
    public void onCreate(PoiDetailActivity host) {
        super.onCreate(host);
    }

    /**
     * Each addView appends to the end of the container, so the order of these blocks is the order
     * of the page. A section whose field is null is skipped. A fromType of 2 gives the guide its
     * own header instead of an inline name, and a fromType of 3 adds the room view for hotels.
     */
    protected void updateOtherView(PoiDetail data, int fromType) {
        final Resources res = host.getResources();
        final int paddingSuper = res.getDimensionPixelSize(R.dimen.padding_super);
        final int paddingLarge = res.getDimensionPixelSize(R.dimen.padding_large);

        if (data.guide != null) {
            // With fromType 2 the guide gets three stacked views: a grey band padding_small tall,
            // a one-divider-high rule, and a centred "summary" title of fixed height. The guide's
            // own name is not shown in this branch.
            if (fromType == 2) {
                final int heigth = res.getDimensionPixelSize(R.dimen.destination_detail_group_item_title_height);
                final int paddingSmall = res.getDimensionPixelSize(R.dimen.padding_small);
                final int paddingDivider = res.getDimensionPixelSize(R.dimen.divider);
                final int txtSizeLarge = res.getDimensionPixelSize(R.dimen.text_large);

                int colorBgGrey = ContextCompat.getColor(host, R.color.background_grey);
                int colorDivider = ContextCompat.getColor(host, R.color.divider);
                int colorTxtBlack = ContextCompat.getColor(host, R.color.text_black);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, paddingSmall);
                View divider = new View(host);
                divider.setBackgroundColor(colorBgGrey);
                host.container.addView(divider, params);

                params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, paddingDivider);
                divider = new View(host);
                divider.setBackgroundColor(colorDivider);
                host.container.addView(divider, params);

                params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heigth);
                TextView txtGuideTitle = new HSZTextView(host);
                txtGuideTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSizeLarge);
                txtGuideTitle.setTextColor(colorTxtBlack);
                txtGuideTitle.setText(R.string.summary);
                txtGuideTitle.setGravity(Gravity.CENTER);
                host.container.addView(txtGuideTitle, params);
            } else {
                // For any other fromType the name is placed inline before the body. For example,
                // name "Tips" and content "Go early" become "Tips: Go early".
                builder.append(data.guide.name).append(": ");
            }

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The vertical margins are half of padding_super. For example, if padding_super
            // resolves to 24 px, the text gets 12 px above and below.
            params.setMargins(paddingSuper, paddingSuper / 2, paddingSuper, paddingSuper / 2);
            final int txtSizePretty = res.getDimensionPixelSize(R.dimen.text_pretty);
            HSZTextView txtGuide = new HSZTextView(host);
            txtGuide.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSizePretty);
            txtGuide.setTextColor(res.getColor(R.color.text_black_grey));
            txtGuide.setLineSpacing(0, 1.3f);

            builder.append(data.guide.content);
            // Only the plain string is handed to the view, so the guide text carries no spans.
            txtGuide.setText(builder.toString());
            host.container.addView(txtGuide, params);
            // Both calls are needed to reset the shared builder: clear drops the text and
            // clearSpans drops any markup.
            builder.clear();
            builder.clearSpans();
        }

        if (data.cuisine != null) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The bottom margin uses padding_large, while the suggestion below uses the full
            // padding_super.
            params.setMargins(paddingSuper, paddingSuper / 2, paddingSuper, paddingLarge);
            MenuItemData itemData = data.cuisine;
            // The name and content are joined with no separator, so any punctuation between them
            // must already be in the data.
            builder.append(itemData.name).append(itemData.content);
            TextView txt = createRecommendTextView(builder);
            host.container.addView(txt, params);
            builder.clear();
            builder.clearSpans();
        }

        if (data.suggestion != null) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(paddingSuper, paddingSuper / 2, paddingSuper, paddingSuper);
            MenuItemData itemData = data.suggestion;
            builder.append(itemData.name).append(itemData.content);
            TextView txt = createRecommendTextView(builder);
            host.container.addView(txt, params);
            builder.clear();
            builder.clearSpans();
        }

        // The dish group, hotel block, topics and products all receive the same tehuiId, host id
        // and trip type.
        if (data.dishes != null) {
            PoiGroupView dishesView = new PoiGroupView(host);
            dishesView.update(data.dishes, data.tehuiId, host.id, data.tehuiTripType);
            host.container.addView(dishesView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }

        if (data.hotel != null) {
            HotelBaseView hotelView = new HotelBaseView(host);
            hotelView.update(data.hotel, data.tehuiId, host.id, data.tehuiTripType);
            host.container.addView(hotelView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }

        if (data.tip != null) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(paddingSuper, paddingLarge, paddingSuper, paddingSuper);
            builder.append(data.tip.name).append(data.tip.content);
            TextView tipsView = createRecommendTextView(builder);
            host.container.addView(tipsView, params);
            builder.clear();
            builder.clearSpans();
        }

        // The topic and product groups are added only while the host is not in offline mode.
        if (!host.isOfflineMode && data.topics != null) {
            PoiGroupView topicView = new PoiGroupView(host);
            topicView.update(data.topics, data.tehuiId, host.id, data.tehuiTripType);
            host.container.addView(topicView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        if (!host.isOfflineMode && data.products != null) {
            PoiGroupView productView = new PoiGroupView(host);
            productView.update(data.products, data.tehuiId, host.id, data.tehuiTripType);
            host.container.addView(productView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        // A room view is added only for a hotel opened with fromType 3. It is stored on the host
        // so other host code can reach it, and room data is requested after the view is set up
        // with the same id and start time.
        if (fromType == 3 && PoiType.HOTEL.equals(data.type)) {
            host.roomView = new HotelRoomProductView(host);
            host.roomView.updateTime(host.startTime, host.endTime, host.id);
            host.container.addView(host.roomView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            host.moduleHotel.obtainHotelRoomData(host.id, host.startTime);
        }
    }

    /**
     * Gives the cuisine, suggestion and tip sections the same look as the guide body: text_pretty
     * size in pixels, a 1.3 line-spacing multiplier and the text_black_grey colour.
     */
    private TextView createRecommendTextView(CharSequence content) {
        final int txtSize = host.getResources().getDimensionPixelSize(R.dimen.text_pretty);
        int colorTxt = ContextCompat.getColor(host, R.color.text_black_grey);
        TextView txt = new HSZTextView(host);
        txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
        txt.setLineSpacing(0, 1.3f);
        txt.setTextColor(colorTxt);
        txt.setText(content);
        return txt;
    }
}

/*
 * Shows one journey deal as a clickable card and opens its product detail when the card is tapped.
 * The constructor inflates the card layout into this view, loads three text templates and caches
 * each child view. update copies a SimpleJourney's fields into those views, hides the ones whose
 * data is absent, and stores the list position and two statistics tags. onClick reads the journey
 * and tags stored by the last update call.
 */
package com.ixrivel.tehui.journey;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.rn.OrderActivity;
import com.ixrivel.travel.statistics.StatisticsBackstageExecutor;
import com.ixrivel.travel.statistics.StatisticsBuilder;

import elmevan.util.ViewTools;

public class JourneyItemView extends RelativeLayout implements View.OnClickListener {

    /**
     * Returns a square size as a width and height pair, both equal to the wide banner picture
     * dimension in pixels.
     */
    public static int[] getCoverSize(Context context) {
        int size = context.getResources().getDimensionPixelSize(R.dimen.picture_size_banner_wide);
        return new int[] { size, size };
    }
    /**
     * Format strings that hold a literal $1 placeholder, which update replaces with the price, the
     * hotel star count or the day count.
     */
    private final String priceTemplate;
    private final String hotelTemplate;
    private final String dayTemplate;

    public JourneyItemView(Context context) {
        this(context, null);
    }

    public JourneyItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JourneyItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        priceTemplate = context.getString(R.string.price_template1);
        hotelTemplate = context.getString(R.string.hotel_star_template);
        dayTemplate = context.getString(R.string.journey_days_template);

        // Inflating with attachToRoot set to true adds the layout's views as children of this
        // RelativeLayout, so the findViewById calls below can find them.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.tehui_journey_item, this, true);

        setBackgroundResource(R.drawable.rect_white_bg_grey_border);
        // The one-pixel padding insets the children, so the outermost ring of pixels shows the
        // background drawable.
        setPadding(1, 1, 1, 1);
        setOnClickListener(this);

        imgCover = (ImageView) findViewById(R.id.cover);
        imgHot = (ImageView) findViewById(R.id.flag);
        txtTag = (TextView) findViewById(R.id.tag);
        txtTitle = (TextView) findViewById(R.id.title);
        txtType = (TextView) findViewById(R.id.type);
        txtDescription = (TextView) findViewById(R.id.description);
        txtPrice = (TextView) findViewById(R.id.price);
        txtDays = (TextView) findViewById(R.id.days);
        txtStars = (TextView) findViewById(R.id.stars);
        txtDirect = (TextView) findViewById(R.id.direct);
    }
    /**
     * The journey bound by the last update call, which onClick reads.
     */
    protected SimpleJourney data;
    protected ImageView imgCover;
    protected ImageView imgHot;
    protected TextView txtTag;
    protected TextView txtTitle;
    protected TextView txtType;
    protected TextView txtDescription;
    protected TextView txtPrice;
    protected TextView txtDays;
    protected TextView txtStars;
    protected TextView txtDirect;
    protected ForegroundColorSpan span;

    /**
     * Statistics tags and list position from update; they are sent with the click event only when
     * both tags are non-empty.
     */
    private String viewType;
    private String type;
    private int index;

    /**
     * Binds a journey to the card. The identity check skips all work when the same object is bound
     * again, while a different object with equal content is still rebound.
     */
    public void update(SimpleJourney data, String viewType, String type, int position, DisplayImageOptions imageOptions) {
        if (this.data != null && this.data == data) {
            return;
        }
        this.data = data;
        this.viewType = viewType;
        this.type = type;
        index = position;

        // Universal Image Loader loads the cover asynchronously, using the display options the
        // caller passes.
        ImageLoader.getInstance().displayImage(data.coverUrl, imgCover, imageOptions);

        if (TextUtils.isEmpty(data.travelType)) {
            txtTag.setText(null);
            ViewTools.setViewVisibility(txtTag, View.GONE);
        } else {
            txtTag.setText(data.travelType);
            ViewTools.setViewVisibility(txtTag, View.VISIBLE);
        }

        // The title prefers titleApp. When titleApp is empty it uses "from - to", or only the
        // destination when fromCity is empty. For example, an empty titleApp with fromCity "A" and
        // toCity "B" gives "A - B".
        String title = null;
        if (TextUtils.isEmpty(data.titleApp)) {
            if (TextUtils.isEmpty(data.fromCity)) {
                title = data.toCity;
                txtTitle.setText(title);
            } else {
                title = data.fromCity + " - " + data.toCity;
                txtTitle.setText(title);
            }
        } else {
            title = data.titleApp;
            txtTitle.setText(title);
        }

        // The description line shows the title field, which SimpleJourney fills from the JSON key
        // titleDescribe, not from titleApp.
        txtDescription.setText(data.title);
        // replaceAll reads its first argument as a regex, so \\$1 matches the literal $1 in the
        // template. For price 1999, the $1 in the template is replaced by 1999.
        txtPrice.setText(priceTemplate.replaceAll("\\$1", String.valueOf(data.price)));

        if (data.hot) {
            imgHot.setVisibility(View.VISIBLE);
        } else {
            imgHot.setVisibility(View.GONE);
        }
        // lowest takes priority over popular, so when both flags are set only the lowest-price
        // label shows.
        if (data.lowest) {
            txtType.setText(R.string.price_lowest);
            txtType.setVisibility(View.VISIBLE);
        } else if (data.popular) {
            txtType.setText(R.string.popular);
            txtType.setVisibility(View.VISIBLE);
        } else {
            txtType.setVisibility(View.GONE);
        }

        // The day and hotel star labels appear only for positive values; zero or a negative value
        // hides the label.
        if (data.days > 0) {
            txtDays.setVisibility(View.VISIBLE);

            txtDays.setVisibility(View.VISIBLE);
            txtDays.setText(dayTemplate.replaceAll("\\$1", String.valueOf(data.days)));
        } else {
            txtDays.setVisibility(View.GONE);

            txtDays.setVisibility(View.GONE);
        }

        if (data.hotelStar > 0) {
            txtStars.setVisibility(View.VISIBLE);

            txtStars.setVisibility(View.VISIBLE);
            txtStars.setText(hotelTemplate.replaceAll("\\$1", String.valueOf(data.hotelStar)));
        } else {
            txtStars.setVisibility(View.GONE);

            txtStars.setVisibility(View.GONE);
        }

        if (data.direct) {
            txtDirect.setVisibility(View.VISIBLE);
            txtDirect.setText(R.string.flight_direct);
        } else {
            txtDirect.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        //Instrumented
        NBSEventTraceEngine.onClickEventEnter(v, this);

        // The detail screen starts from the app's current activity rather than from this view's
        // context. When there is no current activity, the click does nothing.
        Activity activity = App.ACTIVITIES.getCurrent();
        if (activity != null) {
            // An empty lineId or "0" is treated as no product, so nothing is started or recorded.
            if (!TextUtils.isEmpty(data.lineId) && !"0".equals(data.lineId)) {
                // Maps the journey type to the detail type. Type 2 (TYPE_PRODUCT_DETAIL) stays 2,
                // types 0 and 1 (the two TEHUI_DETAIL values) become 1, and any other value passes
                // -1.
                int type = -1;
                if (data.type==2) {
                    type=2;
                }
                else if (data.type==0||data.type==1) {
                    type=1;
                }
                OrderActivity.startProductDetail(activity, data.lineId,type);
                // The statistics event is submitted only when update received a non-empty viewType
                // and type. JourneyListAdapter passes null for both, so its rows record no event.
                if (!TextUtils.isEmpty(viewType) && !TextUtils.isEmpty(this.type)) {
                    StatisticsBuilder builder = StatisticsBuilder.getIntstance().statistics(activity, viewType, this.type, "id", data.lineId, index);
                    StatisticsBackstageExecutor.submitBackstageTask(builder);
                }
            }
        }
        NBSEventTraceEngine.onClickEventExit();
    }
}

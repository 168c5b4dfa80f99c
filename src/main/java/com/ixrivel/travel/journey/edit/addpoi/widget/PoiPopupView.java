/*
 * Renders one POI as a card shown on a map marker and reacts to taps on it. setData binds a
 * PoiAddBean: it loads the cover image, sets the name, builds a favour-count and rank line, shows
 * the suggestion and favourite mark, and then syncs the add button with the bean's selected flag.
 * Tapping the add button toggles that flag on the bean itself and reports the new state to the
 * selection listener. Tapping anywhere else reports a jump-out and opens the POI detail screen.
 * The listeners are optional, and setData must run before any click, because onClick reads the
 * bound bean.
 */
package com.ixrivel.travel.journey.edit.addpoi.widget;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.journey.edit.addpoi.model.PoiAddBean;
import com.ixrivel.travel.poi.detail.PoiDetailActivity;

import elmevan.util.ViewTools;

/**
 * 出现在地图标点上的条目
 */
public class PoiPopupView extends RelativeLayout implements View.OnClickListener {

    private PoiAddBean poi;
    private ImageView imgCover;
    private TextView txtTitle;
    private TextView txtSuggestion;
    private TextView txtDescrible;
    private ImageView btnAdd;
    private View imgFavorite;
    private Resources res;

    private int colorTextPoiName;
    private int colorTextPoiIntro;
    private int colorTextAddedToDay;
    private int colorSelected;

    private boolean needChangeSelectedState = true;
    private OnPoiSelectedListner onPoiSelectedListener;
    private OnPoiJumpOutListner onPoiJumpOutListner;

    /**
     * Scratch buffer reused across setData calls. It must be empty when setData starts, so each
     * branch that fills it clears it after use.
     */
    private final SpannableStringBuilder builder = new SpannableStringBuilder();

    /**
     * 构造器
     */
    public PoiPopupView(Context context) {
        super(context);
        init(context);
    }

    /**
     * 构造器
     */
    public PoiPopupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * 构造器
     */
    public PoiPopupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public PoiAddBean getpoi() {
        return poi;
    }

    /**
     * Every constructor calls this. It inflates the popup layout into this view, caches the child
     * views, and makes both the add button and the whole card report clicks to onClick.
     */
    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.journey_edit_add_poi_popup, this, true);

        btnAdd = (ImageView) findViewById(R.id.btn_add);
        btnAdd.setOnClickListener(this);
        imgCover = (ImageView) findViewById(R.id.cover);
        txtTitle = (TextView) findViewById(R.id.title);
        txtDescrible = (TextView) findViewById(R.id.content);
        txtSuggestion = (TextView) findViewById(R.id.description);
        imgFavorite = findViewById(R.id.favorite);
        // The favourite mark starts hidden; setData shows it only for beans marked as favourites.
        ViewTools.setViewVisibility(imgFavorite, View.GONE);

        res = getResources();
        colorTextPoiName = res.getColor(R.color.text_black);
        colorTextPoiIntro = res.getColor(R.color.text_black_grey);
        colorTextAddedToDay = res.getColor(R.color.text_grey_dark);
        colorSelected = res.getColor(R.color.text_grey_dark);

        setOnClickListener(this);
    }

    /**
     * Precondition: poi and its picture path must be non-null, because equals is called on the
     * path.
     */
    public void setData(PoiAddBean poi) {
        Resources res = getResources();
        int colorTextGreyDark = res.getColor(R.color.text_grey_dark);
        int colorMain = res.getColor(R.color.main);
        int sizeTextSmall = res.getDimensionPixelSize(R.dimen.text_pretty);
        this.poi = poi;
        // The view's tag holds the last loaded picture path. Rebinding the same POI skips a second
        // image request for the same cover.
        if (!poi.getPicPath().equals(getTag())) {
            ImageLoader.getInstance().displayImage(poi.getPicPath(), imgCover, App.IMAGE_LOADER_COVER_SQUARE_SMALL_OPTIONS);
        }
        setTag(poi.getPicPath());
        txtTitle.setText(poi.getCnName());

        // 描述
        if (poi.positive > 0) {
        	String tmp = res.getString(R.string.poi_list_favour);
        	String positiveStr = String.valueOf(poi.positive);
        	builder.append(tmp.replace("$1", positiveStr));
        	builder.append("  ");
        }
        if (!TextUtils.isEmpty(poi.getRank())) {
            builder.append(poi.getRank());
        }

        // INVISIBLE rather than GONE keeps the line's space, so the card height does not change
        // when there is no text. The builder is already empty here, so it needs no clearing.
        if (builder.length() == 0) {
            ViewTools.setViewVisibility(txtDescrible, View.INVISIBLE);
        } else {
            ViewTools.setViewVisibility(txtDescrible, View.VISIBLE);
            txtDescrible.setText(builder);
            // Resetting the text and spans leaves the shared builder empty for the next bind.
            builder.clear();
            builder.clearSpans();
        }

        ViewTools.setViewVisibility(txtSuggestion, View.VISIBLE);
        txtSuggestion.setText(poi.suggestion);

        ViewTools.setViewVisibility(imgFavorite, poi.is_isFavor() ? View.VISIBLE : View.GONE);
        // Runs last so the button icon always reflects the bean being bound now, not the previous
        // one.
        setSelectMod();
    }

    private void setSelectMod() {
        boolean selected = poi.isSelected();
        btnAdd.setImageResource(selected ? R.drawable.icon_select5_selected : R.drawable.icon_select5);
    }

    @Override
    public void onClick(View view) {
        // The enter call is paired with onClickEventExit at the end of the method, around all
        // branches.
        NBSEventTraceEngine.onClickEventEnter(view, this);
    	if (view == btnAdd) {
            // The toggle happens before the listener is called, so the listener receives the new
            // state. Example: an unselected POI becomes selected and the listener gets true.
            poi.setSelected(!poi.isSelected());
            setSelectMod();
            if (onPoiSelectedListener != null) {
                onPoiSelectedListener.onPoiSelected(poi, poi.isSelected());
            }
        } else {
        	//跳出兴趣点，则记录一次
            if (onPoiJumpOutListner != null) {
            	onPoiJumpOutListner.onPoiJumpOut(poi);
            }
        	// Opens the detail screen with the POI id and the fixed argument 1.
        	PoiDetailActivity.start(getContext(), poi.getId(), 1);
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    public void setOnPoiSelectedListner(OnPoiSelectedListner onPoiSelectedListener) {
        this.onPoiSelectedListener = onPoiSelectedListener;

    }
    public void setOnPoiJumpOutListner(OnPoiJumpOutListner onPoiJumpOutListner) {
        this.onPoiJumpOutListner = onPoiJumpOutListner;
    }
    public void setNeedChangeSelectedState(boolean needChangeSelectedState) {
        this.needChangeSelectedState = needChangeSelectedState;
    }

    /**
     * Called after the add button changes the bean; flag is the bean's selected state after the
     * toggle.
     */
    public interface OnPoiSelectedListner {
        public void onPoiSelected(PoiAddBean poiAddBean, boolean flag);
    }

    public interface OnPoiJumpOutListner {
        public void onPoiJumpOut(PoiAddBean poiAddBean);
    }
}

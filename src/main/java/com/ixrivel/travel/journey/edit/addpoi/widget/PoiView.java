/*
 * Renders one rich row of the add-POI list and handles taps on it. setData binds a PoiAddBean into
 * every part of the row through a single reused text builder: cover, bilingual title, favour/rank
 * line with an optional recommended icon, suggestion, tag line, and a selection mask. With
 * isAllPoiType true, the title gets a type icon and the recommendation and product areas are
 * hidden. Otherwise the recommendation and product rows are shown when the bean has them. Clicks
 * on the add button toggle selection, clicks on the product area open the product order page, and
 * clicks elsewhere open the POI detail screen.
 */
package com.ixrivel.travel.journey.edit.addpoi.widget;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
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
import com.ixrivel.travel.data.PoiType;
import com.ixrivel.travel.journey.edit.addpoi.model.PoiAddBean;
import com.ixrivel.travel.poi.detail.PoiDetailActivity;
import com.ixrivel.travel.poi.list.filter.TriangleIndicator;
import com.ixrivel.travel.rn.OrderActivity;
import com.ixrivel.travel.statistics.StatisticsBuilder;
import com.ixrivel.travel.util.StatisticsUtil;

import elmevan.util.ViewTools;

/**
 * 添加poi列表条目
 */
public class PoiView extends RelativeLayout implements View.OnClickListener {

    private PoiAddBean poi;
    private ImageView imgCover;
    private TextView txtTitle;
    private TextView txtSuggestion;
    private TextView txtDescrible;
    private TextView txtTags;
    private ImageView btnAdd;
    private View viewSelectedMask;
    private View imgFavorite;
    private TextView txtRecommend;
    private View indicatorRecommend;
    private View containerProduct;
    private TextView txtProduct;
    private TextView txtProductPrice;
    private Resources res;

    private int colorTextPoiName;
    private int colorTextPoiIntro;
    private int colorTextAddedToDay;
    private int colorSelected;

    private boolean needChangeSelectedState = true;
    private OnPoiSelectedListner onPoiSelectedListener;
    private OnPoiJumpOutListner onPoiJumpOutListner;

    /**
     * Shared scratch buffer for the title, description, tags, recommendation and price. Each use
     * appends, sets the text, then clears text and spans, because the next section appends to the
     * same buffer.
     */
    private final SpannableStringBuilder builder = new SpannableStringBuilder();

    /**
     * 构造器
     */
    public PoiView(Context context) {
        super(context);
        init(context);
    }

    /**
     * 构造器
     */
    public PoiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * 构造器
     */
    public PoiView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public PoiAddBean getpoi() {
        return poi;
    }

    /**
     * Inflates the list-item layout, caches its children, hides the favourite mark and selection
     * mask until setData decides, and routes clicks from the add button, the product container and
     * the whole row to onClick.
     */
    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.journey_edit_add_poi_list_item, this, true);

        btnAdd = (ImageView) findViewById(R.id.btn_add);
        btnAdd.setOnClickListener(this);
        imgCover = (ImageView) findViewById(R.id.cover);
        txtTitle = (TextView) findViewById(R.id.title);
        txtDescrible = (TextView) findViewById(R.id.content);
        txtSuggestion = (TextView) findViewById(R.id.description);
        txtTags = (TextView) findViewById(R.id.tag_content);
        txtRecommend = (TextView) findViewById(R.id.recommend);
        indicatorRecommend = findViewById(R.id.indicator);
        imgFavorite = findViewById(R.id.favorite);
        ViewTools.setViewVisibility(imgFavorite, View.GONE);
        containerProduct = findViewById(R.id.container_product);
        containerProduct.setOnClickListener(this);
        txtProduct = (TextView) findViewById(R.id.tag);
        txtProductPrice = (TextView) findViewById(R.id.price);
        viewSelectedMask = findViewById(R.id.mask);
        ViewTools.setViewVisibility(viewSelectedMask, View.GONE);

        res = getResources();
        colorTextPoiName = res.getColor(R.color.text_black);
        colorTextPoiIntro = res.getColor(R.color.text_black_grey);
        colorTextAddedToDay = res.getColor(R.color.text_grey_dark);
        colorSelected = res.getColor(R.color.text_grey_dark);

        int colorDivider = res.getColor(R.color.divider);
        int colorTransparent = res.getColor(R.color.transparent);
        int paddingSmall = res.getDimensionPixelSize(R.dimen.padding_medium);
        int paddingMicro = res.getDimensionPixelSize(R.dimen.padding_small);

        // Sets up the triangle indicator: orientation flag true, divider-colored outline,
        // transparent fill, padding_medium by padding_small in size, and padding_medium left
        // padding.
        TriangleIndicator indicator = (TriangleIndicator) findViewById(R.id.indicator1);
        indicator.setTriangleOrientation(true);
        indicator.setColorDivider(colorDivider);
        indicator.setColorFill(colorTransparent);
        indicator.setTriangleSize(paddingSmall,  paddingMicro);
        indicator.setTrianglepaddingLeft(paddingSmall);
        setOnClickListener(this);
    }

    public void setData(PoiAddBean poi, boolean isAllPoiType) {
        Resources res = getResources();
        int colorTextGreyDark = res.getColor(R.color.text_grey_dark);
        final int sizeTextSmall = res.getDimensionPixelSize(R.dimen.text_pretty);
        this.poi = poi;
        // The tag caches the last cover path, so rebinding the same POI does not request the image
        // again. The picture path must be non-null.
        if (!poi.getPicPath().equals(getTag())) {
            ImageLoader.getInstance().displayImage(poi.getPicPath(), imgCover, App.IMAGE_LOADER_COVER_SQUARE_SMALL_OPTIONS);
        }

        setTag(poi.getPicPath());

        // 中英文标题
        if (!TextUtils.isEmpty(poi.getEnName())) {
            // Example: "故宫" with English name "Forbidden City" becomes "故宫  Forbidden City". The
            // span runs from index 2 to the end, so the two spaces and the English name are drawn
            // grey and smaller.
            builder.append(poi.getCnName()).append("  ").append(poi.getEnName());
            // Overriding updateDrawState changes the text size as well as the color, which
            // ForegroundColorSpan alone does not do. sizeTextSmall is final so the anonymous class
            // can capture it.
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(colorTextGreyDark) {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setTextSize(sizeTextSmall);
                }
            };
            builder.setSpan(colorSpan, poi.getCnName().length(), builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            txtTitle.setText(builder);
            builder.clear();
            builder.clearSpans();
        } else {
            txtTitle.setText(poi.getCnName());
        }

        // 描述
        if (poi.positive > 0) {
        	String tmp = res.getString(R.string.poi_list_favour);
        	String positiveStr = String.valueOf(poi.positive);
        	builder.append(tmp.replace("$1", positiveStr));
        }
        if (!TextUtils.isEmpty(poi.getRank())) {
            builder.append("  ").append(poi.getRank());
        }

        if (builder.length() == 0) {
            ViewTools.setViewVisibility(txtDescrible, View.INVISIBLE);
        } else {
            ViewTools.setViewVisibility(txtDescrible, View.VISIBLE);
            txtDescrible.setText(builder);
            builder.clear();
            builder.clearSpans();

            // The recommended icon is set only when the description line is visible. Otherwise the
            // line is INVISIBLE and its drawable is left as it was.
            if (poi.isUtmostRecommend) {
                txtDescrible.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.icon_poi_list_recommend, 0, 0, 0);
            } else {
                txtDescrible.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }

        // 建议
        ViewTools.setViewVisibility(txtSuggestion, View.VISIBLE);
        txtSuggestion.setText(poi.suggestion);

        // 标签
        if (poi.tags != null && poi.tags.length > 0) {
            ViewTools.setViewVisibility(txtTags, View.VISIBLE);
            String gap = " | ";
            for (int i = 0; i < poi.tags.length; i++) {
                builder.append(poi.tags[i]).append(gap);
            }
            builder.delete(builder.length() - gap.length(), builder.length());
            txtTags.setText(builder);
            builder.clear();
            builder.clearSpans();
        } else {
            ViewTools.setViewVisibility(txtTags, View.INVISIBLE);
        }


        if (isAllPoiType) {
            // The type id is parsed with Integer.valueOf, so here it must be a decimal integer
            // string or a NumberFormatException is thrown.
            txtTitle.setCompoundDrawablesWithIntrinsicBounds(
                    PoiType.create(Integer.valueOf(poi.getTypeId())).getIconResId()
                    , 0, 0, 0);
            ViewTools.setViewVisibility(txtRecommend, View.GONE);
            ViewTools.setViewVisibility(indicatorRecommend, View.GONE);
            // The recommendation's parent container is hidden too, so its empty frame takes no
            // space.
            ViewTools.setViewVisibility((View) txtRecommend.getParent(), View.GONE);
            ViewTools.setViewVisibility(txtProduct, View.GONE);
            ViewTools.setViewVisibility(containerProduct, View.GONE);
        } else {
            txtTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            // 推荐语
            if (TextUtils.isEmpty(poi.recommend)) {
                ViewTools.setViewVisibility(txtRecommend, View.GONE);
                ViewTools.setViewVisibility(indicatorRecommend, View.GONE);
                ViewTools.setViewVisibility((View) txtRecommend.getParent(), View.GONE);
            } else {
                ViewTools.setViewVisibility(txtRecommend, View.VISIBLE);
                ViewTools.setViewVisibility(indicatorRecommend, View.VISIBLE);
                ViewTools.setViewVisibility((View) txtRecommend.getParent(), View.VISIBLE);
                // When the recommendation is at least 4 characters long, the first four are drawn
                // in text_black. Shorter text is set plainly, because a span ending at 4 would run
                // past the text.
                if (poi.recommend.length() >= 4) {
                    builder.append(poi.recommend);
                    ForegroundColorSpan colorPositiveSpan = new ForegroundColorSpan(res.getColor(R.color.text_black));
                    builder.setSpan(colorPositiveSpan, 0, 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                    txtRecommend.setText(builder);
                    builder.clear();
                    builder.clearSpans();
                } else {
                    txtRecommend.setText(poi.recommend);
                }

            }
            //商品信息
            if (poi.product != null && !TextUtils.isEmpty(poi.product.id)) {
                ViewTools.setViewVisibility(txtProduct, View.VISIBLE);
                ViewTools.setViewVisibility(txtProductPrice, View.VISIBLE);
                ViewTools.setViewVisibility(containerProduct, View.VISIBLE);
                txtProduct.setText(poi.product.name);
                builder.append(String.valueOf(poi.product.price)).append("元");
                txtProductPrice.setText(builder);
                builder.clear();
                builder.clearSpans();
            }else {
                ViewTools.setViewVisibility(txtProduct, View.GONE);
                ViewTools.setViewVisibility(txtProductPrice, View.GONE);
                ViewTools.setViewVisibility(containerProduct, View.GONE);
            }
        }

        ViewTools.setViewVisibility(imgFavorite, poi.is_isFavor() ? View.VISIBLE : View.GONE);
        setSelectMod();
    }

    private void setSelectMod() {
        boolean selected = poi.isSelected();
        btnAdd.setImageResource(selected ? R.drawable.icon_select5_selected : R.drawable.icon_select5);

        // The mask covers the row while the POI is selected and is removed when it is not.
        ViewTools.setViewVisibility(viewSelectedMask, selected ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        if (view == btnAdd) {
            // The bean's flag is flipped first, so the listener gets the state after the toggle.
            poi.setSelected(!poi.isSelected());
            setSelectMod();
            if (onPoiSelectedListener != null) {
                onPoiSelectedListener.onPoiSelected(poi, poi.isSelected());
            }
        } else if (view == containerProduct) {
            Context context = getContext();
            if (context == null || poi != null) {
                // Opens the product detail page for the bound product's id with -1 as the second
                // argument, then records an addpoi_poicellproduct statistics event keyed by
                // "productId".
                OrderActivity.startProductDetail(context, poi.product.id, -1);
                StatisticsUtil.statistics(StatisticsBuilder.JourneyEditAddPoiStatisticsType.addpoi_poicellproduct,
                        "productId", poi.product.id);
            }
        } else {
            //跳出兴趣点，则记录一次
            if (onPoiJumpOutListner != null) {
                onPoiJumpOutListner.onPoiJumpOut(poi);
            }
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
     * flag is the bean's selected state at the time of the call: after the toggle for the add
     * button, and unchanged for PoiTextView's body tap.
     */
    public interface OnPoiSelectedListner {
        public void onPoiSelected(PoiAddBean poiAddBean, boolean flag);
    }

    public interface OnPoiJumpOutListner {
        public void onPoiJumpOut(PoiAddBean poiAddBean);
    }
}

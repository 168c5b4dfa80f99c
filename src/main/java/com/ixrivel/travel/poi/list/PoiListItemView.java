/*
 * Renders one point-of-interest row. The fixed layout is inflated once, and update() then copies a
 * PoiListItem into the title, rating line, suggestion, tags, distance, district, recommendation
 * and promoted-product views. One SpannableStringBuilder is reused as scratch space for every
 * styled string and is emptied after each use, so each section starts from an empty builder.
 * Rebinding is skipped when the same item instance is passed again, except for the favorite
 * marker. Tapping the product area opens the product detail and reports the click through
 * PoiListStatistics, using the request source saved during update().
 */
package com.ixrivel.travel.poi.list;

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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.data.PoiType;
import com.ixrivel.travel.poi.list.filter.TriangleIndicator;
import com.ixrivel.travel.rn.OrderActivity;

import elmevan.util.SyncOnClickListener;
import elmevan.util.Tools;
import elmevan.util.ViewTools;

public class PoiListItemView extends RelativeLayout {

    /**
     * Item last bound by update(). It is compared by reference to skip redundant rebinding, and
     * the product click handler reads it.
     */
    private PoiListItem data;

    /**
     * Scratch buffer shared by all text sections of update(). Every use ends with clear() and
     * clearSpans(), so no text or span carries over into the next TextView.
     */
    private final SpannableStringBuilder builder = new SpannableStringBuilder();

    private View indicatorRecommend;
    private TextView txtRecommend;
    private TextView txtDistrict;
    private TextView txtDistance;
    private TextView txtTitle;
    private TextView txtDescrible;
    private TextView txtSuggestion;
    private TextView txtTags;
    private ImageView imgCover;
    private View imgFavorite;
    private TextView txtProduct;
    private TextView txtProductPrice;
    private View containerProduct;
    /**
     * Request source saved with the bound item and passed to statistics when the product area is
     * tapped.
     */
    private String requestFromType;

    public PoiListItemView(Context context) {
        super(context);
        init(context);
    }

    public PoiListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PoiListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Shared by all three constructors. It inflates poi_list_item with this view as the attached
     * root, caches the child views, hides the favorite marker until update() decides, and
     * configures the triangle indicator.
     */
    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.poi_list_item, this, true);

        imgCover = (ImageView) findViewById(R.id.cover);
        txtTitle = (TextView) findViewById(R.id.title);
        txtDescrible = (TextView) findViewById(R.id.content);
        txtSuggestion = (TextView) findViewById(R.id.description);
        txtDistance = (TextView) findViewById(R.id.distance);
        txtTags = (TextView) findViewById(R.id.tag_content);
        txtDistrict = (TextView) findViewById(R.id.district);
        txtRecommend = (TextView) findViewById(R.id.recommend);
        indicatorRecommend = findViewById(R.id.indicator);
        imgFavorite = findViewById(R.id.favorite);
        ViewTools.setViewVisibility(imgFavorite, GONE);
        // 推广产品
        containerProduct = findViewById(R.id.container_product);
        // Field initializers run after the super constructor returns and before init(), so
        // onClickListener is already assigned here.
        containerProduct.setOnClickListener(onClickListener);
        txtProduct = (TextView) findViewById(R.id.tag);
        txtProductPrice = (TextView) findViewById(R.id.price);

        Resources resource = getResources();
        int colorDivider = resource.getColor(R.color.divider);
        int colorTransparent = resource.getColor(R.color.transparent);
        int strokeWidth = resource.getDimensionPixelSize(R.dimen.padding_medium);
        int length = resource.getDimensionPixelSize(R.dimen.padding_small);
        // The colors come from the divider and transparent resources. The medium padding is passed
        // both as the first triangle-size value and as the left padding, and the small padding as
        // the second size value.
        TriangleIndicator indicator = (TriangleIndicator) findViewById(R.id.indicator1);
        indicator.setTriangleOrientation(true);
        indicator.setColorDivider(colorDivider);
        indicator.setColorFill(colorTransparent);
        indicator.setTriangleSize(strokeWidth, length);
        indicator.setTrianglepaddingLeft(strokeWidth);

    }

    /**
     * 更新控件资源
     * 
     * @param data
     * @param requestFromType
     */
    public void update(final PoiListItem data, boolean isAllPoiType, String requestFromType) {
        // A null item leaves every view as it was.
        if (data != null) {
            // This runs before the identity check, so a changed favorite flag on the same item
            // instance is still shown.
            ViewTools.setViewVisibility(imgFavorite, data.isFavorites ? View.VISIBLE : View.GONE);
            // The same instance as last time means every other view already shows its fields. A
            // new instance rebinds everything, including requestFromType.
            if (this.data != data) {
                this.data = data;
                this.requestFromType = requestFromType;
                Resources resources = getResources();
                final int colorDetail = resources.getColor(R.color.text_grey_dark);
                resources.getColor(R.color.main);
                final int sizeTextSmall = resources.getDimensionPixelSize(R.dimen.text_pretty);
                final int paddingLarge = resources.getDimensionPixelSize(R.dimen.padding_large);
                final int paddingMicro = resources.getDimensionPixelSize(R.dimen.padding_micro);

                String coverUrl = data.coverUrl;
                ImageLoader.getInstance().displayImage(
                    Tools.isHttp(coverUrl) ? coverUrl : ("file://" + coverUrl), imgCover,
                    App.IMAGE_LOADER_COVER_SQUARE_SMALL_OPTIONS);

                // title
                if (!TextUtils.isEmpty(data.secondName)) {
                    // Example: firstName "Louvre" and secondName "Musée" give "Louvre  Musée". The
                    // span runs from index 6 to the end, so the two spaces and the second name are
                    // drawn in dark grey at the text_pretty size.
                    builder.append(data.firstName).append("  ").append(data.secondName);
                    // An anonymous subclass lets the span also shrink the text size, which a plain
                    // ForegroundColorSpan does not do.
                    ForegroundColorSpan span = new ForegroundColorSpan(colorDetail) {

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setTextSize(sizeTextSmall);
                        }
                    };

                    builder.setSpan(span, data.firstName.length(), builder.length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    txtTitle.setText(builder);
                    builder.clear();
                    builder.clearSpans();
                } else {
                    txtTitle.setText(data.firstName);
                }

                // Builds the rating line from the poi_list_favour string with $1 replaced by the
                // positive count, then the rank after two spaces. Either part may be absent.
                if (data.positive > 0) {
                    String tmp = resources.getString(R.string.poi_list_favour);
                    String positiveStr = String.valueOf(data.positive);
                    builder.append(tmp.replace("$1", positiveStr));
                }

                if (!TextUtils.isEmpty(data.rank)) {
                    builder.append("  ").append(data.rank);
                }

                // INVISIBLE rather than GONE keeps the row's space reserved when there is no
                // rating or rank.
                if (builder.length() == 0) {
                    ViewTools.setViewVisibility(txtDescrible, View.INVISIBLE);
                } else {
                    ViewTools.setViewVisibility(txtDescrible, View.VISIBLE);
                    txtDescrible.setText(builder);
                    builder.clear();
                    builder.clearSpans();

                    // The recommend icon is only set or cleared when the rating line is shown.
                    // When the line is hidden, the previous drawable stays on the invisible view.
                    if (data.isUtmostRecommend) {
                        txtDescrible.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.icon_poi_list_recommend, 0, 0, 0);
                    } else {
                        txtDescrible.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }
                }

                // suggestion
                ViewTools.setViewVisibility(txtSuggestion, View.VISIBLE);
                txtSuggestion.setText(data.suggestion);

                if (data.tags != null && data.tags.length > 0) {
                    ViewTools.setViewVisibility(txtTags, View.VISIBLE);
                    String gap = " | ";
                    for (int i = 0; i < data.tags.length; ++i) {
                        builder.append(data.tags[i]).append(gap);
                    }

                    // Removes the trailing separator. Tags {"A","B"} build "A | B | ", and
                    // deleting the last three characters leaves "A | B".
                    builder.delete(builder.length() - gap.length(), builder.length());
                    txtTags.setText(builder);
                    builder.clear();
                    builder.clearSpans();
                } else {
                    ViewTools.setViewVisibility(txtTags, View.INVISIBLE);
                }

                if (TextUtils.isEmpty(data.distance)) {
                    ViewTools.setViewVisibility(txtDistance, View.GONE);
                } else {
                    ViewTools.setViewVisibility(txtDistance, View.VISIBLE);
                    txtDistance.setText(data.distance);
                }
                // When the list mixes all POI types, the title carries the type icon on its left.
                // Otherwise the icon is cleared, because the view may be reused for another item.
                if (isAllPoiType) {
                    txtTitle.setCompoundDrawablesWithIntrinsicBounds(data.poiType.getIconResId(), 0,
                        0, 0);
                } else {
                    txtTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }

                // 商圈
                if (data.poiType.getType() == PoiType.REPAST.getType()
                        && !TextUtils.isEmpty(data.district)) {
                    ViewTools.setViewVisibility(txtDistrict, View.VISIBLE);
                    txtDistrict.setText("商圈：" + data.district);
                    // The rule and margin are rewritten in both branches because the layout params
                    // persist across rebinding, and addRule replaces any earlier BELOW anchor.
                    RelativeLayout.LayoutParams params = (LayoutParams) ((View) txtRecommend
                            .getParent()).getLayoutParams();
                    params.addRule(RelativeLayout.BELOW, R.id.district);
                    params.topMargin = paddingLarge;
                    ((View) txtRecommend.getParent()).setLayoutParams(params);
                } else {
                    ViewTools.setViewVisibility(txtDistrict, View.GONE);
                    RelativeLayout.LayoutParams params = (LayoutParams) ((View) txtRecommend
                            .getParent()).getLayoutParams();
                    params.addRule(RelativeLayout.BELOW, R.id.cover);
                    params.topMargin = paddingLarge + paddingMicro;
                    ((View) txtRecommend.getParent()).setLayoutParams(params);
                }

                // The recommendation text, its indicator and their parent container are always
                // hidden or shown together.
                if (TextUtils.isEmpty(data.recommend)) {
                    ViewTools.setViewVisibility(txtRecommend, View.GONE);
                    ViewTools.setViewVisibility(indicatorRecommend, View.GONE);
                    ViewTools.setViewVisibility(((View) txtRecommend.getParent()), View.GONE);
                } else {
                    ViewTools.setViewVisibility(txtRecommend, View.VISIBLE);
                    ViewTools.setViewVisibility(indicatorRecommend, View.VISIBLE);
                    ViewTools.setViewVisibility(((View) txtRecommend.getParent()), View.VISIBLE);
                    // Example: recommend "Best local noodles" gets text_black on "Best" (indices 0
                    // to 4) and the default color on the rest. Shorter strings are shown unstyled,
                    // because the span end of 4 would exceed their length.
                    if (data.recommend.length() >= 4) {
                        builder.append(data.recommend);
                        // 前四个字符使用前景色
                        ForegroundColorSpan positiveSpan = new ForegroundColorSpan(
                                resources.getColor(R.color.text_black));
                        builder.setSpan(positiveSpan, 0, 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        txtRecommend.setText(builder);
                        builder.clear();
                        builder.clearSpans();
                    } else {
                        txtRecommend.setText(data.recommend);
                    }
                }

                // The product block needs a product with a non-empty id, and that id is what the
                // click handler opens.
                if (data.product == null || TextUtils.isEmpty(data.product.id)) {
                    ViewTools.setViewVisibility(txtProduct, View.GONE);
                    ViewTools.setViewVisibility(txtProductPrice, View.GONE);
                    ViewTools.setViewVisibility(containerProduct, View.GONE);
                } else {
                    ViewTools.setViewVisibility(txtProduct, View.VISIBLE);
                    ViewTools.setViewVisibility(txtProductPrice, View.VISIBLE);
                    ViewTools.setViewVisibility(containerProduct, View.VISIBLE);
                    txtProduct.setText(data.product.name);
                    // The price is printed with String.valueOf plus a 元 suffix, e.g. 99 gives
                    // "99元".
                    builder.append(String.valueOf(data.product.price)).append("元");
                    txtProductPrice.setText(builder);
                    builder.clear();
                    builder.clearSpans();

                }
            }
        }
    }

    /**
     * 返回缩略图大小
     * 
     * @param context
     * @return {width,height}
     */
    public static int[] getCoverSize(Context context) {
        // Covers are square: the single poi_list_cover_size dimension is returned as both width
        // and height.
        int coverSize = context.getResources().getDimensionPixelSize(R.dimen.poi_list_cover_size);
        return new int[] {
            coverSize, coverSize
        };
    }

    /**
     * Product click handler. It opens the bound product's detail with -1 as the last argument and
     * logs the click with the saved requestFromType. Clicks on other views are ignored.
     */
    private final OnClickListener onClickListener = new SyncOnClickListener() {

        @Override
        public void handleEvent(View view) {
            if (view == containerProduct) {
                Context mContext = getContext();
                if (mContext == null || data != null) {
                    OrderActivity.startProductDetail(mContext, data.product.id, -1);
                    PoiListStatistics.onPoiListItemProductClick(mContext.getApplicationContext(),
                        requestFromType, data.product.id);
                }
            }
        }
    };
}

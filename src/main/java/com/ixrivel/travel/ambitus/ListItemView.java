/*
 * Renders one Ambitus row: picture, title with an optional type icon, ranking tip, distance, star
 * rating and a favorite tag. Each constructor runs init, which inflates the row layout into this
 * view and builds the image options once per view. The list adapter calls update for every
 * position. update skips rebinding when the view already shows the same object, but it refreshes
 * the favorite tag on every call.
 */
package com.ixrivel.travel.ambitus;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.ixrivel.travel.R;
import com.ixrivel.travel.data.PoiType;

import elmevan.drawable.VerticalCenterImageSpan;
import elmevan.util.ViewTools;
import elmevan.widget.RatingView;

/**
 * POI列表(地图经纬列表)数据的ItemView
 */
class ListItemView extends RelativeLayout {

    /**
     * 显示图片
     */
    ImageView imgPicture;

    /**
     * 标签图片
     */
    ImageView imgTag;

    /**
     * 文本 : 标题
     */
    TextView txtTitle;

    /**
     * 文本 : 提示
     */
    TextView txtTip;

    /**
     * 距离
     */
    TextView txtDistance;

    /**
     * 星级评分控件
     */
    RatingView viewRating;

    /**
     * 图片加载参数设置
     */
    private DisplayImageOptions optionsPicture;

    /**
     * 绑定数据
     */
    private Ambitus data;

    /**
     * builder
     */
    private SpannableStringBuilder builder = new SpannableStringBuilder();

    /**
     * Default Constructor
     *
     * @param context context
     */
    public ListItemView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Default Constructor
     *
     * @param context context
     * @param attrs   attrs
     */
    public ListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Default Constructor
     *
     * @param context  context
     * @param attrs    attrs
     * @param defStyle defStyle
     */
    public ListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Pre-create
     *
     * @param context context
     */
    private void init(Context context) {
        // While loading, the picture shows a plain color drawable. An empty or failed URL shows a
        // fixed square default image.
        Drawable drawableDefault = context.getResources().getDrawable(R.color.backgounrd_picture);
        optionsPicture = new DisplayImageOptions.Builder()
                // 开启磁盘缓存
                .cacheOnDisk(true)
                        // 加载前不延迟
                .delayBeforeLoading(0)
                        // 缩放填充(截取)
                .imageScaleType(ImageScaleType.EXACTLY)
                        // 经典位深度
                .bitmapConfig(Bitmap.Config.RGB_565)
                        // Uri为空或不正确时使用的默认图片
                .showImageForEmptyUri(R.drawable.default_square_small)
                        // 加载失败时使用的默认图片
                .showImageOnFail(R.drawable.default_square_small)
                        // 加载中显示的图片
                .showImageOnLoading(drawableDefault)
                .build();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with attachToRoot set to true puts the layout's children directly under this
        // RelativeLayout, so the findViewById calls below find them.
        inflater.inflate(R.layout.ambitus_item, this, true);
        imgPicture = (ImageView) findViewById(R.id.picture);
        imgTag = (ImageView) findViewById(R.id.tag);
        txtTitle = (TextView) findViewById(R.id.item_title);
        txtTip = (TextView) findViewById(R.id.item_tip);
        txtDistance = (TextView) findViewById(R.id.distance);
        viewRating = (RatingView) findViewById(R.id.stars);
    }

    /**
     * 更新数据
     *
     * @param index      index
     * @param data       data
     * @param isShowIcon 是否显示tag ICON
     */
    void update(int index, Ambitus data, boolean isShowIcon) {
        // Rebinding is skipped when the same object is bound again, checked by reference, so a
        // recycled view returning to its own item does not reload the picture. Fields changed on
        // that same object are not reapplied here.
        if (this.data == null || this.data != data) {
            ImageLoader.getInstance().displayImage(data.pictureUrl, imgPicture, optionsPicture);
            if (isShowIcon) {
                // PoiType.ALL gets a plain title. Any other type gets its icon drawn in front of
                // the name.
                if (PoiType.ALL.equals(data.poiType)) {
                    txtTitle.setText(data.poiName);
                } else {
                    // 'i' is a one-character placeholder. The image span over range 0 to 1 draws
                    // the type icon in its place, and the space separates the icon from the name.
                    builder.append('i').append(' ').append(data.poiName);
                    builder.setSpan(new VerticalCenterImageSpan(getContext(), data.poiType.getIconResId()), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    txtTitle.setText(builder);
                    txtTitle.invalidate();
                    // The shared builder is emptied after use so that the next update starts from
                    // an empty buffer.
                    builder.clearSpans();
                    builder.clear();
                }
            } else {
                txtTitle.setText(data.poiName);
            }
            // An empty or null ranking hides the tip with GONE, so it takes no space.
            if (TextUtils.isEmpty(data.ranking)) {
                txtTip.setText(null);
                ViewTools.setViewVisibility(txtTip, View.GONE);
            } else {
                txtTip.setText(data.ranking);
                ViewTools.setViewVisibility(txtTip, View.VISIBLE);
            }
            txtDistance.setText(data.distance);
            // A star count of 0 hides the rating view. Any other value is copied into rating and
            // redrawn before the view is shown.
            if (data.star == 0) {
                ViewTools.setViewVisibility(viewRating, View.GONE);
            } else {
                viewRating.rating = data.star;
                viewRating.invalidate();
                ViewTools.setViewVisibility(viewRating, View.VISIBLE);
            }
            this.data = data;
        }
        // Runs on every call, outside the rebinding check, so a toggled favorite flag on the same
        // object still updates the tag.
        ViewTools.setViewVisibility(imgTag, data.isFavorite ? View.VISIBLE : View.GONE);
    }
}

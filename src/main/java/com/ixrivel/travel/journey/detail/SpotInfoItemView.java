/*
 * Shows one SpotInfo as a vertical stack of three children created in code: body text, a
 * full-width picture and a centered caption. init builds and hides them. update shows or hides
 * each one from the SpotInfo's content, picUrl and picDesc, and loads the picture through the
 * shared ImageLoader. setImageTopMargin sets the gap above the picture, which update restores. The
 * title field is never displayed here.
 */
package com.ixrivel.travel.journey.detail;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;

import elmevan.util.ViewTools;
import elmevan.widget.HSZTextView;

public class SpotInfoItemView extends LinearLayout {

    private TextView txtContent;
    private ImageView imgPic;
    private TextView txtPicDesc;
    /**
     * The picture's top margin when text is shown above it; update falls back to this value after
     * zeroing the margin.
     */
    private int imageTopMargin;

    public SpotInfoItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public SpotInfoItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SpotInfoItemView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Must run once per view, because it appends children rather than replacing them.
     */
    public void init(Context context) {
        setOrientation(VERTICAL);
        Resources res = getResources();
        int txtSizeMedium = res.getDimensionPixelSize(R.dimen.text_medium);
        int txtSizeSmall = res.getDimensionPixelSize(R.dimen.text_small);
        int colorTxtBlackGrey = res.getColor(R.color.text_black_grey);
        int colorTxtGrey = res.getColor(R.color.text_grey_dark);
        int paddingMicro = res.getDimensionPixelSize(R.dimen.padding_micro);
        int paddingDoubleLarge = res.getDimensionPixelSize(R.dimen.padding_double_large);
        int descHeight = res.getDimensionPixelSize(R.dimen.padding_large) * 3;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = paddingDoubleLarge;
        params.rightMargin = paddingDoubleLarge;
        //文字内容
        txtContent = new HSZTextView(context);
        // The sizes come from getDimensionPixelSize, so they are set in pixel units and not scaled
        // again.
        txtContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSizeMedium);
        txtContent.setTextColor(colorTxtBlackGrey);
        txtContent.setLineSpacing(0, 1.2f);
        ViewTools.setViewVisibility(txtContent, View.GONE);
        addView(txtContent, params);

        //图片
        int w = res.getDisplayMetrics().widthPixels, h = w * 21 / 32;
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h);
        params.topMargin = paddingDoubleLarge;
        imageTopMargin = paddingDoubleLarge;
        imgPic = new ImageView(context);
        imgPic.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ViewTools.setViewVisibility(imgPic, View.GONE);
        addView(imgPic, params);

        //图片描述
        params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, descHeight);
        params.gravity = Gravity.CENTER;
        params.topMargin = paddingMicro;
        txtPicDesc = new HSZTextView(context);
        txtPicDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSizeSmall);
        txtPicDesc.setTextColor(colorTxtGrey);
        txtPicDesc.setGravity(Gravity.CENTER_HORIZONTAL);
        // Starts INVISIBLE rather than GONE, so its height is reserved until an update with a
        // non-null info sets it to GONE or VISIBLE.
        ViewTools.setViewVisibility(txtPicDesc, View.INVISIBLE);
        addView(txtPicDesc, params);
    }

    public void setImageTopMargin(int topMargin){
        LinearLayout.LayoutParams params = (LayoutParams) imgPic.getLayoutParams();
        params.topMargin = topMargin;
        // Stored so that later updates that zero the margin can restore it; setLayoutParams
        // triggers a new layout.
        imageTopMargin = topMargin;
        imgPic.setLayoutParams(params);
    }

    public void update(SpotInfo info) {
        // A null info changes nothing and leaves the previous content on screen.
        if (info != null) {
            LinearLayout.LayoutParams params;
            if (TextUtils.isEmpty(info.content)) {
                ViewTools.setViewVisibility(txtContent, View.GONE);
            } else {
                ViewTools.setViewVisibility(txtContent, View.VISIBLE);
                txtContent.setText(info.content);
            }
            if (TextUtils.isEmpty(info.picUrl)) {
                ViewTools.setViewVisibility(imgPic, View.GONE);
                // Without a picture, the caption is hidden too, even when picDesc has text.
                ViewTools.setViewVisibility(txtPicDesc,View.GONE);
            }else {
                // With no text above it, the image drops its top margin, including any set by
                // setImageTopMargin. Later updates that have text restore it. The other margins
                // stay 0 from init.
                params = (LayoutParams) imgPic.getLayoutParams();
                params.topMargin = TextUtils.isEmpty(info.content) ? 0 : imageTopMargin;
                imgPic.setLayoutParams(params);
                ViewTools.setViewVisibility(imgPic, View.VISIBLE);
                ImageLoader.getInstance().displayImage(info.picUrl,imgPic, App.IMAGE_LOADER_COVER_TRANSPARENT_OPTIONS);
                if (TextUtils.isEmpty(info.picDesc)) {
                    ViewTools.setViewVisibility(txtPicDesc, View.GONE);
                } else {
                    ViewTools.setViewVisibility(txtPicDesc, View.VISIBLE);
                    txtPicDesc.setText(info.picDesc);
                }
            }
        }
    }
}

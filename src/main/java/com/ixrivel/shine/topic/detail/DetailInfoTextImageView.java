/*
 * Grid tile for an IDetailInfo that adds a picture-count badge in the top-right corner to the
 * inherited caption and image. It plugs into row lists through IRowItemView and into multi-column
 * lists through ColumnController. Both paths end in update(Object), which rebinds only when the
 * object changes. A tap reads the bound item's id and type and opens one of three screens using
 * the view's own context.
 */
package com.ixrivel.shine.topic.detail;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.shine.TextImageView;
import com.ixrivel.travel.R;
import com.ixrivel.travel.shine.ShineSingleActivity;
import com.ixrivel.travel.shine.list.ShineCollectionActivity;
import com.ixrivel.travel.shine.topic.list.QingyoujiListActivity;
import com.ixrivel.widget.RowItemView;

import elmevan.widget.HSZTextView;
import elmevan.widget.list.multicolumns.Column;
import elmevan.widget.list.multicolumns.view.ColumnController;

@SuppressWarnings("ConstantConditions")
public class DetailInfoTextImageView extends TextImageView implements RowItemView.IRowItemView<IDetailInfo>, View.OnClickListener, ColumnController {
    
    protected IDetailInfo data;
    /**
     * Template string in which "$1" is replaced by the cover total.
     */
    private String countTemplate;
    private TextView txtCount;
    
    public DetailInfoTextImageView(Context context) {
        this(context, null);
    }
    
    public DetailInfoTextImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public DetailInfoTextImageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        
        final Resources res = getResources();
        
        // 获取 图片数量文本模板
        countTemplate = res.getString(R.string.shine_pics_count_template);
        
        // margin offsets the badge from the tile's top and right edges; the micro and small
        // paddings wrap the count text vertically and horizontally.
        final int margin = res.getDimensionPixelSize(R.dimen.padding_small);
        final int paddingV = res.getDimensionPixelSize(R.dimen.padding_micro);
        final int paddingH = res.getDimensionPixelSize(R.dimen.padding_small);
        
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.rightMargin = margin;
        params.topMargin = margin;
        
        txtCount = new HSZTextView(context);
        txtCount.setBackgroundResource(R.drawable.round_rect_alpha50_black_bg);
        txtCount.setGravity(Gravity.CENTER);
        txtCount.setPadding(paddingH, paddingV, paddingH, paddingV);
        txtCount.setTextColor(res.getColor(R.color.white));
        txtCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.text_small));
        txtCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_pic_small, 0, 0, 0);
        txtCount.setCompoundDrawablePadding(paddingV);
        // Stays hidden until an item with more than one cover is bound.
        txtCount.setVisibility(GONE);
        addView(txtCount, params);
        
        setOnClickListener(this);
    }
    
    @Override
    public void clear() {
        
    }
    
    /**
     * The row index is ignored; binding depends only on the item.
     */
    @Override
    public void update(final int index, final IDetailInfo data) {
        update(data);
    }
    
    @Override
    public View getView() {
        return this;
    }
    
    @Override
    public void update(final Object data) {
        // Identity check: passing the same object again is skipped so its image is not reloaded,
        // while null on an empty tile still passes and clears it.
        if (this.data == null || this.data != data) {
            final IDetailInfo item = (IDetailInfo) data;
            this.data = (IDetailInfo) data;
            if (item == null) {
                txtTag.setText(null);
                img.setImageBitmap(null);
                txtCount.setVisibility(GONE);
            } else {
                txtTag.setText(item.getText());
                ImageLoader.getInstance().displayImage(item.getFirstCover(), img, options);
                
                // The badge shows only for more than one cover: a total of 3 turns the template's
                // "$1" into 3, while 0 or 1 hide the badge.
                final int total = item.getCoverTotal();
                if (total > 1) {
                    txtCount.setVisibility(VISIBLE);
                    txtCount.setText(countTemplate.replace("$1", String.valueOf(total)));
                } else {
                    txtCount.setVisibility(GONE);
                }
            }
        }
    }
    
    @Override
    public void onClick(View v) {
        final int id = data.getId();
        final String type = data.getType();
        final Context context = getContext();
        if (context == null) {
            return;
        }
        if ("pic".equals(type)) {
            ShineSingleActivity.start(context, id);
        } else if ("topic".equals(type)) {
            QingyoujiListActivity.start(context, id);
        } else {
            // Any other type, including null, opens the collection screen with the type and no
            // caption.
            ShineCollectionActivity.start(context, id, type, null);
        }
    }
    
    @Override
    public void updateTagVisibility() {
        txtTag.setVisibility(data != null && !TextUtils.isEmpty(data.getText()) ? VISIBLE : GONE);
    }
    
    /**
     * The Column itself is passed on as the data, so the cast in update(Object) requires it to be
     * an IDetailInfo or null.
     */
    @Override
    public void update(int index, Column column, Object... param) {
        update(column);
    }
}

/*
 * Builds the scrolling header of the mall home screen from top to bottom: an auto-scrolling image
 * pager, one row of category labels, a grid of promotional images, and a hot-product title, with
 * one-pixel dividers between some of them. init creates every container once. The public update
 * methods then take parsed TehuiMallGalleryData, TehuiMallLabel and TehuiMallHotData lists and
 * rebuild the children of the matching container. Each label and hot cell stores its data object
 * as its view tag and uses this view as its click listener. onClick reads that tag back to open a
 * list screen, a deep link or a web page, and to submit a statistics record.
 */
package com.ixrivel.tehui.mall;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.ixrivel.tehui.list.TehuiListActivity;
import com.ixrivel.travel.R;
import com.ixrivel.travel.statistics.StatisticsBackstageExecutor;
import com.ixrivel.travel.statistics.StatisticsBuilder;
import com.ixrivel.travel.webbrowser.WebBrowserActivity;
import com.ixrivel.travel.widget.AutoScrollViewPager;

import elmevan.util.ViewTools;
import elmevan.widget.HSZTextView;

import java.util.List;

public class TehuiMallHeaderView extends LinearLayout implements View.OnClickListener {
    /**特惠首页*/
    public static final String STATISTIC_VIEW = "mall_home";
    /**轮播图*/
    public static final String STATISTIC_GARLLERY = "lunbo";
    
    /**url日志记录的Key值, tag:类型id*/
    private final String STATISTIC_LABEL = "tag";
    
    /**hot标签区域**/
    private final String STATISTIC_HOT = "ad";
    
    /**
     * At most this many labels are shown, all on one row; createLabelViews ignores any labels
     * beyond this count.
     */
    private final int LABEL_LINE_MAX_NUMBER = 4;
    
    /**
     * Number of hot images per row; createhotViews starts a new row after this many.
     */
    private final int HOT_LINE_MAX_NUMBER = 2;
    
    /**
     * Gallery image size in pixels, set once in init from the screen width at that moment;
     * imgHeight keeps a 640:340 ratio.
     */
    private int imgWidth;
    
    private int imgHeight;
    
    private AutoScrollViewPager viewGrallery;
    
    private FrameLayout containerLabels;
    
    private FrameLayout containerHots;

    private TextView txtHotProductTitle;

    @SuppressWarnings("unused")
    public TehuiMallHeaderView(Context context) {
        super(context);
        init(context);
    }
    
    @SuppressWarnings("unused")
    public TehuiMallHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    @SuppressWarnings("unused")
    public TehuiMallHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    
    /**
     * Called by every constructor. Builds the fixed child order (pager, labels, divider, hots,
     * divider, title), which the update methods rely on because they only refill these existing
     * containers.
     */
    private void init(Context context) {
        Resources res = getResources();
        int paddingSuper = res.getDimensionPixelSize(R.dimen.padding_super);
        int colorDivider = res.getColor(R.color.divider);
        DisplayMetrics metrics = res.getDisplayMetrics();
        imgWidth = metrics.widthPixels;
        // Integer arithmetic: a screen 1080 px wide gives 1080*340/640 = 573 px.
        imgHeight = imgWidth * 340 / 640;
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(res.getColor(R.color.white));
        
        //轮播区域
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.MATCH_PARENT,
        		LinearLayout.LayoutParams.WRAP_CONTENT);
        viewGrallery = new AutoScrollViewPager(context);
        // The pager gets the image size up front, and updateGallery gives the same size to every
        // GalleryView it builds.
        viewGrallery.setImgSize(imgWidth, imgHeight);
        addView(viewGrallery, params);
        
        //标签部分
        params = new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.MATCH_PARENT,
        		LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = paddingSuper;
        params.bottomMargin = paddingSuper;
        containerLabels = new FrameLayout(context);
        addView(containerLabels, params);
        
        //标签与hot分隔线
        params = new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.MATCH_PARENT,
        		1);
        View line = new View(context);
        line.setBackgroundColor(colorDivider);
        addView(line, params);
        
        //hot区域
        params = new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.MATCH_PARENT,
        		LinearLayout.LayoutParams.WRAP_CONTENT);
        containerHots = new FrameLayout(context);
        addView(containerHots, params);
     
        //hot与hot产品的分隔线
        params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                1);
        View line2 = new View(context);
        line2.setBackgroundColor(colorDivider);
        addView(line2, params);
        
        //hot产品title
        params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = paddingSuper;
        txtHotProductTitle = new HSZTextView(context);
        txtHotProductTitle.setGravity(Gravity.CENTER_HORIZONTAL);
        txtHotProductTitle.setSingleLine();
        txtHotProductTitle.setText(res.getString(R.string.tehui_mall_hot_product));
        txtHotProductTitle.setTextColor(res.getColor(R.color.text_black));
        txtHotProductTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.text_large));
        
        // Stays hidden until updateHotProductState(true) is called.
        ViewTools.setViewVisibility(txtHotProductTitle, GONE);
        addView(txtHotProductTitle, params);
    }
    
    /**
     * Dispatches on the type of the clicked view. Only LabelItemView and HotView cells register
     * this listener, and each one got its data object as its tag when it was created.
     */
    @Override
    public void onClick(View v) {
    	// Every return path below calls onClickEventExit so enter and exit stay paired; any new
    	// early return must do the same.
    	NBSEventTraceEngine.onClickEventEnter(v, this);
        Context context = getContext();
        if (context == null) {
        	NBSEventTraceEngine.onClickEventExit();
            return;
        }
       
        if (v instanceof LabelItemView) {
            TehuiMallLabel data = (TehuiMallLabel) v.getTag();
            if (data == null) {
            	NBSEventTraceEngine.onClickEventExit();
                return;
            }
           
            // Opens the product list for the label's id, then queues a statistics record carrying
            // that id and the label's position index through StatisticsBackstageExecutor.
            TehuiListActivity.start(context, data.id, "0");
            StatisticsBuilder builder = StatisticsBuilder.getIntstance().statistics(context, STATISTIC_VIEW, STATISTIC_LABEL, "id", data.id, data.index);
            StatisticsBackstageExecutor.submitBackstageTask(builder);
        } else if (v instanceof HotView) {
            TehuiMallHotData data = (TehuiMallHotData) v.getTag();
            // A hot cell with no data or an empty url does nothing and records nothing.
            if (data == null || TextUtils.isEmpty(data.url)) {
            	NBSEventTraceEngine.onClickEventExit();
                return;
            }
            
            String url = data.url;
            // Links with the app's own scheme go out as an ACTION_VIEW intent for the system to
            // resolve; any other url opens in WebBrowserActivity with the hot item's title.
            if (url.startsWith("youputrip:")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    context.startActivity(intent);
                } catch (Exception e) {
                    // A failed launch, for example when no activity handles the link, is reported
                    // through MobclickAgent and swallowed, so execution still reaches the
                    // statistics record below.
                    MobclickAgent.reportError(context.getApplicationContext(), e.getMessage()); // 上报异常
                    e.printStackTrace();
                }                
            } else {
                WebBrowserActivity.start(context, data.title, url, null, null);
            }
            
            // Recorded in both branches, even when the intent launch failed.
            StatisticsBuilder builder = StatisticsBuilder.getIntstance().statistics(context, STATISTIC_VIEW, STATISTIC_HOT, "url", url, data.index);
            StatisticsBackstageExecutor.submitBackstageTask(builder);
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**停止轮播**/
	public void stopAutoPlay() {
		viewGrallery.stopAutoPlay();
	}
	
    /**更新轮播图**/
    public void updateGallery(List<TehuiMallGalleryData> dataList) {
        // A null or empty list only hides the pager; its old pages stay in the adapter.
        if (dataList == null || dataList.size() == 0) {
            viewGrallery.setVisibility(View.GONE);
            return;
        }
        
        Context context = getContext();
        if (context == null) {
            return;
        }
        
        viewGrallery.setVisibility(View.VISIBLE);
        // Pages are rebuilt from scratch on each call: the adapter's view list is filled directly
        // and the adapter is notified at the end.
        viewGrallery.adapter.views.clear();
        
        int length = dataList.size();    
        viewGrallery.updateIndicator(length);
        
        try {
            // A single image gets exactly one page with no copies.
            if(length == 1){
                GalleryView view1 = new GalleryView(context);
                view1.updateImageSize(imgWidth, imgHeight);
                view1.update(dataList.get(0));
                viewGrallery.adapter.views.add(view1);
            }else{
    
                // With several images the pager gets length+2 pages: a copy of the last item, then
                // the real items, then a copy of the first item. For three items d0, d1, d2 the
                // pages are d2, d0, d1, d2, d0, so every real page has a neighbour on each side.
                for(int i = 0; i<=(length+1); i++){
                    GalleryView view1 = new GalleryView(context);
                    view1.updateImageSize(imgWidth, imgHeight);
                    if(i==0){
                        view1.update(dataList.get(length-1));
                    }else if(i==(length+1)){
                        view1.update(dataList.get(0));
                    }else{
                        view1.update(dataList.get(i-1));
                    }
                    
                    viewGrallery.adapter.views.add(view1);
                }
            }
       
            // If building a page throws, the exception is printed, notifyDataSetChanged is
            // skipped, and the adapter keeps whatever pages were added before the failure.
            viewGrallery.adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**更新分类标签**/
    public void updateLabels(List<TehuiMallLabel> showDatas) {
        Context context = getContext();
        // A missing context or a null or empty list keeps the labels already shown.
        if(context != null && showDatas!=null && showDatas.size()!=0) {
            createLabelViews(context, showDatas);
        }
    }
    
    /**更新hot**/
    public void updateHots(List<TehuiMallHotData> showDatas) {
        Context context = getContext();
        // Same guard as updateLabels: the previous hot cells stay if there is nothing new.
        if(context != null && showDatas!=null && showDatas.size()!=0) {
            createhotViews(context, showDatas);
        }
    }

    /**
     * Toggles only the title text view; no other child is touched.
     */
    public void updateHotProductState(boolean hasProduct) {
        if (hasProduct) {
            ViewTools.setViewVisibility(txtHotProductTitle, View.VISIBLE);
        } else {
            ViewTools.setViewVisibility(txtHotProductTitle, View.GONE);
        }
    }
    
    /**动态创建hot视图**/
    private void createhotViews(Context context, List<TehuiMallHotData> hots) {
        if(context == null || hots == null){
            return;
        }
        
        Resources res = context.getResources();
        int padding = res.getDimensionPixelSize(R.dimen.padding_large);
        DisplayMetrics metrics = res.getDisplayMetrics();
        
        // Cells span the screen width minus padding on both sides, with one padding gap between
        // the two columns. With a 1080 px screen and 30 px padding the container is 1020 px, and
        // each image is (1020-30)/2 = 495 px wide and 247 px high.
        int containterWidth = metrics.widthPixels - 2*padding;
        int imageWidth = (containterWidth - (HOT_LINE_MAX_NUMBER-1)*padding)/HOT_LINE_MAX_NUMBER;
        int imageHeight = imageWidth/2;
        TehuiMallHotData data = null;
        HotView item = null;
        FrameLayout.LayoutParams params = null;
        int index = 0;
        int line = 0;
        
        containerHots.removeAllViews();
        for(int i=0; i<hots.size(); i++){         
            data = hots.get(i);
            item = new HotView(context);
            item.setSize(imageWidth, imageHeight);
            item.update(data);
            item.setOnClickListener(this);
            item.setTag(data);
            params = new FrameLayout.LayoutParams(imageWidth, imageHeight);
            // index counts the cells placed in the current row and line counts finished rows; when
            // a row is full, index resets and line advances before the cell is placed. With three
            // items and the sizes above, the offsets are (0,0), (525,0) and (0,277).
            if(index < HOT_LINE_MAX_NUMBER){
                params.leftMargin = (padding + imageWidth)*index;
                params.topMargin = (padding + imageHeight)*line;
                index++;
            }else{
                //换行
                index = 0;
                line++;
                params.leftMargin = (padding + imageWidth)*index;
                params.topMargin = (padding + imageHeight)*line;
                index++;
            }
            containerHots.addView(item, params);
        }
        
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(containterWidth,
                (line+1)*imageHeight + line*padding);
        // The height covers every row plus the gaps between rows: two rows give 2*247 + 30 = 524
        // px. These params replace the zero-margin ones from init and add padding on all sides.
        containerParams.leftMargin = padding;
        containerParams.rightMargin = padding;
        containerParams.topMargin = padding;
        containerParams.bottomMargin = padding;
        containerHots.setLayoutParams(containerParams);
    }
     
    
    /**
     * 创建标签视图
     */
    private void createLabelViews(Context context, List<TehuiMallLabel> labels) {
        if(context == null || labels == null){
            return;
        }
        
        containerLabels.removeAllViews();
        Resources res = getResources();
        int padding = res.getDimensionPixelSize(R.dimen.padding_large);
        DisplayMetrics metrics = res.getDisplayMetrics();
        int totalWidth = metrics.widthPixels - 2*padding;
        int itemWidth = totalWidth / LABEL_LINE_MAX_NUMBER;
        LabelItemView item = null;
        TehuiMallLabel data = null;
        FrameLayout.LayoutParams params = null;
        
        // Only the first four labels are shown; a shorter list shows all of its labels from the
        // left edge.
        int showCount = LABEL_LINE_MAX_NUMBER;
        if(labels.size() <= LABEL_LINE_MAX_NUMBER){
            showCount = labels.size();
        }
        
        for(int i=0; i<showCount; i++){
            
            params = new FrameLayout.LayoutParams(itemWidth, LayoutParams.WRAP_CONTENT);
            // Each label gets a quarter of the padded width, offset by the left padding. With a
            // 1080 px screen and 30 px padding the items are 255 px wide and start at 30, 285, 540
            // and 795.
            params.leftMargin = itemWidth*i + padding;
            item = new LabelItemView(context);
            data = labels.get(i);
            item.update(data);
            item.setTag(data);
            item.setOnClickListener(this);
            containerLabels.addView(item, params);
        }
    }
    

    /**
     * Label cell: a square icon of the default avatar size above a centred name. createLabelViews
     * stores the data object in the view tag, not this class.
     */
    private class LabelItemView extends LinearLayout {
        
        protected ImageView img;
        protected TextView txt;

        @SuppressWarnings("unused")
		public LabelItemView(Context context) {
            super(context);
            init(context);
        }

        @SuppressWarnings("unused")
        public LabelItemView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init(context);
        }
        
        @SuppressWarnings("unused")
        public LabelItemView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            init(context);
        }

        private void init(Context context) {
            setOrientation(LinearLayout.VERTICAL);
            Resources res = getResources();
            int imageSize = res.getDimensionPixelSize(R.dimen.avatar_default);
            int txtSize = res.getDimensionPixelSize(R.dimen.text_medium);
            int txtColor = res.getColor(R.color.text_black);
            int padding = res.getDimensionPixelSize(R.dimen.padding_small);
            
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageSize, imageSize);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            img = new ImageView(context);
            addView(img, params);
            
            params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.topMargin = padding;
            params.bottomMargin = padding;
            params.gravity = Gravity.CENTER_HORIZONTAL;
            txt = new HSZTextView(context);
            txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
            txt.setTextColor(txtColor);
            addView(txt, params);
        }
        
        /**更新数据**/
        public void update(TehuiMallLabel data) {
            if(data != null) {
                ImageLoader.getInstance().displayImage(data.coverUrl, img);
                txt.setText(data.name);
            }
        }
    }
    
    /**
     * Hot cell: one image stretched with FIT_XY over a grey background that shows until the image
     * loads.
     */
    private class HotView extends FrameLayout {
        
        protected ImageView img;

        @SuppressWarnings("unused")
        public HotView(Context context) {
            super(context);
            init(context);
        }
        
        @SuppressWarnings("unused")
        public HotView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init(context);
        }

        @SuppressWarnings("unused")
        public HotView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            init(context);
        }
        
        private void init(Context context) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            img = new ImageView(context);
            img.setScaleType(ScaleType.FIT_XY);
            img.setBackgroundResource(R.color.background_grey);
            addView(img, params);
        }
        
        /**设置大小**/
        public void setSize(int width, int height) {
            // Replaces the MATCH_PARENT/WRAP_CONTENT params from init with a fixed size, so the
            // image fills the cell exactly.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
            img.setLayoutParams(params);
        }
        
        /**更新数据**/
        public void update(TehuiMallHotData data) {
            if(data != null) {
                ImageLoader.getInstance().displayImage(data.coverUrl, img); // 设置图片
            }
        }
    }

}

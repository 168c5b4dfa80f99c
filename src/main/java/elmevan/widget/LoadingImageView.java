/*
 * Shows a remotely loaded image in a FrameLayout, with an optional donut-shaped percentage ring
 * layered above it. The constructor adds a FIT_XY ImageView. createProgressView adds the ring
 * later and leaves it hidden, so each ring method first checks that the ring exists. update hands
 * the URL to the shared Universal Image Loader instance with the stored options.
 * updateProgressView, called with byte counts, turns them into a percentage, hides the image and
 * shows the ring.
 */
package elmevan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import elmevan.util.DefaultImageLoadingListener;

public class LoadingImageView extends FrameLayout {

    protected DisplayImageOptions options;
    protected DonutProgress viewProgress;//加载图片百分比
    protected ImageView img;
    protected DefaultImageLoadingListener imageLoadingListener;

    public LoadingImageView(Context context) {
        this(context, null);
    }

    public LoadingImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        img = new ImageView(context);
        img.setScaleType(ImageView.ScaleType.FIT_XY);
        // Added without layout params, so FrameLayout gives it default ones; setImageSize relies
        // on getLayoutParams being non-null.
        addView(img);
    }

    /**
     * 更新图片内容
     * @param url           图片下载地址
     * @param imageLoadingListener        图片加载监听器
     */
    public void update(String url, DefaultImageLoadingListener imageLoadingListener){
        // The argument, not the stored listener field, serves as both the loading listener and the
        // progress listener; options stays null until setDisplayImageOptions is called.
        ImageLoader.getInstance().displayImage(url, img, options,imageLoadingListener, imageLoadingListener);
    }

    /**
     * Both strokes share strokeWidth; the ring is added after the image, so it is drawn over it,
     * centered in a width × height pixel box.
     */
    public void createProgressView(int width,int height,int strokeWidth, int textColor,int finishStrokeColor, int unfinishedStrokeColor){
        LayoutParams lp = new LayoutParams(width, height);
        lp.gravity = Gravity.CENTER;

        viewProgress = new DonutProgress(getContext());
        viewProgress.setTextColor(textColor);
        viewProgress.setUnfinishedStrokeColor(unfinishedStrokeColor);
        viewProgress.setUnfinishedStrokeWidth(strokeWidth);
        viewProgress.setFinishedStrokeColor(finishStrokeColor);
        viewProgress.setFinishedStrokeWidth(strokeWidth);
        // A max of 100 matches the percentage computed in updateProgressView.
        viewProgress.setMax(100);
        // Starts hidden; only updateProgressView or setProgressVisibility show it.
        viewProgress.setVisibility(GONE);
        addView(viewProgress, lp);

    }

    /**
     * 更新加载进度
     * @param loadSize 已下载数据大小
     * @param totalSize 总数据大小
     */
    public void updateProgressView(int loadSize, int totalSize){
        // Does nothing until createProgressView has run.
        if(viewProgress != null){
            // A zero total gives 0 instead of dividing by zero; for example, 512 of 2048 gives
            // 100*512/2048 = 25.
            int percent = totalSize == 0 ? 0 : (100 * loadSize / totalSize);
            viewProgress.setProgress(percent);
            // The image stays hidden until setImageVisibility is called with VISIBLE.
            setImageVisibility(GONE);
            setProgressVisibility(VISIBLE);
        }
    }

    public void setImageVisibility(int v){
        if(img.getVisibility() != v){
            img.setVisibility(v);
        }
    }
    public void setProgressVisibility(int v){
        if(viewProgress != null && viewProgress.getVisibility() != v){
            viewProgress.setVisibility(v);
        }
    }

    public void setImageSize(int w, int h){
        boolean need = false;
        ViewGroup.LayoutParams rp = img.getLayoutParams();
        if(rp.width != w){
            need = true;
            rp.width = w;
        }
        if(rp.height != h){
            need = true;
            rp.height = h;
        }
        // Reassigns the params only when the width or height changed, avoiding a needless layout
        // request.
        if(need){
            img.setLayoutParams(rp);
        }
    }

    public void setScaleType(ImageView.ScaleType scaleType){
        img.setScaleType(scaleType);
    }

    /**
     * 设置加载图片选项
     */
    public void setDisplayImageOptions(DisplayImageOptions options){
        this.options = options;
    }

    /**
     * 返回加载图片监听器
     */
    public DefaultImageLoadingListener getImageLoadingListener() {
        return imageLoadingListener;
    }

    /**
     * 设置加载图片监听器
     *
     * @param imageLoadingListener    加载图片监听器
     */
    public void setImageLoadingListener(
            DefaultImageLoadingListener imageLoadingListener) {
        this.imageLoadingListener = imageLoadingListener;
    }

    /**
     * 返回加载进度圈
     */
    public DonutProgress getProgressView(){
        return viewProgress;
    }
}

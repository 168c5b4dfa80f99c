/*
 * Chat-style row showing a translated text with an optional user text and a speaker icon. Taps on
 * the translated text go through a GestureDetector, so single and double taps reach the listener
 * as separate events, and only when the bound item has a language. setData must run before any
 * tap, because the gesture callbacks read the bean it stores.
 */
package com.ixrivel.travel.summary.translate.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.summary.translate.TranslationItemBean;
import com.ixrivel.travel.summary.translate.logic.TranslationController;

import elmevan.util.ViewTools;

public class TranslationListItemView extends RelativeLayout {

    /**
     * The item from the last setData call, read by the gesture callbacks.
     */
    private TranslationItemBean bean;

    /**
     * A single tap passes the item and its horn; a double tap passes the text and its language.
     */
    public interface OnTextClickListener {
        void onTextClick(TranslationItemBean bean, HornView horn);

        void ontTextDoubleClick(String text, String language);
    }

    private OnTextClickListener listener;
    private TextView txtContent;
    private TextView txtUserContent;
    private RelativeLayout layoutIxrivel;
    private RelativeLayout layoutUser;
    private HornView imgHorn;
    private ImageView imgUser;
    private DisplayImageOptions avatarOptions;

    public TranslationListItemView(Context context) {
        super(context);
        initViews(context);
    }

    public void setListener(OnTextClickListener listener) {
        this.listener = listener;
    }

    private void initViews(Context context) {
        inflate(context, R.layout.translation_list_item, this);

        // Field initializers have already run when the constructor calls initViews, so
        // gestureListener is non-null here; mGestureDetector has no initializer of its own, so
        // this value is not overwritten later.
        mGestureDetector = new GestureDetector(context, gestureListener);

        layoutIxrivel = (RelativeLayout)findViewById(R.id.layout_ixrivel);
        txtContent = (TextView)findViewById(R.id.txt_content);
        layoutUser = (RelativeLayout)findViewById(R.id.layout_user);
        txtUserContent = (TextView)findViewById(R.id.txt_user_content);
        imgUser = (ImageView)findViewById(R.id.img_user);
        imgHorn = (HornView)findViewById(R.id.img_horn);
        txtContent.setClickable(true);
        txtContent.setOnTouchListener(onTouchListener);

        Resources res = context.getResources();
        // The radius is half the avatar size, so both the placeholder and the loaded image are
        // drawn as circles.
        int imgSize = res.getDimensionPixelOffset(R.dimen.avatar_size_micro);
        RoundedBitmapDisplayer.RoundedDrawable drawableRounded = new RoundedBitmapDisplayer.RoundedDrawable(
                NBSBitmapFactoryInstrumentation.decodeResource(res, R.drawable.default_square_small),
                imgSize / 2, 0);
        // RGB_565 drops the alpha channel and uses two bytes per pixel instead of four.
        avatarOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .delayBeforeLoading(0)
                .displayer(new RoundedBitmapDisplayer(imgSize / 2))
                .showImageForEmptyUri(drawableRounded)
                .showImageOnFail(drawableRounded)
                .showImageOnLoading(drawableRounded)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // The avatar of the current user is loaded once when the row is created and is not
        // refreshed in setData.
        if (App.SELF != null) {
            ImageLoader.getInstance().displayImage(App.SELF.avatarUrl, imgUser, avatarOptions);
        }
    }

    public void setData(TranslationItemBean bean, TranslationController controller) {
        this.bean = bean;
        // The user bubble is hidden when textUser is null or empty.
        layoutUser.setVisibility(TextUtils.isEmpty(bean.textUser) ? View.GONE : View.VISIBLE);
        txtContent.setText(bean.text);
        txtUserContent.setText(bean.textUser);
        // The controller gets the horn on every bind, so a reused row has its icon state set again
        // for the new item.
        controller.checkHornView(bean, imgHorn);
        // Items without a language show no horn; the tap handlers ignore them in the same way.
        ViewTools.setViewVisibility(imgHorn, TextUtils.isEmpty(bean.language) ? View.GONE : View.VISIBLE);
    }

    private OnTouchListener onTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Whether the touch counts as consumed depends on the detector's result.
            return mGestureDetector.onTouchEvent(event);
        }
    };

    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // A double tap fires once the second tap arrives, and it suppresses the single-tap
            // callback below.
            if (listener != null && !TextUtils.isEmpty(bean.language)) {
                listener.ontTextDoubleClick(bean.text, bean.language);
            }
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // GestureDetector calls this only after the double-tap timeout passes with no second
            // tap, so a single tap is reported a little late.
            if (listener != null && !TextUtils.isEmpty(bean.language)) {
                listener.onTextClick(bean, imgHorn);
            }
            return true;
        }
    };

    private GestureDetector mGestureDetector;
}

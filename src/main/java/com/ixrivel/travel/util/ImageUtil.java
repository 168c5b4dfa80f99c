/*
 * Builds Universal Image Loader options for round images. A rounded copy of the
 * default_square_small drawable is shown while loading, for an empty URI and on failure.
 */
package com.ixrivel.travel.util;

import android.graphics.Bitmap;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;

public class ImageUtil {

    public static DisplayImageOptions buildMicroAvatarImageLoaderOption() {
        // Half the micro avatar size becomes the corner radius, which makes a square image a
        // circle: a 40 px avatar gets radius 20.
        int size = App.getApp().getResources().getDimensionPixelSize(R.dimen.avatar_size_micro) / 2;
        return buildRoundImageLoaderOption(size);
    }


    public static DisplayImageOptions buildRoundImageLoaderOption(int size) {
        RoundedBitmapDisplayer.RoundedDrawable drawableRounded = new RoundedBitmapDisplayer.RoundedDrawable(NBSBitmapFactoryInstrumentation.decodeResource(App.getApp().getResources(), R.drawable.default_square_small), size, 0);
        // RGB_565 keeps 2 bytes per pixel with no alpha. Images are cached on disk and stretched
        // to the view size.
        return new DisplayImageOptions.Builder().cacheOnDisk(true).delayBeforeLoading(0).displayer(new RoundedBitmapDisplayer(size)).showImageForEmptyUri(drawableRounded).showImageOnFail(drawableRounded).showImageOnLoading(drawableRounded).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565).build();
    }
}

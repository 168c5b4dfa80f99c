/*
 * One row of a language picker: it loads the language's flag image from a URL, shows the language
 * name, and marks the row as selected with a check image and a tinted background.
 */
package com.ixrivel.travel.summary.translate.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.summary.translate.LanguageBean;

import elmevan.util.ViewTools;

public class TranslationLanguageItemView extends RelativeLayout {

    private int colorSelected;
    private ImageView img;
    private TextView txtName;
    private ImageView imgSelected;
    private View layout;

    public TranslationLanguageItemView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.translation_language_list_item, this);
        layout = findViewById(R.id.layout);
        img = (ImageView)findViewById(R.id.img);
        txtName = (TextView)findViewById(R.id.txt_name);
        imgSelected = (ImageView)findViewById(R.id.img_selected);
        colorSelected = ContextCompat.getColor(context, R.color.backgounrd_picture);
    }

    public void setData(LanguageBean bean, String selectedLanguage) {
        // A null selectedLanguage means no row is selected; otherwise the match is an exact equals
        // on bean.lang.
        boolean selected = selectedLanguage != null && selectedLanguage.equals(bean.lang);
        ImageLoader.getInstance().displayImage(bean.flag, img, App.IMAGE_LOADER_DEFAULT_OPTIONS);
        txtName.setText(bean.lang);
        // The check image and the background are set for both states because a reused row keeps
        // whatever the last bind gave it.
        ViewTools.setViewVisibility(imgSelected, selected ? VISIBLE : GONE);
        layout.setBackgroundColor(selected ? colorSelected : Color.WHITE);
    }

}

/*
 * Shows a departure or return row: an icon and a button whose text is a label and, after setCity,
 * the chosen city name in the text_medium size and text_black colour. setDepartMode or setBackMode
 * must run before setCity, since they set the label the name is appended to.
 */
package com.ixrivel.travel.journey.edit.city;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixrivel.travel.R;

class SelectCityView extends FrameLayout {
    
    private Button btnSelector;
    private ImageView imgIcon;
    private boolean isDepart;
    private String label;
    /**
     * One span object serves every setCity call; it sets the text_medium size and, when drawn, the
     * text_black colour.
     */
    private AbsoluteSizeSpan spanCity;
    private final SpannableStringBuilder builder = new SpannableStringBuilder();
    
    public SelectCityView(Context context) {
        super(context);
        init(context);
    }
    
    public SelectCityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    public SelectCityView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    
    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.edit_journey_city_select_city, this, true);
        
        Resources res = getResources();
        // Subclassed so that the span sets the colour as well as the size, which AbsoluteSizeSpan
        // alone does not do.
        spanCity = new AbsoluteSizeSpan(res.getDimensionPixelSize(R.dimen.text_medium)) {
            
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.text_black));
            }
            
        };
        imgIcon = (ImageView) findViewById(R.id.icon);
        btnSelector = (Button) findViewById(R.id.action);
    }
    
    void setDepartMode() {
        isDepart = true;
        label = getResources().getString(R.string.edit_city_depart);
        btnSelector.setText(label);
        imgIcon.setImageResource(R.drawable.icon_plane_depart);
    }
    
    void setBackMode() {
        isDepart = false;
        label = getResources().getString(R.string.edit_city_back);
        btnSelector.setText(label);
        imgIcon.setImageResource(R.drawable.icon_plane_back);
    }
    
    boolean isDepart() {
        return isDepart;
    }
    
    /**
     * The span covers exactly the last cityName.length() characters, so only the name is styled
     * and the label and space keep the button's own style. Example: a 4-character name spans the
     * last 4 characters.
     */
    void setCity(int cityId, String cityName) {
        builder.append(label).append(' ').append(cityName);
        builder.setSpan(spanCity, builder.length() - cityName.length(), builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        btnSelector.setText(builder);
        // The spans and text are cleared so the next call starts from an empty builder.
        builder.clearSpans();
        builder.clear();
    }
    
}

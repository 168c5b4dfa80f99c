/*
 * Compound view that inflates designer_introduction into itself and shows a designer's experience,
 * hobby and introduction. Callers construct it, then call update with a UserProfile each time the
 * data changes.
 */
package com.ixrivel.user;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrivel.travel.R;

public class DesignerIntroductionView extends LinearLayout {

    private TextView txtExperience;
    private TextView txtHobby;
    private TextView txtIntroduction;

    public DesignerIntroductionView(Context context) {
        this(context, null);
    }

    public DesignerIntroductionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DesignerIntroductionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.designer_introduction, this, true);

        // Large padding on the left, right and bottom, with none on top.
        int padding = context.getResources().getDimensionPixelSize(R.dimen.padding_large);
        setPadding(padding, 0, padding, padding);
        setOrientation(LinearLayout.VERTICAL);

        txtExperience = (TextView) findViewById(R.id.experience);
        txtHobby = (TextView) findViewById(R.id.hobby);
        txtIntroduction = (TextView) findViewById(R.id.introduce);
    }

    /**
     * The experience and hobby values are each joined directly after their label string, with no
     * separator added, while the introduction is shown without a label.
     */
    public void update(UserProfile data) {
        txtExperience.setText(getResources().getString(R.string.designer_profile_expricence)
                + data.experience);
        txtHobby.setText(getResources().getString(R.string.designer_profile_hobby) + data.hobby);
        txtIntroduction.setText(data.introduction);
    }
}

/*
 * Header for a journey's detail screen: it inflates its layout, then lets the owner set the cover
 * size and image options before update binds a Journey and an optional match rate. The cover comes
 * from the first city, the name and avatar from the designer, and the spot text fills the
 * description. Click handling goes to the consult button and the avatar instead of the header
 * itself.
 */
package com.ixrivel.travel.journey;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.travel.R;
import com.ixrivel.travel.data.Journey;

public class JourneyDetailHeaderView extends RelativeLayout {

    private ImageView imgCover;
    private ImageView imgAvatar;
    private TextView txtTitle;
    private TextView txtMatch;
    private TextView txtName;
    private TextView txtDescription;
    private TextView txtConsult;
    private DisplayImageOptions coverOptions;
    private DisplayImageOptions avatarOptions;

    private Journey data;

    public JourneyDetailHeaderView(Context context) {
        this(context, null, 0);
    }

    public JourneyDetailHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JourneyDetailHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.travel_journey_detail_header, this, true);
        imgCover = (ImageView) findViewById(R.id.cover);
        imgAvatar = (ImageView) findViewById(R.id.avatar);
        txtTitle = (TextView) findViewById(R.id.title);
        txtMatch = (TextView) findViewById(R.id.match);
        txtMatch.setVisibility(View.GONE); // 默认隐藏, 由update根据匹配度显示
        txtName = (TextView) findViewById(R.id.name);
        txtConsult = (TextView) findViewById(R.id.consult);
        txtDescription = (TextView) findViewById(R.id.description);
    }

    /**
     * Does not call super, so the header's own area is not clickable; one listener serves both
     * views, and callers can tell them apart through getAvatarView and getConsultView.
     */
    @Override
    public void setOnClickListener(OnClickListener clickListener) {
        txtConsult.setOnClickListener(clickListener);
        imgAvatar.setOnClickListener(clickListener);
    }

    /**
     * size[0] is the cover width and size[1] its height; the title is pushed down by half the
     * height, so {720, 400} gives 200px of top padding.
     */
    public void setImageSize(int[] size) {
        ViewGroup.LayoutParams layoutParams = imgCover.getLayoutParams();
        layoutParams.width = size[0];
        layoutParams.height = size[1];
        imgCover.setLayoutParams(layoutParams);
        txtTitle.setPadding(0, size[1] / 2, 0, 0);
    }

    /**
     * Should be called before update, which passes these options to every image load.
     */
    public void setDisplayImageOptions(DisplayImageOptions cover, DisplayImageOptions avatar) {
        coverOptions = cover;
        avatarOptions = avatar;
    }

    public void setConsultVisible(int visibility) {
        txtConsult.setVisibility(visibility);
    }

    public ImageView getAvatarView() {
        return imgAvatar;
    }

    public TextView getConsultView() {
        return txtConsult;
    }

    /**
     * Does nothing for null. The cover loads only when the journey has at least one city, so a
     * journey without cities keeps whatever cover was shown before.
     */
    public void update(Journey data, float matchRate) {
        if (data != null && this.data != data) {
            Resources res = getResources();
            if (data.getCities() != null && data.getCities().length != 0) {
                ImageLoader.getInstance().displayImage(data.getCities()[0].getCoverUrl(), imgCover, coverOptions);
            }
            // A journey without a designer shows no name and no avatar.
            Journey.Designer designer = data.getDesigner();
            txtName.setText(designer == null ? null : designer.getNickname());
            ImageLoader.getInstance().displayImage(designer == null ? null : designer.getAvatarUrl(), imgAvatar, avatarOptions);
            txtTitle.setText(data.getTitle());

            // Non-positive rates hide the badge. "$1" in the template is replaced with the float's
            // text, so 0.85f shows as 0.85 and 85f as 85.0.
            if (matchRate > 0) {
                txtMatch.setVisibility(View.VISIBLE);
                String templateMatch = res.getString(R.string.travel_make_match_rate_template);
                templateMatch = templateMatch.replace("$1", String.valueOf(matchRate));
                txtMatch.setText(templateMatch);
            } else {
                txtMatch.setVisibility(View.GONE);
            }

            // An empty or null spot hides the description instead of showing a blank line.
            if (!TextUtils.isEmpty(data.getSpot())) {
                txtDescription.setVisibility(View.VISIBLE);
                txtDescription.setText(data.getSpot());
            } else {
                txtDescription.setVisibility(View.GONE);
            }
        }
    }
}

/*
 * Builds a row in code with an avatar, a name line, a relative time and a message text, and fills
 * it for either the question side or the answer side of a ConsultingGroup. The constructor creates
 * and positions the four child views once. update then takes its values from App.SELF for a
 * question, or from data.designer for an answer. A click on the avatar opens the profile of the
 * person that update last showed. update reads avatarOptions, both templates and spanTextGrey, so
 * these need values before the first call.
 */
package com.ixrivel.travel.account.center.consulting;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.user.UserProfileActivity;

import elmevan.util.TimeUtils;
import elmevan.widget.HSZTextView;

public class ConsultingSessionView extends RelativeLayout implements View.OnClickListener {
    /**
     * These remember the last update call, so that onClick can choose whose profile to open.
     */
    protected boolean isQuestion;
    protected ConsultingGroup data;
    /**
     * One builder is shared by all update calls, and update empties its text and spans after each
     * use.
     */
    protected final SpannableStringBuilder builder = new SpannableStringBuilder();

    protected ImageView imgAvatar;
    protected TextView txtName;
    protected TextView txtTime;
    protected TextView txtContent;

    protected DisplayImageOptions avatarOptions;
    protected String templeteQuestion;
    protected String templeteAnswer;
    protected ForegroundColorSpan spanTextGrey;

    public ConsultingSessionView(Context context) {
        this(context, null, 0);
    }

    public ConsultingSessionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConsultingSessionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final int paddingDefault=getResources().getDimensionPixelSize(R.dimen.padding_default);
        final int paddingSmall=getResources().getDimensionPixelSize(R.dimen.padding_small);
        final int avatarSize=context.getResources().getDimensionPixelSize(R.dimen.avatar_size_small);


        // The avatar is a square of avatar_size_small pixels at the top left, and it is the only
        // child that gets a click listener.
        LayoutParams params=new LayoutParams(avatarSize, avatarSize);
        imgAvatar=new ImageView(context);
        imgAvatar.setId(R.id.avatar);
        imgAvatar.setOnClickListener(this);
        addView(imgAvatar, params);


        params=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin=paddingDefault;
        params.addRule(RelativeLayout.RIGHT_OF, R.id.avatar);

        txtName=new HSZTextView(context);
        txtName.setId(R.id.name);
        txtName.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelSize(R.dimen.text_pretty));
        txtName.setTextColor(getResources().getColor(R.color.text_black));
        addView(txtName, params);



        // The time view is pinned to the right edge and stretched to the top and bottom of the
        // name, so CENTER_VERTICAL keeps its text level with the name.
        params=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.rightMargin=paddingDefault;
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_TOP, R.id.name);
        params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.name);

        txtTime=new HSZTextView(context);
        txtTime.setId(R.id.time);
        txtTime.setGravity(Gravity.CENTER_VERTICAL);
        txtTime.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelSize(R.dimen.text_small));
        txtTime.setTextColor(getResources().getColor(R.color.text_grey_dark));
        addView(txtTime, params);



        // The content starts below the name at the same left edge and is pinned to the parent's
        // bottom, and setMinLines(2) keeps two lines of height even for short text.
        params=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.topMargin=paddingSmall;
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.BELOW, R.id.name);
        params.addRule(RelativeLayout.ALIGN_LEFT, R.id.name);

        txtContent=new HSZTextView(context);
        txtContent.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelSize(R.dimen.text_pretty));
        txtContent.setTextColor(getResources().getColor(R.color.text_black));
        txtContent.setMinLines(2);
        addView(txtContent, params);
    }

    /**
     * The name replaces $1 in the matching template, and the grey span covers the first
     * name.length() characters of the result. For a 4-character name, characters 0 to 3 turn grey,
     * so the template must begin with $1 for the name itself to be grey.
     */
    public void update(boolean isQuestion, ConsultingGroup data) {
        this.isQuestion=isQuestion;
        this.data=data;

        if (isQuestion) {
            ImageLoader.getInstance()
                    .displayImage(App.SELF.getAvatarUrl(), imgAvatar, avatarOptions);

            final String name=App.SELF.getNickname();
            builder.append(templeteQuestion.replace("$1", name));
            builder.setSpan(spanTextGrey, 0, name.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            // The shown time is getTimeDiff of the stored timestamp against the value that
            // getTodayTimestamp derives from the current clock.
            txtTime.setText(TimeUtils
                    .getTimeDiff(data.questionAt, TimeUtils.getTodayTimestamp(System.currentTimeMillis())));

            txtContent.setText(data.question);
        } else {
            ImageLoader.getInstance()
                    .displayImage(data.designer.getAvatarUrl(), imgAvatar, avatarOptions);

            final String name=data.designer.getNickname();
            builder.append(templeteAnswer.replace("$1", name));
            builder.setSpan(spanTextGrey, 0, name.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            txtTime.setText(TimeUtils
                    .getTimeDiff(data.answerAt, TimeUtils.getTodayTimestamp(System.currentTimeMillis())));

            txtContent.setText(data.answer);
        }
        txtName.setText(builder);

        // The builder is emptied after setText so that the next update does not append to this
        // name.
        builder.clear();
        builder.clearSpans();
    }

    @Override
    public void onClick(View v) {
        Context context=getContext();
        if (isQuestion&&App.SELF!=null) {
            UserProfileActivity.startActivity(context, App.SELF.getId());
        } else if (!isQuestion&&data!=null&&data.designer!=null&&context!=null) {
            UserProfileActivity.startActivity(context, data.designer.getId());
        }
    }
}

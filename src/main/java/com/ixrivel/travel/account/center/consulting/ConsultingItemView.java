/*
 * Draws one consulting group as a card. The card stacks a title, the question, the answer, a
 * status message, a journey heading and a journey preview, all inflated from a layout and picked
 * out by child index. Callers run init once with shared image options, templates and span, then
 * call update for each group. Whether the group has a journey decides between the answered and
 * pending states.
 */
package com.ixrivel.travel.account.center.consulting;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.ixrivel.travel.R;

import elmevan.drawable.BorderDrawable;

public class ConsultingItemView extends LinearLayout {

	/**
	 * Pending-status text, built once in the constructor, with a colour span over its leading
	 * part.
	 */
	private final SpannableStringBuilder msgDoing = new SpannableStringBuilder();

	private ConsultingSessionView viewQuestion;
	private ConsultingSessionView viewAnswer;
	private TextView txtMessage;
	private TextView txtJourneyTitle;
	private ConsultingJourneyView viewJourney;

	public ConsultingItemView(Context context) {
		this(context, null, 0);
	}

	public ConsultingItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ConsultingItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		String msg = context.getString(R.string.my_consulting_result_doing);
		msgDoing.append(msg);
		// The span covers text from index 0 up to, but not including, the first '('; if '(' is at
		// index 4, characters 0 to 3 are coloured.
		msgDoing.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.background)), 0,
				msg.indexOf('('), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

		int colorWhite = getResources().getColor(R.color.white);
		int colorDivider = getResources().getColor(R.color.divider);
		BorderDrawable drawableGroupTitleBg = new BorderDrawable();
		drawableGroupTitleBg.setWidth(1);
		drawableGroupTitleBg.setColor(colorDivider);
		drawableGroupTitleBg.setBackgroundColor(colorWhite);
		// The title border is drawn on all four edges; the question, answer and message
		// backgrounds below share a drawable with one edge turned off.
		drawableGroupTitleBg.setDraw(true, true, true, true);

		BorderDrawable drawableChildItemBg = new BorderDrawable();
		drawableChildItemBg.setWidth(1);
		drawableChildItemBg.setColor(colorDivider);
		drawableChildItemBg.setBackgroundColor(colorWhite);
		drawableChildItemBg.setDraw(true, false, true, true);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.my_consulting_item, this, true);
		int margin = context.getResources().getDimensionPixelSize(R.dimen.padding_large);
		setPadding(margin, margin, margin, margin);
		setOrientation(LinearLayout.VERTICAL);
		// Children are taken by position, so the layout must keep this order: title, question,
		// answer, message, journey heading, journey view. Reordering it breaks the casts.
		View viewTitle = getChildAt(0);
		viewTitle.setBackgroundDrawable(drawableGroupTitleBg);
		viewQuestion = (ConsultingSessionView) getChildAt(1);
		viewQuestion.setBackgroundDrawable(drawableChildItemBg);
		viewAnswer = (ConsultingSessionView) getChildAt(2);
		viewAnswer.setBackgroundDrawable(drawableChildItemBg);
		txtMessage = (TextView) getChildAt(3);
		txtMessage.setBackgroundDrawable(drawableChildItemBg);
		txtJourneyTitle = (TextView) getChildAt(4);
		viewJourney = (ConsultingJourneyView) getChildAt(5);
	}

	/**
	 * Copies the same options, templates and grey span into both session views and the cover
	 * options into the journey view; it must run before update.
	 */
	public void init(DisplayImageOptions avatarOptions, DisplayImageOptions coverOptions, String templeteQuestion,
			String templeteAnswer, ForegroundColorSpan spanTextGrey) {
		viewQuestion.avatarOptions = avatarOptions;
		viewQuestion.templeteQuestion = templeteQuestion;
		viewQuestion.templeteAnswer = templeteAnswer;
		viewQuestion.spanTextGrey = spanTextGrey;

		viewAnswer.avatarOptions = avatarOptions;
		viewAnswer.templeteQuestion = templeteQuestion;
		viewAnswer.templeteAnswer = templeteAnswer;
		viewAnswer.spanTextGrey = spanTextGrey;

		viewJourney.coverOptions = coverOptions;
	}

	/**
	 * The question is always shown. A null journey shows the pending text and hides the answer and
	 * journey parts; otherwise it shows the completion text, the answer and the journey.
	 */
	public void update(ConsultingGroup data) {
		viewQuestion.update(true, data);
		if (data.journey == null) {
			txtMessage.setText(msgDoing);
			viewAnswer.setVisibility(View.GONE);
			txtJourneyTitle.setVisibility(View.GONE);
			viewJourney.setVisibility(View.GONE);
		} else {
			txtMessage.setText(R.string.my_consulting_result_complete);
			viewAnswer.update(false, data);
			viewAnswer.setVisibility(View.VISIBLE);
			txtJourneyTitle.setVisibility(View.VISIBLE);
			viewJourney.setVisibility(View.VISIBLE);
			viewJourney.update(data.journey);
		}
	}
}

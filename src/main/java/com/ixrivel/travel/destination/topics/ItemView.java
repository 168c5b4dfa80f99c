/*
 * A card view for one feed entry, showing a full-width cover, text, a tag, a price and an author
 * avatar. A list calls update for each position; update decides which parts show from the entry's
 * runtime type and stores the entry and its index. onClick later reads the stored entry to open
 * the matching screen and log a statistic with that index. One SpannableStringBuilder is reused
 * for both the text and the price.
 */
package com.ixrivel.travel.destination.topics;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.model.BaseUser;
import com.ixrivel.newproduct.NewProductDetailActivity;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.WebBrowserActivity;
import com.ixrivel.travel.journey.JourneyDetailActivity;
import com.ixrivel.travel.statistics.StatisticsBackstageExecutor;
import com.ixrivel.travel.statistics.StatisticsBuilder;
import com.ixrivel.travel.user.UserProfileActivity;

import elmevan.platform.ShareData;
import elmevan.util.Tools;

class ItemView extends RelativeLayout implements View.OnClickListener {

	public ItemView(Context context) {
		this(context, null);
	}

	public ItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		super.setBackgroundColor(context.getResources().getColor(R.color.white));
		((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.destination_topics_item, this, true);

		final int avatarSize = context.getResources().getDimensionPixelSize(R.dimen.avatar_size_small);

		// The layout was inflated into this view itself, so these lookups find its own children.
		imgCover = (ImageView) findViewById(R.id.cover);
		txtContent = (TextView) findViewById(R.id.content);
		txtTag = (TextView) findViewById(R.id.tag);
		txtPrice = (TextView) findViewById(R.id.price);
		imgAvatar = (ImageView) findViewById(R.id.avatar);

		// The cover fills the screen width at a 3:2 aspect; for example, 1080 px wide gives 1080 ×
		// 720.
		final int[] size = getCoverSize(context);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imgCover.getLayoutParams();
		params.width = size[0];
		params.height = size[1];
		imgCover.setLayoutParams(params);

		params = (RelativeLayout.LayoutParams) imgAvatar.getLayoutParams();
		// A negative bottom margin of half the avatar size moves the avatar past its bottom
		// alignment by that half, for example -20 px for a 40 px avatar.
		params.bottomMargin = -avatarSize / 2;
		imgAvatar.setLayoutParams(params);

		// Both the avatar and the whole card report to onClick, which tells them apart by
		// comparing the view with imgAvatar.
		imgAvatar.setOnClickListener(this);
		super.setOnClickListener(this);
	}

	public static int[] getCoverSize(Context context) {
		final int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		final int width = screenWidth;
		final int height = screenWidth * 2 / 3;
		return new int[] { width, height };
	}

	/**
	 * Shared scratch buffer for styled text. Each use appends to it, hands it to a TextView, then
	 * clears the text and spans so the next use starts empty.
	 */
	private final SpannableStringBuilder builder = new SpannableStringBuilder();

	String priceTemplate;
	/**
	 * Span laid over the feature line of a journey's text.
	 */
	AbsoluteSizeSpan spanFeature;
	AbsoluteSizeSpan spanPrice;

	private ImageView imgCover;
	private TextView txtContent;
	private TextView txtTag;
	private TextView txtPrice;
	private ImageView imgAvatar;

	private DisplayImageOptions coverHorizontalOptions;
	private DisplayImageOptions avatarOptions;
    private Item data;
    /**
     * The position passed to update; it is used only in the statistics sent from onClick.
     */
    private int index;

	public void setDisplayImageOptions(DisplayImageOptions coverHorizontalOptions, DisplayImageOptions avatarOptions) {
		this.coverHorizontalOptions = coverHorizontalOptions;
		this.avatarOptions = avatarOptions;
	}

	public void update(Item data, int index) {
		if (this.data == null || !this.data.coverUrl.equals(data.coverUrl)) {
			final String uri = Tools.isHttp(data.coverUrl) ? data.coverUrl : "file://" + data.coverUrl;
			ImageLoader.getInstance().displayImage(uri, imgCover, coverHorizontalOptions);
		}

        // The four subclasses checked here all extend Item directly, so the order of the branches
        // does not matter. A plain Item or a CoverItem matches none of them and leaves the text,
        // price, avatar and tag as the previous bind set them.
        if(data instanceof JourneyItem){
            JourneyItem journey = (JourneyItem)data;
            if (TextUtils.isEmpty(journey.content)) {
                txtContent.setText(null);
                txtContent.setVisibility(View.GONE);
            } else {
                // With content "Abc" and feature "xy", the text is "Abc\nxy" (length 6), and the
                // span covers positions 4 to 6, which is the feature alone.
                builder.append(journey.content);
                if(!TextUtils.isEmpty(journey.feature)){
                    builder.append("\n").append(journey.feature);
                    builder.setSpan(spanFeature, builder.length() - journey.feature.length(), builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                txtContent.setText(builder);
                builder.clear();
                builder.clearSpans();
                txtContent.setVisibility(View.VISIBLE);
            }

            // Journeys never show a price; passing 0 hides it.
            updatePriceState(0);
            updateAvatarState(journey.user);
            updateTagState(journey.tag);

        }else if(data instanceof TopicItem){
            TopicItem topic = (TopicItem)data;
            if (TextUtils.isEmpty(topic.content)) {
                txtContent.setText(null);
                txtContent.setVisibility(View.GONE);
            } else {
                txtContent.setText(topic.content);
                txtContent.setVisibility(View.VISIBLE);
            }

            updatePriceState(0);
            updateAvatarState(topic.user);
            updateTagState(topic.tag);

        }else if(data instanceof BaoKuanItem){
            BaoKuanItem baokuan = (BaoKuanItem)data;
            if (TextUtils.isEmpty(baokuan.content)) {
                txtContent.setText(null);
                txtContent.setVisibility(View.GONE);
            } else {
                txtContent.setText(baokuan.content);
                txtContent.setVisibility(View.VISIBLE);
            }

            updatePriceState(baokuan.price);
            updateAvatarState(null);
            updateTagState(baokuan.tag);

        }else if(data instanceof ActivityItem){

            // Activities show only the cover, with no text, price, avatar or tag.
            updatePriceState(0);
            updateAvatarState(null);
            updateTagState(null);
            txtContent.setVisibility(View.GONE);
        }
        // Stored after the checks above, so the cover comparison sees the previous entry.
        this.data = data;
        this.index = index;

	}

    private void updateTagState(String tag) {
        if (TextUtils.isEmpty(tag)) {
            txtTag.setText(null);
            txtTag.setVisibility(View.GONE);
        } else {
            txtTag.setText(tag);
            txtTag.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A price of 0 means no price and hides the view. Otherwise every "$1" in priceTemplate is
     * replaced by the number, so price 299 puts "299" where "$1" was. Negative prices are shown
     * too.
     */
    private void updatePriceState(int price) {
        if (price == 0) {
            txtPrice.setText(null);
            txtPrice.setVisibility(View.GONE);
        } else {
            builder.append(priceTemplate.replace("$1", String.valueOf(price)));
            txtPrice.setText(builder);
            builder.clear();
            builder.clearSpans();
            txtPrice.setVisibility(View.VISIBLE);
        }
    }

    private void updateAvatarState(BaseUser user) {
        // With no user the tag is also cleared, so no earlier user stays attached to the hidden
        // avatar.
        if (user == null){
            imgAvatar.setTag(user);
            imgAvatar.setImageBitmap(null);
            imgAvatar.setVisibility(View.GONE);
        } else {
            ImageLoader.getInstance().displayImage(user.getAvatarUrl(), imgAvatar, avatarOptions);
            imgAvatar.setVisibility(View.VISIBLE);
            // onClick reads the user stored as this tag to open the profile.
            imgAvatar.setTag(user);
        }
    }

	@Override
	public void onClick(View view) {
        NBSEventTrace.onClickEvent(view);
		// The screen is started from the tracked current Activity, not from this view's context.
		// If no Activity is tracked, the click is dropped.
		final Activity context = App.ACTIVITIES.getCurrent();
		if (context == null) {
			return;
		}

		if (view == imgAvatar) {
			final BaseUser user = (BaseUser) imgAvatar.getTag();
			// The avatar is visible, and so clickable, only when updateAvatarState stored a
			// non-null user.
			UserProfileActivity.start(context, user.getId());
		} else {
			// Each branch opens the entry's screen, then submits a home recommendation statistic
			// with a type label, the entry id and the bound index. Before any update, data is null
			// and no branch runs.
			if (data instanceof JourneyItem){

                JourneyItem journey = (JourneyItem)data;
                JourneyDetailActivity.start(context, journey.id, 0);
                StatisticsBuilder builder = StatisticsBuilder.getIntstance().homeRecommendation(context.getApplicationContext(),"journey", journey.id, index);
                StatisticsBackstageExecutor.submitBackstageTask(builder);

            } else if (data instanceof ActivityItem){
                ActivityItem activity = (ActivityItem)data;
				ShareData share = new ShareData();
				share.url = activity.url;
				share.imageUrl = activity.coverUrl;
				share.title = activity.title;
				share.content = activity.content;

				// A link without an http prefix is opened as a local file.
				final String url = Tools.isHttp(activity.url) ? activity.url : "file://" + activity.url;
				final String title = context.getString(R.string.home_activity_title);
				WebBrowserActivity.start(context, title, url, false, share, "indexactivity", null);

                StatisticsBuilder builder = StatisticsBuilder.getIntstance().homeRecommendation(context.getApplicationContext(),"activity", activity.id, index);
                StatisticsBackstageExecutor.submitBackstageTask(builder);

            } else if(data instanceof TopicItem){
                TopicItem topic = (TopicItem)data;
				ShareData share = new ShareData();
				share.url = topic.url;
				share.imageUrl = topic.coverUrl;
				share.title = topic.content;
				// The share title comes from the topic's title text, and the share body comes from
				// its description.
				share.content = topic.describle;

				final String url = Tools.isHttp(topic.url) ? topic.url : "file://" + topic.url;
				// The topic's tag also serves as the browser title.
				WebBrowserActivity.start(context, topic.tag, url, false, share, "topic", null);

                StatisticsBuilder builder = StatisticsBuilder.getIntstance().homeRecommendation(context.getApplicationContext(),"topic", topic.id, index);
                StatisticsBackstageExecutor.submitBackstageTask(builder);

            } else if(data instanceof BaoKuanItem){
                BaoKuanItem baokuan = (BaoKuanItem)data;
                NewProductDetailActivity.start(context, baokuan.id, 1);
                // Called right after the detail screen starts, so the zoom animation replaces the
                // default transition.
                context.overridePendingTransition(R.anim.zoom_in, R.anim.zoom_none);

                StatisticsBuilder builder = StatisticsBuilder.getIntstance().homeRecommendation(context.getApplicationContext(),"baokuan", baokuan.id, index);
                StatisticsBackstageExecutor.submitBackstageTask(builder);

            }
		}
	}
}

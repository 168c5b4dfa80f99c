/*
 * Displays one home-feed entry as a full-width cover with optional text, tag, price and author
 * avatar, and turns taps into navigation. update binds an Item and picks which rows to show from
 * its runtime subclass. It stores the item and its list position, and onClick later reads both to
 * choose the screen to open and to report the tap. Image options come from setDisplayImageOptions,
 * so they apply only to loads made after that call.
 */
package com.ixrivel.travel.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.model.BaseUser;
import com.ixrivel.tehui.journey.TehuiJourneyActivity;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.WebBrowserActivity;
import com.ixrivel.travel.journey.JourneyDetailActivity;
import com.ixrivel.travel.user.UserProfileActivity;

import elmevan.platform.ShareData;
import elmevan.util.Tools;

public class HomeItemView extends RelativeLayout implements View.OnClickListener {
  private ImageView imgCover, imgAvatar;
  private TextView txtContent, txtTag, txtPrice;

  private DisplayImageOptions coverHorizontalOptions;
  private DisplayImageOptions avatarOptions;

  /**
   * Last bound item. It is null until the first update, so the first bind always loads the cover.
   */
  private Item data;
  /**
   * Position passed to update. It is used only in click statistics.
   */
  private int index;

  /**
   * Every "$1" in this text is replaced by the price. This class never assigns it, nor
   * spanFeature.
   */
  String priceTemplate;

  /**
   * Span set over the feature line of a journey's text.
   */
  AbsoluteSizeSpan spanFeature;
  AbsoluteSizeSpan spanPrice;

  /**
   * Scratch buffer shared by update and updatePriceState. Each use appends text, hands the buffer
   * to a TextView, then clears both text and spans so it is empty for the next use.
   */
  private final SpannableStringBuilder builder = new SpannableStringBuilder();

  /**
   * Inflates home_item, sizes the cover from getCoverSize and gives the avatar a negative bottom
   * margin of half the avatar dimension (an 80 px avatar gets -40). The avatar and the whole view
   * both use this as click listener, and onClick tells them apart by the view passed in.
   */
  public HomeItemView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    final int avatarSize = context.getResources().getDimensionPixelSize(
        R.dimen.avatar_default);
    setBackgroundColor(context.getResources().getColor(R.color.white));
    final LayoutInflater inflater = (LayoutInflater) context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // attachToRoot true puts the layout's children directly under this view, which is why the
    // findViewById calls on this view below work.
    inflater.inflate(R.layout.home_item, this, true);
    imgCover = (ImageView) findViewById(R.id.cover);
    txtContent = (TextView) findViewById(R.id.content);
    txtTag = (TextView) findViewById(R.id.tag);
    txtPrice = (TextView) findViewById(R.id.price);
    imgAvatar = (ImageView) findViewById(R.id.avatar);
    final int[] size = getCoverSize(context);
    RelativeLayout.LayoutParams lp = (LayoutParams) imgCover.getLayoutParams();
    lp.width = size[0];
    lp.height = size[1];
    imgCover.setLayoutParams(lp);
    lp = (LayoutParams) imgAvatar.getLayoutParams();
    lp.bottomMargin = -avatarSize / 2;
    imgAvatar.setLayoutParams(lp);
    imgAvatar.setOnClickListener(this);
    setOnClickListener(this);
  }

  /**
   * Width is the screen width and height is two thirds of it, using integer division. A 1080 px
   * screen gives 1080 x 720; a 1000 px screen gives 1000 x 666.
   */
  public static int[] getCoverSize(Context context) {
    final int width = context.getResources().getDisplayMetrics().widthPixels;
    final int height = width * 2 / 3;
    return new int[] { width, height };
  }

  public HomeItemView(Context context) {
    this(context, null);
  }

  public HomeItemView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public void setDisplayImageOptions(DisplayImageOptions coverHorizontalOptions,
      DisplayImageOptions avatarOptions) {
    this.coverHorizontalOptions = coverHorizontalOptions;
    this.avatarOptions = avatarOptions;
  }

  public void update(Item data, int index) {
    if (this.data == null || !this.data.coverUrl.equals(data.coverUrl)) {
      final String coverUri = Tools.isHttp(data.coverUrl) ? data.coverUrl
          : "file://" + data.coverUrl;
      ImageLoader.getInstance()
          .displayImage(coverUri, imgCover, coverHorizontalOptions);
    }
    if (data instanceof JourneyItem) {
      final JourneyItem item = (JourneyItem) data;
      if (TextUtils.isEmpty(item.content)) {
        txtContent.setText(null);
        txtContent.setVisibility(View.GONE);
      } else {
        // Example: content "Lyon" and feature "Old town" build "Lyon\nOld town", which is 13 chars
        // long. The span runs from 13 - 8 = 5 to 13, so it covers only the feature line.
        builder.append(item.content);
        if (!TextUtils.isEmpty(item.feature)) {
          builder.append("\n").append(item.feature);
          builder.setSpan(spanFeature,
              builder.length() - item.feature.length(), builder.length(),
              Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        txtContent.setText(builder);
        builder.clear();
        builder.clearSpans();
        txtContent.setVisibility(View.VISIBLE);
      }
      // Journey and topic items carry no price, and 0 hides the price row.
      updatePriceState(0);
      updateAvatarState(item.user);
      updateTagState(item.tag);
    } else if (data instanceof TopicItem) {
      final TopicItem item = (TopicItem) data;
      if (TextUtils.isEmpty(item.content)) {
        txtContent.setText(null);
        txtContent.setVisibility(View.GONE);
      } else {
        txtContent.setText(item.content);
        txtContent.setVisibility(View.VISIBLE);
      }
      updatePriceState(0);
      updateAvatarState(item.user);
      updateTagState(item.tag);
    } else if (data instanceof BaoKuanItem) {
      final BaoKuanItem item = (BaoKuanItem) data;
      if (TextUtils.isEmpty(item.content)) {
        txtContent.setText(null);
        txtContent.setVisibility(View.GONE);
      } else {
        txtContent.setText(item.content);
        txtContent.setVisibility(View.VISIBLE);
      }
      // Only this type supplies a price, and it never shows an avatar.
      updatePriceState(item.price);
      updateAvatarState(null);
      updateTagState(item.tag);
    } else if (data instanceof ActivityItem) {
      // Activity items show only the cover: price, avatar, tag and text rows are all hidden.
      updatePriceState(0);
      updateAvatarState(null);
      updateTagState(null);
      txtContent.setVisibility(View.GONE);
    }
    // Stored after binding so that the next call's cover check compares against this item.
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
   * Zero hides the row; any other value, negative included, fills priceTemplate. With a template
   * "from $1" and price 299, the row reads "from 299".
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

  /**
   * The user is kept in the avatar's tag, where onClick reads it back. A null user clears the
   * image and hides the avatar.
   */
  private void updateAvatarState(BaseUser user) {
    if (user == null) {
      imgAvatar.setTag(user);
      imgAvatar.setImageBitmap(null);
      imgAvatar.setVisibility(View.GONE);
    } else {
      ImageLoader.getInstance().displayImage(user.getAvatarUrl(), imgAvatar,
          avatarOptions);
      imgAvatar.setVisibility(View.VISIBLE);
      imgAvatar.setTag(user);
    }
  }

  @Override
  public void onClick(View v) {
    // Navigation needs the foreground activity from App.ACTIVITIES. When there is none, the tap is
    // dropped along with its statistics.
    final Activity host = App.ACTIVITIES.getCurrent();
    if (host != null) {
      // Checked before the item type, so a tap on the avatar opens the author's profile and not
      // the item. The tag holds the user stored by updateAvatarState.
      if (v == imgAvatar) {
        final BaseUser user = (BaseUser) imgAvatar.getTag();
        UserProfileActivity.start(host, user.getId());
      } else if (data instanceof JourneyItem) {
        final JourneyItem item = (JourneyItem) data;
        JourneyDetailActivity.start(host, item.id, 0);
        App.backstage.addStatistics(App.backstage.statistics
            .homeRecommendation(host, "journey", item.id, index));
      } else if (data instanceof ActivityItem) {
        final ActivityItem item = (ActivityItem) data;
        final ShareData share = new ShareData();
        share.url = item.url;
        share.imageUrl = item.coverUrl;
        share.title = item.title;
        share.content = item.content;
        final String url = Tools.isHttp(item.url) ? item.url : "file://"
            + item.url;
        WebBrowserActivity.start(host,
            host.getString(R.string.home_activity_title), url, false, share,
            "indexactivity");
        App.backstage.addStatistics(App.backstage.statistics
            .homeRecommendation(host, "activity", item.id, index));
      } else if (data instanceof TopicItem) {
        final TopicItem item = (TopicItem) data;
        // Same as the activity case, except the page title is the topic tag, the share title is
        // content and the share text is describle.
        final ShareData share = new ShareData();
        share.url = item.url;
        share.imageUrl = item.coverUrl;
        share.title = item.content;
        share.content = item.describle;
        final String url = Tools.isHttp(item.url) ? item.url : "file://"
            + item.url;
        WebBrowserActivity.start(host, item.tag, url, false, share, "topic");
        App.backstage.addStatistics(App.backstage.statistics
            .homeRecommendation(host, "topic", item.id, index));
      } else if (data instanceof BaoKuanItem) {
        final BaoKuanItem item = (BaoKuanItem) data;
        final Intent intent = new Intent(host, TehuiJourneyActivity.class);
        intent.putExtra("id", item.id);
        host.startActivity(intent);
        // Called right after startActivity, so the zoom animation applies to this launch.
        host.overridePendingTransition(R.anim.zoom_in, R.anim.zoom_none);
        App.backstage.addStatistics(App.backstage.statistics
            .homeRecommendation(host, "baokuan", item.id, index));
      }
    }
  }
}

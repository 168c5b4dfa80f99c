/*
 * Shows one journey's details: a square pager of city covers, a text summary, designer info, tags,
 * a list of day lines that collapses past five items, and product rows, plus like, favorite and
 * share actions. The journey id comes from a VIEW link's query or an "id" extra. initData loads
 * the JSON from the local cache when it is there; otherwise obtainData fetches it, caches the raw
 * response and posts the parsed Journey to the handler. handleMessage stores that Journey in data
 * and calls update, which rebuilds the views from data each time. favorite and like send requests
 * whose results change data and rewrite the cached JSON, then post a message that refreshes only
 * the matching button.
 */
package com.ixrivel.travel.journey;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.travel.Analyze;
import com.ixrivel.travel.App;
import com.ixrivel.travel.FragmentWrapperActivity;
import com.ixrivel.travel.R;
import com.ixrivel.travel.WebBrowserActivity;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.data.Journey;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.http.RequestWrapper;
import com.ixrivel.user.UserProfileActivity;
import com.ixrivel.widget.controller.AlphaTitleBarController;

import elmevan.drawable.BorderDrawable;
import elmevan.drawable.TopArrowMessageDrawable;
import elmevan.platform.ShareData;
import elmevan.system.BaseActivity;
import elmevan.system.ELog;
import elmevan.system.db.Cache;
import elmevan.widget.HSZScrollView;
import elmevan.widget.HSZTextView;
import elmevan.widget.ShareView;
import elmevan.widget.TitleBar;
import elmevan.widget.dialog.LoadingDialog;

import java.io.File;

import org.json.JSONObject;

import widget.viewpager.CirclePageIndicator;

public class JourneyActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

	/**
	 * Number of day lines shown before the stretch button is needed; later lines stay hidden until
	 * it is tapped.
	 */
	private final int LINE_ITEM_MIN=5;
	/**
	 * Handler message code for like and favorite results; codes 0 and 1 carry an error text and a
	 * loaded Journey.
	 */
	private final int HANDLER_POPUP_MENU=2;
	private final int REQUEST_LOGIN=1;

	/**
	 * Values passed in arg1 of a HANDLER_POPUP_MENU message, so handleMessage knows which button
	 * to refresh.
	 */
	private final int POPUP_MENU_LIKE=0;
	private final int POPUP_MENU_FAVORITE=1;

	/**
	 * STATE only queries the server; ADD and REMOVE change the flag and set a success toast.
	 */
	private final int FAVORITE_ACTION_STATE=0;
	private final int FAVORITE_ACTION_ADD=1;
	private final int FAVORITE_ACTION_REMOVE=2;

	/**
	 * STATE queries whether the current user liked the journey; LIKE sends the like request and
	 * also adjusts the like count.
	 */
	private final int LIKE_ACTION_STATE=0;
	private final int LIKE_ACTION_LIKE=1;

	/**
	 * Journey id, used as request parameter, as part of the cache key and in analytics.
	 */
	private String id;
	/**
	 * Current journey; null until loaded, and most handlers check it before touching views.
	 */
	private Journey data;

	private ShareView share;
	private TitleBar barTitle;
	private ImageView btnBack, btnShare;
	private ViewPager pager;
	/**
	 * Pages are built from data's cities, so update must call notifyDataSetChanged after each new
	 * Journey.
	 */
	private final PagerAdapterImpl adapter=new PagerAdapterImpl();
	private CirclePageIndicator indicator;
	private LinearLayout containerList;
	private TextView txtTitle, txtCity, txtDetail, txtSpot, txtLineDetail;
	private TextView btnStretch;
	private ImageView imgDesignerAvatar;
	private TextView txtDesignerInfo;
	private Button btnDesignerImprove;
	private Button btnFavour, btnFavorite;
	private LinearLayout tagMessageContainer, tagContainer;
	private LinearLayout productContainer, productMsgContainer;
	private DisplayImageOptions avatarRoundOptions;

	/**
	 * Child index of the stretch button inside containerList as inflated; update inserts line
	 * items at this index, so they end up just before the button.
	 */
	private int firstJourneyLineIndex;
	/**
	 * Saved and restored with the instance; once true, update no longer hides the lines past
	 * LINE_ITEM_MIN.
	 */
	private boolean isShowAllLines;
	private HSZScrollView viewScroll;
	private AlphaTitleBarController controllerTitleBar;

	private final ShareData shareData=new ShareData();

	private int paddingLarge, paddingSuper;
	private int textSizeMedium, textSizePretty;
	private int circleIconSize;

	/**
	 * Arrow geometry for the speech-bubble background drawn behind each line's places text.
	 */
	private int arrowWidth, arrowHeight;
	private int arrowX, arrowY;
	private int detailTopMargin;

	private int colorTextNormal, colorTextHighlight;
	private int colorTitle, colorTitleDetail, colorTitleBackground;
	private int colorLineDetailBackground, colorLineDetailBorder;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		setContentView(R.layout.journey);

		Resources res=getResources();
		colorTextNormal=res.getColor(R.color.text_grey_dark);
		colorTextHighlight=res.getColor(R.color.background);

		colorTitle=res.getColor(R.color.text_grey_dark);
		colorTitleDetail=res.getColor(R.color.text_black);
		colorTitleBackground=res.getColor(R.color.white);

		colorLineDetailBackground=res.getColor(R.color.journey_line_detail);
		colorLineDetailBorder=res.getColor(R.color.black);

		paddingLarge=res.getDimensionPixelSize(R.dimen.padding_large);
		paddingSuper=res.getDimensionPixelSize(R.dimen.padding_super);
		textSizeMedium=res.getDimensionPixelSize(R.dimen.text_medium);
		textSizePretty=res.getDimensionPixelSize(R.dimen.text_pretty);
		// The circular day tag in each line title is three large paddings wide and tall.
		circleIconSize=3*paddingLarge;
		detailTopMargin=res.getDimensionPixelSize(R.dimen.journey_day_item_top_margin);

		arrowWidth=res.getDimensionPixelSize(R.dimen.journey_detail_arrow_width);
		arrowHeight=res.getDimensionPixelSize(R.dimen.journey_detail_arrow_height);
		// Places the bubble arrow under the center of the day tag: the tag center is paddingSuper
		// (title row margin) plus paddingLarge (tag margin) plus half the tag, minus the bubble's
		// own paddingSuper/2 margin, minus half the arrow. E.g. paddingLarge 10, paddingSuper 20,
		// arrowWidth 8: 10+20+15-10-4 = 31 pixels.
		arrowX=paddingLarge+paddingSuper+circleIconSize/2-(paddingSuper/2)-(arrowWidth/2);
		// arrowY takes the arrow width, not the height.
		arrowY=arrowWidth;

		// Shown while loading; handleMessage dismisses it on every message.
		dialogLoading=new LoadingDialog(this, true, this);

		share=((ShareView)findViewById(R.id.share_layer));
		share.setHost(this);

		barTitle=((TitleBar)findViewById(R.id.title_bar));
		btnBack=barTitle.getLeftImageView();
		btnBack.setOnClickListener(this);
		btnShare=barTitle.getRightImageView();
		btnShare.setOnClickListener(this);
		// Share stays hidden until update has a journey to share.
		btnShare.setVisibility(View.GONE);

		pager=((ViewPager)findViewById(R.id.pager));
		ViewGroup.LayoutParams params=pager.getLayoutParams();
		// Makes the pager a square as wide as the screen; obtainData requests covers of that same
		// size.
		params.width=params.height=getResources().getDisplayMetrics().widthPixels;
		pager.setLayoutParams(params);
		pager.setAdapter(adapter);

		indicator=((CirclePageIndicator)findViewById(R.id.indicator));
		indicator.setViewPager(pager);
		indicator.setOnPageChangeListener(this);

		containerList=(LinearLayout)findViewById(R.id.container);

		txtTitle=(TextView)findViewById(R.id.title);
		txtCity=(TextView)findViewById(R.id.city);
		txtDetail=(TextView)findViewById(R.id.detail);
		txtSpot=(TextView)findViewById(R.id.spot);
		txtLineDetail=(TextView)findViewById(R.id.line_detail);
		txtLineDetail.setOnClickListener(this);

		BorderDrawable drawableBorder=new BorderDrawable();
		drawableBorder.setDraw(true, false, true, true);
		drawableBorder.setBackgroundColor(getResources().getColor(R.color.white));
		drawableBorder.setColor(getResources().getColor(R.color.divider));
		drawableBorder.setWidth(1);

		btnStretch=(TextView)findViewById(R.id.stretch);
		btnStretch.setOnClickListener(this);
		btnStretch.setBackgroundDrawable(drawableBorder);
		imgDesignerAvatar=(ImageView)findViewById(R.id.avatar);
		imgDesignerAvatar.setOnClickListener(this);
		txtDesignerInfo=(TextView)findViewById(R.id.info);
		btnDesignerImprove=(Button)findViewById(R.id.improve);
		btnDesignerImprove.setOnClickListener(this);
		btnFavour=(Button)findViewById(R.id.zan);
		// Like and favorite stay disabled until update runs with data.
		btnFavour.setEnabled(false);
		btnFavour.setOnClickListener(this);
		btnFavorite=(Button)findViewById(R.id.favour);
		btnFavorite.setEnabled(false);
		btnFavorite.setOnClickListener(this);

		// A radius of half the avatar width rounds the avatar into a circle.
		avatarRoundOptions=App.createRoundImageOptions(imgDesignerAvatar.getLayoutParams().width/2);

		tagMessageContainer=(LinearLayout)findViewById(R.id.tag_container);
		tagContainer=(LinearLayout)findViewById(R.id.tag);
		productContainer=(LinearLayout)findViewById(R.id.other_tehui_container);
		productMsgContainer=(LinearLayout)findViewById(R.id.other_tehui_message_container);

		// Looks for btnStretch among containerList's children from index 1 on; if it is not found,
		// firstJourneyLineIndex stays 0.
		int count=containerList.getChildCount();
		for(int i=1;i<count;i++){
			View v=containerList.getChildAt(i);
			if(v==btnStretch){
				firstJourneyLineIndex=i;
				break;
			}
		}

		// Must run after barTitle and btnShare are set, since the controller takes both.
		initScrollAlpha();

		// A restored instance reuses the parcelled Journey, when there is one, and then does not
		// hit the cache or the network.
		if(savedInstanceState==null) initData(getIntent());
		else{
			id=savedInstanceState.getString("id");
			data=savedInstanceState.getParcelable("data");
			isShowAllLines=savedInstanceState.getBoolean("state");
			// When no Journey was saved, loads again from the intent, as on a first start.
			if(data==null) initData(getIntent());
			else update();
		}
	}

	@Override
	protected void onNewIntent(Intent intent){
		// A new intent reloads for its id; update rebuilds the views once data arrives.
		initData(intent);
	}

	private void initData(Intent intent){
		// An ACTION_VIEW intent takes the id from the URI's "id" query parameter; any other
		// non-null action returns without loading, and a null action uses the "id" extra.
		String action=intent.getAction();
		if(action!=null){
			if(Intent.ACTION_VIEW.equals(action)){
				Uri uri=intent.getData();
				if(uri!=null){
					id=uri.getQueryParameter("id");
				}
			}else{
				return;
			}
		}else{
			id=intent.getStringExtra("id");
		}
		// The cache entry is keyed by "journey", the current user and the id, so each user has a
		// separate copy.
		Cache cache=Cache.findById(Cache.getCacheId("journey", App.SELF, id), App.DB);
		if(cache==null||TextUtils.isEmpty(cache.getContent())){
			obtainData();
		}else{
			try{
				data=new Journey(new JSONObject(cache.getContent()));
				update();
				// Cached like and favorite flags may be stale, so a logged-in user's states are
				// queried again from the server.
				if(App.SELF!=null){
					favorite(FAVORITE_ACTION_STATE, "yp_line");
					like(LIKE_ACTION_STATE, "yp_line");
				}
			}catch(Exception e){
				ELog.e(e);
				e.printStackTrace();
				// An entry that fails to parse is dropped and the journey is fetched from the
				// network instead.
				Cache.delete(Cache.getCacheId("journey", App.SELF, id), App.DB);
				obtainData();
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState){
		outState.putString("id", id);
		// The Journey goes in as a Parcelable, so a restore can skip loading.
		outState.putParcelable("data", data);
		outState.putBoolean("state", isShowAllLines);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onBackPressed(){
		// Back first closes an open share layer; only a later press leaves, with the zoom-out exit
		// animation.
		if(share.isShown()) share.hide();
		else{
			super.onBackPressed();
			overridePendingTransition(0, R.anim.zoom_out);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// The share layer sees every result first, before the login check.
		if(share!=null) share.onActivityResult(requestCode, resultCode, data);
		// After a successful login the journey is fetched again, now with the user's token.
		if(resultCode==Activity.RESULT_OK&&requestCode==REQUEST_LOGIN) obtainData();
	}

	protected void update(){
		// Without data nothing is built; with data the content's parent is made visible.
		if(data==null) return;
		else((View)containerList.getParent()).setVisibility(View.VISIBLE);
		btnFavour.setEnabled(true);
		btnFavorite.setEnabled(true);
		btnShare.setVisibility(View.VISIBLE);
		// The indicator is hidden with zero or one city; a null cities array leaves it visible.
		if(data.getCities()!=null&&data.getCities().length<=1){
			indicator.setVisibility(View.GONE);
		}else{
			indicator.setVisibility(View.VISIBLE);
		}
		adapter.notifyDataSetChanged();
		updateFavorite();
		updateFavour();

		txtTitle.setText(data.getTitle());

		txtSpot.setText(data.getSpot());

		SpannableStringBuilder builder=new SpannableStringBuilder();
		String template=getString(R.string.journey_description);
		// The summary template's $1, $2 and $3 become days, nights and POI count; the dollar signs
		// are escaped because replaceAll takes a regex.
		template=template
			.replaceAll("\\$1", String.valueOf(data.getDays()))
			.replaceAll("\\$2", String.valueOf(data.getNights()))
			.replaceAll("\\$3", String.valueOf(data.getPois()));
		builder
			.append(template)
			.append('\n');
		//With
		builder.append(getString(R.string.journey_with));
		// The companion entries are joined by '|', with none after the last one.
		builder.append(TextUtils.join("|", data.getWith()));
		builder.append('\n');
		//Price
		template=getString(R.string.journey_price);
		template=template
			.replaceAll("\\$1", String.valueOf(data.getMinPrice()))
			.replaceAll("\\$2", String.valueOf(data.getMaxPrice()));
		builder.append(template).append('\n');
		//Cities
		builder.append(getString(R.string.journey_citys));
		// Cities are joined with " - ", and the delete removes the three-character separator after
		// the last one, e.g. "A - B - " becomes "A - B".
		for(Journey.City c:data.getCities()) builder.append(c.getChineseName()).append(" - ");
		builder.delete(builder.length()-3, builder.length());

		txtDetail.setText(builder);

		// Push journeys show the city view as a tag image with empty text; others hide it.
		if(data.isTehuiPush()){
			txtCity.setText("");
			txtCity.setVisibility(View.VISIBLE);
			txtCity.setBackgroundResource(R.drawable.journey_tehui_tag);
		}else{
			txtCity.setVisibility(View.GONE);
		}

		// A missing designer, or a designer id of 0, means there is no designer, and the info text
		// is left as it was.
		Journey.Designer designer=data.getDesigner();
		if(designer!=null&&designer.getId()!=0){
			builder.clearSpans();
			builder.clear();
			builder.append(designer.getNickname())
				.append(" (")
				.append(getString(R.string.journey_designer))
				.append(")")
				.append('\n')
				.append(designer.getIntroduction());
			// The nickname, the first part of the text, is drawn at medium size and in the link
			// color through an overridden draw state.
			builder.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_medium)){
					@Override
					public void updateDrawState(TextPaint ds){
						super.updateDrawState(ds);
						ds.setColor(getResources().getColor(R.color.text_link));
					}
				}, 0, designer.getNickname().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			txtDesignerInfo.setText(builder);
		}
		// The avatar loads whenever a designer object exists, even one with id 0.
		if(designer!=null) ImageLoader.getInstance().displayImage(App.toCircleImageUrl(designer.getAvatarUrl()), imgDesignerAvatar, avatarRoundOptions);

		//Journey Lines
		template=getString(R.string.journey_line_detail_template);
		// $1 becomes the number of days.
		template=template.replaceAll("\\$1", String.valueOf(data.getDays()));
		builder.clearSpans();
		builder.clear();
		builder.append(template);
		// From the full-width opening parenthesis to the end, the text is drawn grey at the small
		// text size.
		builder.setSpan(
			new ForegroundColorSpan(getResources().getColor(R.color.text_grey_dark)){
				@Override
				public void updateDrawState(TextPaint ds){
					super.updateDrawState(ds);
					ds.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_small));
				}
			}, template.indexOf('（'), builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		txtLineDetail.setText(builder);

		// Insert position for line items, incremented per item so they keep their order.
		int index=firstJourneyLineIndex;
		LinearLayout.LayoutParams tagParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		tagParams.leftMargin=paddingLarge;
		tagParams.rightMargin=paddingLarge;
		tagParams.topMargin=paddingLarge;
		tagParams.bottomMargin=paddingLarge;

		// The tag grid is rebuilt from scratch; clearing the message container first keeps
		// repeated updates from piling up grids.
		int length=data.getTags().length;
		if(length>0){
			tagContainer.setVisibility(View.VISIBLE);
			tagMessageContainer.removeAllViews();
			createTags(data.getTags(), tagMessageContainer, tagParams, colorTitleDetail);
		}else{
			tagContainer.setVisibility(View.GONE);
		}

		LinearLayout.LayoutParams lineTitleParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lineTitleParams.leftMargin=paddingSuper;
		lineTitleParams.rightMargin=paddingSuper;

		LinearLayout.LayoutParams linesParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		linesParams.leftMargin=paddingSuper/2;
		linesParams.rightMargin=paddingSuper/2;
		// A negative top margin pulls each places bubble up by detailTopMargin toward its title
		// row.
		linesParams.topMargin=-detailTopMargin;
		linesParams.bottomMargin=0;

		// The day tag is a square of circleIconSize with large margins on all sides.
		RelativeLayout.LayoutParams titleTagParams=new RelativeLayout.LayoutParams(circleIconSize, circleIconSize);
		titleTagParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		titleTagParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		titleTagParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		titleTagParams.setMargins(paddingLarge, paddingLarge, paddingLarge, paddingLarge);

		// View ids used only by the RelativeLayout rules inside a title row; each row has its own
		// RelativeLayout, so the same ids serve every row.
		final int ID_TITLE=0x01, ID_LOCATION=0x02;
		RelativeLayout.LayoutParams leftViewParams=new RelativeLayout.LayoutParams(1, getResources().getDimensionPixelSize(R.dimen.journey_lines_title_height));
		leftViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		RelativeLayout.LayoutParams rightViewParams=new RelativeLayout.LayoutParams(1, getResources().getDimensionPixelSize(R.dimen.journey_lines_title_height));
		rightViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		// Remove the line items added by a previous update
		int c=0;
		// On a repeat update the earlier items sit between firstJourneyLineIndex and btnStretch,
		// so btnStretch is found past that index and c minus that index items are removed. On the
		// first update btnStretch is still at that index, c stays 0 and nothing is removed.
		for(int i=1;i<containerList.getChildCount();i++){
			View v=containerList.getChildAt(i);
			if(v==btnStretch&&i>firstJourneyLineIndex){
				c=i;
				break;
			}
		}
		if(c>firstJourneyLineIndex){
			for(int i=0;i<(c-firstJourneyLineIndex);i++){
				// Removing at the same index each time works, because each removal shifts the next
				// item into that slot.
				containerList.removeViewAt(firstJourneyLineIndex);
			}
		}
		Journey.Line[] lines=data.getLines();
		// The stretch button shows only with more than LINE_ITEM_MIN lines: 6 lines show it, 5 do
		// not.
		if(lines.length>LINE_ITEM_MIN) btnStretch.setVisibility(View.VISIBLE);
		else btnStretch.setVisibility(View.GONE);
		// Shows the view just after btnStretch in containerList, before this pass inserts lines
		// ahead of it.
		containerList.getChildAt(firstJourneyLineIndex+1).setVisibility(View.VISIBLE);

		String km=getString(R.string.km);

		// One border drawable instance backs every line's title row.
		BorderDrawable drawableBorder=new BorderDrawable();
		drawableBorder.setDraw(true, false, true, false);
		drawableBorder.setBackgroundColor(getResources().getColor(R.color.white));
		drawableBorder.setColor(getResources().getColor(R.color.divider));
		drawableBorder.setWidth(1);

		// A negative padding pulls the location icon closer to the distance text.
		int drawableIconPadding=-getResources().getDimensionPixelSize(R.dimen.padding_micro);

		for(int item=0;item<lines.length;item++){
			LinearLayout itemContainer=new LinearLayout(this);
			// The tag holds the line index; onClick reads it back to open that day's map.
			itemContainer.setTag(item);
			itemContainer.setOnClickListener(this);
			itemContainer.setOrientation(LinearLayout.VERTICAL);

			RelativeLayout itemTitleContainer=new RelativeLayout(this);
			itemTitleContainer.setBackgroundDrawable(drawableBorder);

			TextView txtTag=new HSZTextView(this);
			txtTag.setBackgroundResource(R.drawable.circle_red_tag);
			txtTag.setGravity(Gravity.CENTER);
			txtTag.setId(ID_TITLE);
			txtTag.setTextColor(colorTitleBackground);
			txtTag.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeMedium);
			// The circle shows the line's day value.
			txtTag.setText(String.valueOf(lines[item].getDays()));
			itemTitleContainer.addView(txtTag, titleTagParams);

			builder.clearSpans();
			builder.clear();

			String[] cityTitles=lines[item].getCities();
			// Cities get a leading space and one space between each; the trailing space is
			// deleted, e.g. ["A","B"] gives " A B". With no cities the title stays empty.
			if(cityTitles.length>0){
				builder.append(' ');
				for(int i=0;i<cityTitles.length;i++) builder.append(cityTitles[i]).append(' ');
				builder.delete(builder.length()-1, builder.length());
			}

			RelativeLayout.LayoutParams titleParams=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// The title text fills the space between the day tag and the distance label, on one
			// line ending in an ellipsis.
			titleParams.addRule(RelativeLayout.RIGHT_OF, ID_TITLE);
			titleParams.addRule(RelativeLayout.LEFT_OF, ID_LOCATION);
			titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
			TextView txtCity=new HSZTextView(this);
			txtCity.setGravity(Gravity.CENTER_VERTICAL);
			txtCity.setTextColor(colorTitle);
			txtCity.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePretty);
			txtCity.setEllipsize(TruncateAt.END);
			txtCity.setSingleLine();
			txtCity.setText(builder);
			itemTitleContainer.addView(txtCity, titleParams);

			RelativeLayout.LayoutParams locationParams=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			locationParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			locationParams.addRule(RelativeLayout.CENTER_VERTICAL);
			locationParams.rightMargin=paddingLarge;

			String distance=lines[item].getDistance();
			// A distance label is added only for a non-empty value other than "0", with the km
			// unit string appended.
			if(!TextUtils.isEmpty(distance)&&!"0".equals(distance)){
				TextView txtLocation=new HSZTextView(this);
				txtLocation.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_filter_location, 0, 0, 0);
				txtLocation.setCompoundDrawablePadding(drawableIconPadding);
				txtLocation.setGravity(Gravity.CENTER_VERTICAL);
				txtLocation.setId(ID_LOCATION);
				txtLocation.setSingleLine();
				txtLocation.setText(new StringBuilder(distance).append(km).toString());
				itemTitleContainer.addView(txtLocation, locationParams);
			}

			itemContainer.addView(itemTitleContainer, lineTitleParams);

			builder.clearSpans();
			builder.clear();

			String[] placesTitles=lines[item].getPlaces();
			final String ARROW=" → ";
			int pos=0;
			final int arrowLength=ARROW.length();
			// Places are joined with the arrow, and the trailing arrow is deleted; with no places
			// the builder stays empty and the delete is skipped.
			for(String s:placesTitles)
				builder.append(s).append(ARROW);
			if(builder.length()>0) builder.delete(builder.length()-arrowLength, builder.length());
			// Colors each arrow; pos tracks where the arrow after place i starts. E.g.
			// ["A","BB","C"] gives "A → BB → C", with spans over 1..4 and 6..9.
			for(int i=0;i<placesTitles.length-1;i++){
				pos+=placesTitles[i].length();
				int start=pos, end=pos+arrowLength;
				builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.background)), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				pos+=arrowLength;
			}

			TopArrowMessageDrawable drawable=new TopArrowMessageDrawable();
			drawable.setBackgroundColor(colorLineDetailBackground);
			drawable.setBorderColor(colorLineDetailBorder);
			drawable.setBorderWidth(1);
			drawable.setArrowX(arrowX);
			drawable.setArrowY(arrowY);
			drawable.setArrowWidth(arrowWidth);
			drawable.setArrowHeight(arrowHeight);

			TextView txtLines=new HSZTextView(this);
			txtLines.setBackgroundDrawable(drawable);
			txtLines.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arrow_right, 0);
			txtLines.setLineSpacing(0, 1.2f);
			txtLines.setGravity(Gravity.CENTER_VERTICAL);
			txtLines.setPadding(2*paddingLarge, 2*paddingLarge, paddingLarge, paddingLarge);
			txtLines.setTextColor(colorTitleDetail);
			txtLines.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePretty);
			txtLines.setText(builder);
			itemContainer.addView(txtLines, linesParams);

			// Inserting at index pushes btnStretch and every later child down.
			containerList.addView(itemContainer, index++);

			// Items from index 5 on (the sixth and later) start hidden unless all lines were
			// already expanded.
			if(item+1>LINE_ITEM_MIN&&!isShowAllLines) itemContainer.setVisibility(View.GONE);
		}

		LinearLayout.LayoutParams productParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		productParams.leftMargin=paddingLarge;
		productParams.rightMargin=paddingLarge;
		productParams.topMargin=paddingLarge/2;
		productParams.bottomMargin=paddingLarge/2;

		// Products are laid out two per row.
		length=data.getProducts().length;
		final Journey.Product[] products=data.getProducts();
		if(length>0){
			productContainer.setVisibility(View.VISIBLE);
			productMsgContainer.removeAllViews();
			// With an odd count the last row holds one product and null, e.g. 5 products give rows
			// (0,1), (2,3), (4,null); an even count such as 4 gives (0,1), (2,3).
			if(length%2!=0){
				for(int i=0;i<(length/2+1);i++){
					ProductRowView item=new ProductRowView(this);
					if(i==length/2) item.update(products[i*2], null);
					else item.update(products[i*2], products[i*2+1]);
					productMsgContainer.addView(item, productParams);
				}
			}else{
				for(int i=0;i<length/2;i++){
					ProductRowView item=new ProductRowView(this);
					item.update(products[i*2], products[i*2+1]);
					productMsgContainer.addView(item, productParams);
				}
			}
		}else{
			productContainer.setVisibility(View.GONE);
		}
	}

	private void createTags(String[] tagSets, LinearLayout messageContainer, LinearLayout.LayoutParams params, int textColor){
		// Lays the tags on a three-column grid inside a FrameLayout, placing each cell through its
		// margins.
		int column=0, columnMax=3;
		// The grid is the screen width minus paddingSuper on both sides; each cell gets a third of
		// it after four large paddings. E.g. width 1080, padding_super 30, paddingLarge 20:
		// totalWidth 1020, cellWidth (1020-80)/3 = 313.
		int totalWidth=getResources().getDisplayMetrics().widthPixels-2*getResources().getDimensionPixelSize(R.dimen.padding_super);
		int cellWidth=(totalWidth-4*paddingLarge)/columnMax;
		int cellHeight=getResources().getDimensionPixelSize(R.dimen.country_lines_bottom_margin);
		int tabTextSize=getResources().getDimensionPixelSize(R.dimen.text_pretty);

		FrameLayout containerTabs=new FrameLayout(this);
		int row=0;
		for(int i=0;i<tagSets.length;i++){
			String item=tagSets[i];
			FrameLayout.LayoutParams p=new FrameLayout.LayoutParams(cellWidth, cellHeight);
			TextView txt=new HSZTextView(this);
			txt.setBackgroundResource(R.drawable.round_rect_grey_lv5_bg);
			txt.setGravity(Gravity.CENTER);
			txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
			txt.setTextColor(textColor);
			txt.setText(item);
			// Once three cells are placed the column wraps to 0 and the row advances, so the
			// fourth tag sits at left 0, top paddingLarge+cellHeight.
			if(column<columnMax){
				p.leftMargin=column*(paddingLarge+cellWidth);
				p.topMargin=row*(paddingLarge+cellHeight);
			}else{
				column=0;
				row++;
				p.leftMargin=column*(paddingLarge+cellWidth);
				p.topMargin=row*(paddingLarge+cellHeight);
			}
			column++;
			containerTabs.addView(txt, p);
		}
		// The height covers row+1 rows with paddingLarge between them and none after the last: 4
		// tags make 2 rows, 2*(cellHeight+paddingLarge)-paddingLarge.
		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(totalWidth, (row+1)*(cellHeight+paddingLarge)-paddingLarge);
		lp.leftMargin=params.leftMargin;
		lp.rightMargin=params.rightMargin;
		lp.topMargin=params.topMargin;
		lp.bottomMargin=params.bottomMargin;
		messageContainer.addView(containerTabs, lp);
	}

	protected void obtainData(){
		// Without network only a toast is shown, and data stays as it was.
		if(!App.PHONE.isNetworkAvailable()) showToast(R.string.err_network, Toast.LENGTH_SHORT);
		else{
			dialogLoading.show();
			int size=getResources().getDisplayMetrics().widthPixels;
			// The token is null for a logged-out user; the size arguments ask for square
			// screen-wide covers and the product cover size.
			req=HTTP.getLineDetail(App.SELF==null?null:App.SELF.getToken(), id, new int[]{size, size}, ProductItemView.getCoverSize(this));
			App.http.newCall(req.request).enqueue(new JsonHttpResponse(getApplicationContext()){
					@Override
					protected void onComplete(Object data){
						ELog.i(data.toString());
						try{
							Journey journey=new Journey((JSONObject)data);

							// The Journey goes through the handler so update runs there; the raw
							// JSON is cached afterwards.
							handler.sendMessage(handler.obtainMessage(1, journey));

							Cache cache=new Cache(Cache.getCacheId("journey", App.SELF, id), data.toString(), System.currentTimeMillis());
							Cache.insert(cache, App.DB);

							req=null;
						}catch(Exception e){
							ELog.e(e);
							e.printStackTrace();
							// On a parse failure a toast is posted unless the activity is
							// destroyed, and then the activity closes.
							if(!isDestroyed) handler.sendMessage(handler.obtainMessage(0, getString(R.string.err_obtain_data)));
							req=null;
							finish();
						}
					}

					@Override
					protected void onError(int error, String msg, Exception e){
						ELog.e(new StringBuilder("Error:").append(error).append(" Msg:").append(msg).append(" Exception:").append(e==null?null:e.getMessage()).toString());
						// -99998: request cancelled
						if(error!=-99998) handler.sendMessage(handler.obtainMessage(0, msg));
						// The activity also closes on any error; a cancelled request closes it
						// without a toast.
						req=null;
						finish();
					}
				});
		}
	}


	@Override
	public boolean handleMessage(Message message){
		// Every message ends the loading state, including like and favorite results.
		dismissLoadingDialog();
		if(message.what==0) showToast((String)message.obj, Toast.LENGTH_SHORT);
		else if(message.what==1){
			data=(Journey)message.obj;
			update();
		}else if(message.what==HANDLER_POPUP_MENU){
			if(message.obj instanceof String) showToast((String)message.obj, Toast.LENGTH_SHORT);
			// arg1 picks which button to refresh.
			if(message.arg1==POPUP_MENU_FAVORITE) updateFavorite();
			else if(message.arg1==POPUP_MENU_LIKE) updateFavour();
		}
		return true;
	}

	@Override
	public void onClick(View v){
		if(v==barTitle.getLeftImageView()){
			finish();
			overridePendingTransition(0, R.anim.zoom_out);
		}else if(v==btnShare){
			// Shares the first city's cover. If the image loader's disk cache holds a file for it,
			// that path is the image; otherwise imagePath is null and the URL goes into
			// imagePaths.
			String url=data.getCities()[0].getCoverUrl();
			File imgFile=ImageLoader.getInstance().getDiskCache().get(url);
			// reset clears the previous share's values, since the one ShareData object is reused.
			shareData.reset();
			shareData.timestamp=System.currentTimeMillis();
			shareData.title=data.getTitle();
			shareData.content=data.getSpot();
			shareData.imagePath=imgFile.exists()?imgFile.getAbsolutePath():null;
			shareData.imageUrl=url;
			shareData.url=data.getShareUrl();
			shareData.imagePaths.add(imgFile.exists()?shareData.imagePath:url);
			share.setData(shareData, "journey_detail", data.getId());
			share.show();
			App.BACKSTAGE.addStatistics(App.BACKSTAGE.statistics.journeyDetailShare(getApplicationContext(), id));
		}else if(v==btnStretch){
			if(data==null) return;
			// Expanding is one-way: the flag is set and the button hides.
			isShowAllLines=true;
			btnStretch.setVisibility(View.GONE);
			int count=data.getLines().length;
			if(count>LINE_ITEM_MIN){
				// Hidden lines start LINE_ITEM_MIN children after firstJourneyLineIndex; e.g. 8
				// lines reveal the children at first+5, first+6 and first+7.
				int index=firstJourneyLineIndex+LINE_ITEM_MIN;
				for(int i=LINE_ITEM_MIN;i<count;i++) containerList.getChildAt(index++).setVisibility(isShowAllLines?View.VISIBLE:View.GONE);
				App.BACKSTAGE.addStatistics(App.BACKSTAGE.statistics.journeyDetailViewAll(getApplicationContext(), id));
			}
		}else if(v==imgDesignerAvatar){
			Journey.Designer designer=data==null?null:data.getDesigner();
			if(designer!=null) UserProfileActivity.startActivity(this, designer.getId());
		}else if(v==btnDesignerImprove){
			// Consulting requires login but, unlike like and favorite, does not open the login
			// screen.
			if(App.SELF==null) showToast(R.string.please_login, Toast.LENGTH_SHORT);
			else{
				Bundle param=new Bundle();
				param.putString("id", id);
				Intent intent=new Intent(this, FragmentWrapperActivity.class);
				intent.putExtra("fragment", ConsultingFragment.class.getName());
				intent.putExtra("bundle", param);
				startActivity(intent);
				Journey.Designer designer=data.getDesigner();
				if(designer!=null) App.BACKSTAGE.addStatistics(App.BACKSTAGE.statistics.journeyDetailConsulting(getApplicationContext(), id, designer.getId()));
			}
		}else if(v==btnFavour){
			if(App.SELF==null){
				showToast(R.string.please_login, Toast.LENGTH_SHORT);
				// The result comes back to onActivityResult as REQUEST_LOGIN, which fetches again
				// on success.
				startActivityForResult(new Intent(this, LoginActivity.class), REQUEST_LOGIN);
			}else if(!App.PHONE.isNetworkAvailable()) showToast(R.string.err_network, Toast.LENGTH_SHORT);
			else{
				if(!dialogLoading.isShowing()) dialogLoading.show();
				like(LIKE_ACTION_LIKE, "yp_line");
			}
		}else if(v==btnFavorite){
			if(App.SELF==null){
				showToast(R.string.please_login, Toast.LENGTH_SHORT);
				startActivityForResult(new Intent(this, LoginActivity.class), REQUEST_LOGIN);
			}else if(!App.PHONE.isNetworkAvailable()) showToast(R.string.err_network, Toast.LENGTH_SHORT);
			else{
				if(!dialogLoading.isShowing()) dialogLoading.show();
				// Chooses remove or add from the current flag, so the button toggles.
				if(data.isFavorite()) favorite(FAVORITE_ACTION_REMOVE, "yp_line");
				else favorite(FAVORITE_ACTION_ADD, "yp_line");
			}
		}else if(v==txtLineDetail){
			// Opens the line map page for day 1 in the in-app browser.
			String url="http://m.travelapp.example/Index/mapLine?lineId="+id+"&days=1&fromChannel=travelapp2014Android";
			Intent intent=new Intent(this, WebBrowserActivity.class);
			intent.putExtra("title", getString(R.string.journey_line_summary));
			intent.putExtra("url", url);
			startActivity(intent);
		}else if(v instanceof LinearLayout){
			// Any other LinearLayout click is a line item; its tag is the zero-based line index,
			// so the page asks for day tag+1.
			int tag=(Integer)v.getTag();
			String url="http://m.travelapp.example/Index/mapLine?lineId="+id+"&days="+(tag+1)+"&fromChannel=travelapp2014Android";
			Intent intent=new Intent(this, JourneyWebBrowserActivity.class);
			intent.putExtra("title", getString(R.string.journey_line_summary));
			intent.putExtra("url", url);
			startActivity(intent);
			Journey.Line[] lines=data==null?null:data.getLines();
			// Statistics are sent only when the index is within the loaded lines.
			if(lines!=null&&tag<lines.length){
				int route=lines[tag].getId();
				App.BACKSTAGE.addStatistics(App.BACKSTAGE.statistics.journeyDetailMap(getApplicationContext(), id, route, tag));
			}
		}
	}

	/**
	 * Page changes are not acted on; only the indicator follows the pager.
	 */
	@Override
	public void onPageScrollStateChanged(int state){
	}

	@Override
	public void onPageScrolled(int index, float offset, int pos){
	}

	@Override
	public void onPageSelected(int index){
	}

	private void updateFavorite(){
		if(data==null) return;
		// Icon and label follow the favorite flag.
		if(data.isFavorite()){
			btnFavorite.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_favorite3_selected, 0, 0, 0);
			btnFavorite.setText(getString(R.string.favorited));
		}else{
			btnFavorite.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_favorite3, 0, 0, 0);
			btnFavorite.setText(getString(R.string.favorite));
		}
	}

	protected void updateFavour(){
		if(data==null) return;
		// Liked shows the highlight color and filled icon; otherwise the normal color and dark
		// icon.
		if(data.isLike()){
			btnFavour.setTextColor(colorTextHighlight);
			btnFavour.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_favoured, 0, 0, 0);
		}else{
			btnFavour.setTextColor(colorTextNormal);
			btnFavour.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_favour_dark, 0, 0, 0);
		}
	}

	private void favorite(final int action, String type){
		// The result updates data, then the cached JSON, then posts HANDLER_POPUP_MENU with the
		// toast text, which stays null for STATE.
		JsonHttpResponse response=new JsonHttpResponse(getApplicationContext()){
			@Override
			protected void onComplete(Object jsonData){
				ELog.i(new StringBuilder("Data:").append(jsonData.toString()).toString());
				String toast=null;
				try{
					if(action==FAVORITE_ACTION_ADD){
						data.setFavorite(true);
						toast=getString(R.string.add_favorite_success);
					}else if(action==FAVORITE_ACTION_REMOVE){
						data.setFavorite(false);
						toast=getString(R.string.remove_favorite_success);
					}else{
						JSONObject json=(JSONObject)jsonData;
						// STATE reads "isFavorite", where only "1" counts as favorited.
						data.setFavorite("1".equals(json.getString("isFavorite")));
					}
					// Writes the new flags into the cached JSON through Journey.update; if any
					// step throws, the error is logged and the refresh message is still sent.
					Cache cache=Cache.findById(Cache.getCacheId("journey", App.SELF, id), App.DB);
					JSONObject json=new JSONObject(cache.getContent());
					Journey.update(json, data);
					cache.setContent(json.toString());
					Cache.insert(cache, App.DB);
				}catch(Exception e){
					ELog.e(e);
					e.printStackTrace();
				}
				handler.sendMessage(handler.obtainMessage(HANDLER_POPUP_MENU, POPUP_MENU_FAVORITE, 0, toast));
			}

			@Override
			protected void onError(int error, String msg, Exception e){
				ELog.e(new StringBuilder("Error:").append(error).append(" Msg:").append(msg).append(" Exception:").append(e==null?null: e.getMessage()).toString());
				if(error!=-99998) handler.sendMessage(handler.obtainMessage(0, msg));
			}
		};
		RequestWrapper req;
		// Reads App.SELF's token, so callers reach this only with a logged-in user.
		if(action==FAVORITE_ACTION_ADD) req=HTTP.addFavorite(id, type, App.SELF.getToken());
		else if(action==FAVORITE_ACTION_REMOVE) req=HTTP.removeFavorite(id, type, App.SELF.getToken());
		else req=HTTP.isFavorite(id, type, App.SELF.getToken());
		App.http.newCall(req.request).enqueue(response);
	}

	private void like(final int action, String type){
		JsonHttpResponse response=new JsonHttpResponse(getApplicationContext()){
			@Override
			protected void onComplete(Object jsonData){
				ELog.i(new StringBuilder("Data:").append(jsonData.toString()).toString());
				try{
					JSONObject json=(JSONObject)jsonData;
					// The returned isPraise sets the flag; for a LIKE action the count moves by
					// one in that direction, never below 0, e.g. 3 becomes 4 when now liked and 2
					// when not.
					if("1".equals(json.getString("isPraise"))){
						data.setLike(true);
						if(action==LIKE_ACTION_LIKE) data.setLikeCount(data.getLikeCount()+1);
					}else{
						data.setLike(false);
						if(action==LIKE_ACTION_LIKE) data.setLikeCount(data.getLikeCount()>0?data.getLikeCount()-1:0);
					}
					Cache cache=Cache.findById(Cache.getCacheId("journey", App.SELF, id), App.DB);
					json=new JSONObject(cache.getContent());
					Journey.update(json, data);
					cache.setContent(json.toString());
					Cache.insert(cache, App.DB);
				}catch(Exception e){
					ELog.e(e);
					e.printStackTrace();
				}
				handler.sendMessage(handler.obtainMessage(HANDLER_POPUP_MENU, POPUP_MENU_LIKE, 0));
			}

			@Override
			protected void onError(int error, String msg, Exception e){
				ELog.e(new StringBuilder("Error:").append(error).append(" Msg:").append(msg).append(" Exception:").append(e==null?null: e.getMessage()).toString());
				if(error!=-99998) handler.sendMessage(handler.obtainMessage(0, msg));
			}
		};
		RequestWrapper req;
		// Any action other than LIKE only asks for the current like state.
		if(action==LIKE_ACTION_LIKE) req=HTTP.like(id, type, App.SELF.getToken());
		else req=HTTP.obtainLikeState(id, type, App.SELF.getToken());
		App.http.newCall(req.request).enqueue(response);
	}

	private void initScrollAlpha(){
		// The title bar's alpha effect spans one screen width of scrolling, the height of the
		// square pager.
		int max=getResources().getDisplayMetrics().widthPixels;
		// Two icons each for back and share, handed to the controller for its two title bar
		// states.
		int[] iconResId={
			R.drawable.icon_back_white,
			R.drawable.icon_back_grey
		};
		controllerTitleBar=new AlphaTitleBarController(
			getResources(),
			barTitle,
			max,
			barTitle.getTitleView(),
			btnBack,
			iconResId,
			btnShare,
			new int[]{
				R.drawable.icon_share2,
				R.drawable.icon_share1
			});
		viewScroll=(HSZScrollView)findViewById(R.id.scroll_container);
		// Scroll events drive the controller.
		viewScroll.setOnScrollListener(controllerTitleBar);
	}

	protected class PagerAdapterImpl extends PagerAdapter{
		@Override
		public int getCount(){
			// No pages until data with cities exists.
			return data==null||data.getCities()==null?0:data.getCities().length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object){
			// Each page's key object is its own ImageView.
			return view==object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object){
			container.removeView((View)object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position){
			// The cover fills the whole page through FIT_XY.
			Journey.City city=data.getCities()[position];
			ImageView item=new ImageView(container.getContext());
			item.setScaleType(ImageView.ScaleType.FIT_XY);
			container.addView(item);
			ImageLoader.getInstance().displayImage(city.getCoverUrl(), item, App.IMAGE_LOADER_NO_DELAY_MEMORY_STRETCH_OPTIONS);
			return item;
		}
	}

	public static void start(Activity src, String id){
		// A null source falls back to the current activity from App.ACTIVITIES; with none, nothing
		// starts.
		if(src==null){
			src=App.ACTIVITIES.getCurrent();
			if(src==null) return;
		}
		Intent intent=new Intent(src, JourneyActivity.class);
		intent.putExtra("id", id);
		src.startActivity(intent);
		src.overridePendingTransition(R.anim.zoom_in, R.anim.zoom_none);
		// Records the line analytics event after the activity is started.
		Analyze.line(src, id);
	}
}

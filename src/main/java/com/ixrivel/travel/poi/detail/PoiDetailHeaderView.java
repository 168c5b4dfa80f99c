/*
 * Builds the header block of a point-of-interest detail screen: a cover image two thirds as tall
 * as the screen is wide, photo count, cover author, hotel tag, a two-line title, type icon, rank
 * text, positive rating and a recommendation line. Each constructor calls init, which inflates the
 * layout, sizes the cover and binds the child views. After that, update fills those views from a
 * PoiDetail and keeps it for the click listener. One shared SpannableStringBuilder assembles both
 * the title and the recommendation text, and it is emptied after each use. Cover clicks open a
 * photo collection, and clicks on the comment entry open the album picker or the login screen.
 */
package com.ixrivel.travel.poi.detail;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.shine.topic.Info;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.shine.list.ShineCollectionActivity;
import com.ixrivel.travel.shine.publish.album.AlbumActivity;
import com.ixrivel.travel.shine.wanfa.bean.LocBean;
import com.ixrivel.travel.statistics.StatisticsBuilder;
import com.ixrivel.travel.util.StatisticsUtil;

import elmevan.system.BaseActivity;
import elmevan.util.SyncOnClickListener;
import elmevan.util.Tools;
import elmevan.util.ViewTools;

public class PoiDetailHeaderView extends LinearLayout{

    private ImageView imgCover;
    private TextView txtAuthor;
    private TextView txtPicNum;
    private TextView txtTitle;
    private TextView txtHotelTag;
    private ImageView imgPoiType;
    private TextView txtRankDescrible;
    private TextView barRating;
    private TextView txtRecommend;
    private View viewShineComment;

    /**
     * Scratch buffer shared by the title and recommendation text; update clears its text and spans
     * after each setText, otherwise the next use would append to the previous content.
     */
    private final SpannableStringBuilder builder = new SpannableStringBuilder();

    /**
     * Last non-null PoiDetail given to update; the click listener reads it and ignores clicks
     * while it is still null.
     */
    private PoiDetail data;

    /**
     * Resource templates whose "$1" placeholder update replaces with the cover author name and the
     * positive value.
     */
    private String templateCoverAuthor;
    private String tmplatePositive;

    public PoiDetailHeaderView(Context context) {
        super(context);
        init(context);
    }

    public PoiDetailHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PoiDetailHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.poi_detail_header, this, true);
        Resources res = getResources();
        // Cover height is two thirds of the display width, e.g. 1080 px wide gives 1080 * 2 / 3 =
        // 720 px; the shade view below gets the same height so it lines up with the image.
        int imgCoverWidth = res.getDisplayMetrics().widthPixels;
        int imgCoverHeight = imgCoverWidth * 2 / 3;

        templateCoverAuthor = res.getString(R.string.destination_detail_cover_author);
        tmplatePositive = res.getString(R.string.poi_favour);

        imgCover = (ImageView) findViewById(R.id.cover);
        // onClickListener is a field initializer, which runs after the superclass constructor and
        // before init is called, so it is already set here.
        imgCover.setOnClickListener(onClickListener);
        ViewGroup.LayoutParams params = imgCover.getLayoutParams();
        params.height = imgCoverHeight;
        imgCover.setLayoutParams(params);

        View coverShadeView = findViewById(R.id.shade);
        params = coverShadeView.getLayoutParams();
        params.height = imgCoverHeight;
        coverShadeView.setLayoutParams(params);

        txtAuthor = (TextView) findViewById(R.id.author);
        txtPicNum = (TextView) findViewById(R.id.count);

        txtTitle = (TextView) findViewById(R.id.title);
        txtTitle.setOnClickListener(onClickListener);

        txtHotelTag = (TextView) findViewById(R.id.tag);
        imgPoiType = (ImageView) findViewById(R.id.type);
        txtRankDescrible = (TextView) findViewById(R.id.rank);
        barRating = (TextView) findViewById(R.id.stars);
        txtRecommend = (TextView) findViewById(R.id.recommend);
        txtRecommend.setLineSpacing(0f, 1.2f);
        viewShineComment = findViewById(R.id.shine);
        viewShineComment.setOnClickListener(onClickListener);
    }

    public View getCoverView() {
        return imgCover;
    }

    /**
     * A null argument returns at once, leaving the previous content and the stored data untouched.
     */
    public void update(PoiDetail data) {
        if (data == null) {
            return;
        }
        this.data = data;

        ImageLoader.getInstance().displayImage(Tools.isHttp(data.coverUrl) ? data.coverUrl : "file://" + data.coverUrl, imgCover, App.IMAGE_LOADER_COVER_TRANSPARENT_OPTIONS);
        // The photo count is shown only when it is positive; zero or a negative count hides it.
        if (data.coverNum > 0) {
            ViewTools.setViewVisibility(txtPicNum, View.VISIBLE);
            txtPicNum.setText(String.valueOf(data.coverNum));
        }
        else {
            ViewTools.setViewVisibility(txtPicNum, View.GONE);
        }

        if (TextUtils.isEmpty(data.coverAuthorName)) {
            ViewTools.setViewVisibility(txtAuthor, View.GONE);
        }
        else {
            // e.g. a template "Photo by $1" and author "Lee" give "Photo by Lee"; an empty or null
            // name hides the view instead.
            txtAuthor.setText(templateCoverAuthor.replace("$1", data.coverAuthorName));
            ViewTools.setViewVisibility(txtAuthor, View.VISIBLE);
        }

        if (TextUtils.isEmpty(data.hotelTips)) {
            ViewTools.setViewVisibility(txtHotelTag, View.GONE);
        }
        else {
            txtHotelTag.setText(data.hotelTips);
            ViewTools.setViewVisibility(txtHotelTag, View.VISIBLE);
        }

        // The Chinese name is the first line. A non-empty English name goes on a second line, and
        // a text_large size span covers just its characters: with a 5-character English name and a
        // final builder length of 12, the span runs from 7 to 12.
        builder.append(data.chineseName);
        if (!TextUtils.isEmpty(data.englishName)) {
            builder.append("\n").append(data.englishName);
            AbsoluteSizeSpan span = new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_large));
            builder.setSpan(span, builder.length() - data.englishName.length(), builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        ViewTools.setViewVisibility(txtTitle, View.VISIBLE);
        txtTitle.setText(builder);
        // Empties the builder so the recommendation text below, and the next update, start from
        // nothing.
        builder.clear();
        builder.clearSpans();

        // The recommend icon is drawn above the title as its top compound drawable; passing all
        // zeros removes any icon left from an earlier update.
        if(data.isRecommend){
            txtTitle.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_poi_detail_recommend, 0, 0);
        }else{
            txtTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        // Shows the container around the type icon, skipping this when its parent is not a View;
        // data.type must not be null, because its icon is read unconditionally on the next line.
        if(imgPoiType.getParent() instanceof View) {
            View parent = (View) imgPoiType.getParent();
            ViewTools.setViewVisibility(parent, View.VISIBLE);
        }
        imgPoiType.setImageResource(data.type.getIconResId());

        if (TextUtils.isEmpty(data.rankDescrible)) {
            ViewTools.setViewVisibility(txtRankDescrible, View.GONE);
        }
        else {
            ViewTools.setViewVisibility(txtRankDescrible, View.VISIBLE);
            txtRankDescrible.setText(data.rankDescrible);
        }

        if (TextUtils.isEmpty(data.positive)) {
            ViewTools.setViewVisibility(barRating, View.GONE);
        }
        else {
            ViewTools.setViewVisibility(barRating, View.VISIBLE);
            barRating.setText(tmplatePositive.replace("$1", data.positive));
        }

        if (data.recommend == null) {
            ViewTools.setViewVisibility(txtRecommend, View.GONE);
        }
        else {
            ViewTools.setViewVisibility(txtRecommend, View.VISIBLE);
            // The recommendation name and content are joined with no separator between them, and
            // the builder is emptied again right after.
            builder.append(data.recommend.name).append(data.recommend.content);
            txtRecommend.setText(builder);
            builder.clear();
            builder.clearSpans();
        }
    }

    /**
     * handleEvent finds the clicked view by comparing it with the cover, the comment entry and the
     * title, the three views that init registered this listener on.
     */
    private final OnClickListener onClickListener = new SyncOnClickListener() {

        @Override
        public void handleEvent(View v) {
            Context context = getContext();
            if(null == context || null == data) {
                return;
            }
            if(v == imgCover) {
                // A cover click opens the photo collection and logs a statistics event with the
                // POI id, but only when coverNum is non-zero.
                if(data.coverNum != 0) {
                    ShineCollectionActivity.start(context, data.poiId, Info.InfoType.POI.type(), data.chineseName);
                    StatisticsUtil.statistics(StatisticsBuilder.PoiDetail.header_image, "id", String.valueOf(data.poiId));
                }
            }
            else if(v == viewShineComment) {
                // A non-null App.SELF is treated as logged in, and the album picker opens with a
                // LocBean of country, city and POI ids and names tagged "poi". Otherwise a login
                // prompt toast is shown and the login screen opens.
                if(App.SELF != null){
                    String id = String.valueOf(data.countryId);
                    String cityid = String.valueOf(data.cityId);
                    String poiId = String.valueOf(data.poiId);
                    LocBean locBean = new LocBean( id, data.countryName, cityid, data.cityName, poiId, data.chineseName, "poi");
                    AlbumActivity.start(context, 4, locBean);
                }else{
                    BaseActivity.showToast(context, R.string.please_login, Toast.LENGTH_SHORT);
                    LoginActivity.start(context);
                }
            }
            else if(v == txtTitle) {
            }
        }
    };
}

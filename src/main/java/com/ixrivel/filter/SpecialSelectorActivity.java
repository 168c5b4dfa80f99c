/*
 * Shows one of two custom choice views, destination or festival, picked by the type the caller
 * passes to start, and returns the tapped item as the activity result. The title, type and
 * parcelable choice come from the Intent on launch or from the saved bundle after recreation.
 * switchContentView then builds the matching view and fills the container with it. A row tap reads
 * the position from the view's tag, marks the item selected and finishes with RESULT_OK; the back
 * arrow finishes with RESULT_CANCELED.
 */
package com.ixrivel.filter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.ixrivel.tehui.home.filter.Festival;
import com.ixrivel.tehui.home.filter.FilterDestiationView;
import com.ixrivel.tehui.home.filter.FilterFestivalView;
import com.ixrivel.travel.R;
import com.ixrivel.travel.data.condition.DestinationItem;
import com.ixrivel.travel.data.condition.DestinationSingleChoose;

import elmevan.system.BaseActivity;
import elmevan.widget.TitleBar;

public class SpecialSelectorActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Values for the type extra that pick the view. Any other value, including the -1 used when
     * the extra is missing, leaves the container empty.
     */
    public static final int KEY_FROM_DESTINATION = 0x001;
    public static final int KEY_FROM_FESTIVAL = 0x002;

    /**
     * Cast in switchContentView to the concrete choice class for the chosen type, so a type and
     * data pair that do not match throws ClassCastException.
     */
    private IBaseSource<? extends DefaultItemData> sourceData;
    private String title = null;
    private TitleBar titleBar;
    private int fromType;
    private FilterDestiationView destiationView;
    private FilterFestivalView festivalView;
    private RelativeLayout container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_option);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        container = (RelativeLayout) findViewById(R.id.container);
        titleBar.getLeftImageView().setOnClickListener(this);

        if (savedInstanceState == null) {
            Intent intent = getIntent();
            title = intent.getStringExtra("title");
            fromType = intent.getIntExtra("type", -1);
            sourceData = intent.getParcelableExtra("data");
        } else {
            title = savedInstanceState.getString("title");
            fromType = savedInstanceState.getInt("type");
            sourceData = savedInstanceState.getParcelable("data");
        }
        titleBar.getTitleView().setText(title);
        switchContentView();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("title", title);
        outState.putInt("type", fromType);
        outState.putParcelable("data", sourceData);
        super.onSaveInstanceState(outState);
    }

    /**
     * Builds the view for fromType, registers this activity as its item click listener, fills it
     * with the data and replaces anything already in the container.
     */
    private void switchContentView(){
        switch (fromType) {
            case KEY_FROM_DESTINATION:
                destiationView = new FilterDestiationView(this);
                destiationView.setItemOnclickListener(this);
                destiationView.updata((DestinationSingleChoose) sourceData);
                container.removeAllViews();
                container.addView(destiationView, new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                break;
            case KEY_FROM_FESTIVAL:
                festivalView = new FilterFestivalView(this);
                festivalView.setItemOnclickListener(this);
                festivalView.update((FestivalSingleChoose) sourceData);
                container.removeAllViews();
                container.addView(festivalView, new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        NBSEventTrace.onClickEvent(view);
        if (view == titleBar.getLeftImageView()) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else if (view instanceof TextView) {
            int position = (Integer) view.getTag();

            // The destination view is asked for its own item at the position and records the
            // selection itself. The festival branch reads and marks sourceData directly, then
            // refreshes the view. A null item leaves the activity open without a result.
            if (fromType == KEY_FROM_DESTINATION) {
                DestinationItem currentDes = destiationView.getOnePositionMessage(position);
                if (currentDes != null) {
                    destiationView.setSelected(position);
                    close(currentDes);
                }
            } else if (fromType == KEY_FROM_FESTIVAL) {
                Festival currentFestival = (Festival) sourceData.getOnePositionData(position);
                if (currentFestival != null) {
                    sourceData.setSelected(position);
                    festivalView.notifyDataSetChanged();
                    close(currentFestival);
                }
            }

        }
    }

    /**
     * The result Intent matches SingleSelectorActivity's: the item under result and -1 under
     * index.
     */
    private void close(Parcelable obj) {
        Intent intent = new Intent();
        intent.putExtra("result", obj);
        intent.putExtra("index", -1);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * fromType should be KEY_FROM_DESTINATION or KEY_FROM_FESTIVAL, with data of the matching
     * choice class. A null context starts nothing.
     */
    public static void start(Activity context, int fromType, String title, Parcelable data, int requestCode) {
        if (context != null) {
            Intent intent = new Intent(context, SpecialSelectorActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("type", fromType);
            intent.putExtra("data", data);
            context.startActivityForResult(intent, requestCode);
        }
    }
}

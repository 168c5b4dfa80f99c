/*
 * Shows recommended users as a horizontal row of round avatars with nicknames. A "more" button
 * opens the full recommendation screen, and tapping an item opens that user's profile. The adapter
 * reads the shared dataSource list while holding its lock; this class only reads the list.
 * dispatchTouchEvent uses the first move past the touch slop to decide whether a drag is sideways
 * or vertical. For sideways drags it keeps an enclosing SwipeRefreshLayout and the parent from
 * taking the gesture.
 */
package com.ixrivel.travel.shine.dynamic;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.ixrivel.model.BaseUser;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.shine.recommend.RecommendUsersActivity;
import com.ixrivel.travel.user.UserProfileActivity;

import elmevan.system.ELog;
import elmevan.util.SyncOnClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 旅拍的推荐用户View
 */
public class RecommendView extends FrameLayout {
    private View btnMore;
    private DisplayImageOptions options;

    /**
     * Every item gets this as left padding and the last item also as right padding, so the row has
     * margins at both ends.
     */
    private int padding;
    /**
     * The adapter reads it while holding this list's monitor.
     */
    final List<BaseUser> dataSource = new ArrayList<>(8);
    private RecyclerView container;
    final AdapterImpl adapter=new AdapterImpl();

    public RecommendView(Context context) {
        super(context);
        init(context);
    }

    public RecommendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RecommendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        Resources res = context.getResources();
        padding = res.getDimensionPixelSize(R.dimen.padding_large);
        // Half the avatar size, so avatars are drawn as circles.
        final int radiusAvatar = res.getDimensionPixelSize(R.dimen.shine_dynamic_recommend_avatar_size) / 2;
        // The placeholder is built from a bundled square image with the same radius and is used
        // while loading, on failure and for empty URLs, so every state looks round.
        RoundedBitmapDisplayer.RoundedDrawable transparentDrawable = new RoundedBitmapDisplayer.RoundedDrawable(NBSBitmapFactoryInstrumentation.decodeResource(res, R.drawable.default_square_small), radiusAvatar, 0);
        // Images are cached on disk and decoded as RGB_565, which uses two bytes per pixel and has
        // no alpha.
        options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .delayBeforeLoading(0)
                .displayer(new RoundedBitmapDisplayer(radiusAvatar))
                .showImageForEmptyUri(transparentDrawable)
                .showImageOnFail(transparentDrawable)
                .showImageOnLoading(transparentDrawable)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.shine_dynamic_recommend, this, true);
        btnMore = findViewById(R.id.more);
        btnMore.setOnClickListener(onMoreClickListener);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        // A horizontal layout makes the list scroll sideways, which the touch handling below
        // relies on.
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        container = (RecyclerView) findViewById(R.id.scroll_container);
        container.setLayoutManager(manager);
        container.setAdapter(adapter);
    }

    private final View.OnClickListener onMoreClickListener = new SyncOnClickListener() {
        @Override
        public void handleEvent(View v) {
            RecommendUsersActivity.start(getContext(), true);
        }
    };

    class AdapterImpl extends RecyclerView.Adapter<ItemViewHolder> {

        @Override
        public int getItemCount() {
            // The size is read under the same lock as binding.
            synchronized (dataSource) {
                return dataSource.size();
            }
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            synchronized (dataSource) {
                BaseUser itemData = dataSource.get(position);
                // Right padding goes only to the last position: with 3 items, position 2 is padded
                // on both sides, and positions 0 and 1 only on the left.
                holder.itemView.setPadding(padding, 0, position >= getItemCount() - 1 ? padding : 0, 0);
                ImageLoader.getInstance().displayImage(itemData.avatarUrl, holder.imgAvatar, options);
                holder.txtNick.setText(itemData.nickname);
                // Stored so the click handler knows which user to open; a recycled holder gets its
                // new user when it is bound again.
                holder.data = itemData;
            }
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with no parent, so the holder constructor sets the layout params itself.
            return new ItemViewHolder(View.inflate(getContext(), R.layout.shine_dynamic_recommend_item, null));
        }
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        BaseUser data;
        ImageView imgAvatar;
        TextView txtNick;

        final View.OnClickListener onItemClickListener = new SyncOnClickListener() {
            @Override
            public void handleEvent(View v) {
                Context context = getContext();
                // No profile opens before the holder has been bound.
                if (data != null && context != null) {
                    UserProfileActivity.start(context, data.id);
                }
            }
        };

        public ItemViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(onItemClickListener);
            // Width wraps the content, and height is fixed to the scroll container's height.
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    getResources().getDimensionPixelSize(R.dimen.shine_dynamic_recommend_scroll_container_height));
            itemView.setLayoutParams(params);
            imgAvatar = (ImageView) itemView.findViewById(R.id.avatar);
            txtNick = (TextView) itemView.findViewById(R.id.nick);
        }
    }

    // 横向滑动时禁用外层的 SwipeRefreshLayout

    private SwipeRefreshLayout mSRF;
    /**
     * How long after ACTION_DOWN a move can still decide the direction; later moves leave the
     * current settings as they are.
     */
    private long TOUCHTIME;
    /**
     * How far in pixels a finger must move before the direction is decided.
     */
    private int TOUCHSLOP;
    private int startX;
    private int startY;
    private long startTime;
    /**
     * True from ACTION_DOWN until the first move past the slop, so the direction is decided once
     * per gesture.
     */
    private boolean onTouchStart;

    {
        // Read once per instance from the application context.
        final ViewConfiguration config = ViewConfiguration.get(App.getApp());
        TOUCHSLOP = config.getScaledTouchSlop();
        TOUCHTIME = ViewConfiguration.getJumpTapTimeout();
    }

    private boolean hasCheckSwipeRefreshLayout=false;
    /**
     * Walks up the parents to the nearest SwipeRefreshLayout and caches the result, null included.
     * The search runs only once, so a view first checked before it sits inside a refresh layout
     * keeps null.
     */
    private SwipeRefreshLayout getSRF(View x) {
        if (hasCheckSwipeRefreshLayout) {
            return mSRF;
        }
        hasCheckSwipeRefreshLayout = true;
        if (mSRF != null) {
            return mSRF;
        }
        ViewParent swipeParent = x.getParent();
        while (true) {
            if (swipeParent instanceof SwipeRefreshLayout) {
                break;
            } else if (swipeParent == null) {
                break;
            } else {
                swipeParent = swipeParent.getParent();
            }
        }
        if (swipeParent instanceof SwipeRefreshLayout) {
            mSRF = (SwipeRefreshLayout) swipeParent;
        }
        return mSRF;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                ELog.i("HorizontalScrollWidgetHelper dispatchTouchEvent down");
                SwipeRefreshLayout srf = getSRF(this);
                if (srf != null) {
                    ELog.i("disable srf");
                    srf.setEnabled(false);
                }
                // The parent is told not to intercept from the start, so moves reach this view
                // until the direction is decided.
                getParent().requestDisallowInterceptTouchEvent(true);
                startX = (int) ev.getX();
                startY = (int) ev.getY();
                startTime = System.currentTimeMillis();
                onTouchStart = true;
                break;
            // Lifting or cancelling the touch always re-enables the refresh layout, so it never
            // stays disabled after a sideways drag.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                ELog.i("HorizontalScrollWidgetHelper dispatchTouchEvent up");
                srf = getSRF(this);
                if (srf != null) {
                    srf.setEnabled(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                long currentTime = System.currentTimeMillis();
                if (currentTime - startTime > TOUCHTIME) {

                } else if (onTouchStart) {
                    int currentX = (int) ev.getX();
                    int currentY = (int) ev.getY();
                    int absX=Math.abs(currentX - startX);
                    int absY=Math.abs(currentY - startY);
                    if(absX>TOUCHSLOP||absY>TOUCHSLOP) {
                        onTouchStart = false;
                        // If both distances pass the slop, vertical wins. Example with a slop of
                        // 8: a move 20 px sideways and 3 px down keeps refresh off and
                        // interception blocked. A move 2 px sideways and 15 px down turns refresh
                        // back on and lets the parent intercept.
                        boolean validSWRIf = absY > TOUCHSLOP;
                        ELog.i("enable srf :  " + validSWRIf);
                        srf = getSRF(this);
                        if (srf != null) {
                            srf.setEnabled(validSWRIf);
                        }
                        getParent().requestDisallowInterceptTouchEvent(absY <= TOUCHSLOP);
                    }
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        ELog.i(ev.getAction() + "");
        // Never intercepts, so touches go through to the RecyclerView.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        ELog.i(event.getAction() + "");
        return super.onTouchEvent(event);
    }
}

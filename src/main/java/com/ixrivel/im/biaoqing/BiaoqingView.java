/*
 * Shows emoticons as swipeable pages of a ViewPager, each page a 7-column by 3-row GridView, bound
 * to a CirclePageIndicator. addImageBiaoqing takes the emoticon set from getSmallBiaoqing and
 * inserts a shared delete item so it ends every page. It then cuts the list into pages of 21 and
 * hands one inflated page view per page to the pager adapter. Each cell's BiaoQing is its view
 * tag, and taps go to the listener from setItemClickListener, which must be set before
 * addImageBiaoqing.
 */
package com.ixrivel.im.biaoqing;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;

import elmevan.util.ImageTools;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import widget.viewpager.CirclePageIndicator;

public class BiaoqingView extends FrameLayout {

    private BiaoqingPagerViewAdapter adapter = new BiaoqingPagerViewAdapter();

    /**
     * Read only when addImageBiaoqing builds each page's GridImageAdapter, so changing it later
     * does not reach pages already built.
     */
    private View.OnClickListener itemClickListener;

    private ViewPager viewPager;
    private CirclePageIndicator pointerIndicator;

    public BiaoqingView(Context context) {
        this(context, null);
    }

    public BiaoqingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BiaoqingView(Context context, AttributeSet attrs,
                        int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaches the layout to this view so the findViewById lookups below can find the pager
        // and indicator.
        inflater.inflate(R.layout.chat_child_biaoqing, this, true);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(adapter);


        pointerIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        pointerIndicator.setStrokeColor(getResources().getColor(
                R.color.grey_lv3));
        pointerIndicator.setFillColor(getResources().getColor(R.color.main));
        pointerIndicator.setViewPager(viewPager);
    }

    public void setItemClickListener(OnClickListener clickListener){
        this.itemClickListener = clickListener;
    }

    /**
     * Rebuilds all pages from scratch and does nothing when context is null; with no emoticons it
     * yields zero pages.
     */
    public void addImageBiaoqing(Context context) {
        if(context!=null) {
            final int lineNum = 7;
            final int onePageNum = lineNum * 3;

            // Cleared first so a repeated call replaces the pages instead of adding to them.
            adapter.data.clear();
            ArrayList<BiaoQing> list = new ArrayList<>();

            ArrayList<BiaoQing> assetslists = getSmallBiaoqing();
            int allBiaoqingSize = assetslists.size();

            // One shared instance fills every delete cell, so all delete cells carry the same
            // object as their tag.
            BiaoQing deleteBiaoqing = new BiaoQing();
            deleteBiaoqing.setSendMsg(BiaoQing.DELETE_STR_TAG);
            Bitmap tempBitmap = NBSBitmapFactoryInstrumentation.decodeResource(context.getResources(),R.drawable.chat_biaoqing_delete);
            tempBitmap = ImageTools.scale(tempBitmap,48,48);
            deleteBiaoqing.setBitmap(tempBitmap);

            // 每页最后一格放删除按钮
            int len = allBiaoqingSize/(onePageNum-1);
            // A full page holds 20 emoticons plus the delete item, so len counts full pages; page
            // i's last slot is index 21i+20. Inserting there pushes later items onto the next
            // page. Example: 45 emoticons give len 2, and inserts at 20 and 41 raise the size to
            // 47.
            for (int i = 0;i<len;i++){
                assetslists.add((i+1)*onePageNum-1,deleteBiaoqing);
                allBiaoqingSize++;
            }

            // A partly filled last page gets the delete item appended: 47 % 21 is 5, so index 47
            // takes it and the size becomes 48. An exact multiple of 20 is already ended by the
            // loop above.
            if(allBiaoqingSize%onePageNum>0){
                assetslists.add(allBiaoqingSize,deleteBiaoqing);
                allBiaoqingSize++;
            }

            // Rounds up: 48 items give 2 + 1 = 3 pages.
            int totalPager = (allBiaoqingSize / onePageNum)
                    + (allBiaoqingSize % onePageNum > 0 ? 1 : 0);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            for (int i = 0; i < totalPager; i++) {
                View view = inflater.inflate(R.layout.chat_biaoqing_item, this,
                        false);
                LinearLayout root = (LinearLayout) view.findViewById(R.id.rooter_view);
                GridView gridview = (GridView) view.findViewById(R.id.gridview);
                gridview.setHorizontalSpacing(getResources().getDimensionPixelSize(R.dimen.padding_small));
                gridview.setVerticalSpacing(getResources().getDimensionPixelSize(R.dimen.padding_super));
                gridview.setNumColumns(lineNum);
                // Takes the listener's current value, which is null if setItemClickListener was
                // not called first.
                GridImageAdapter imageAdapter = new GridImageAdapter(context,itemClickListener);
                gridview.setAdapter(imageAdapter);


                // The last page takes the leftover count, 48 - 42 = 6 in the example, and its root
                // is top-aligned with 80 px of top padding.
                if (i == totalPager - 1) {//最后一页
                    for (int j = 0; j < allBiaoqingSize-(totalPager-1)*onePageNum;j++){
                        BiaoQing biaoqing = new BiaoQing();
                        root.setGravity(Gravity.TOP);
                        root.setPadding(0,80,0,0);
                        biaoqing=assetslists.get(i*onePageNum+j);
                        imageAdapter.data.add(biaoqing);
                    }

                }else{
                    for (int j = 0; j < onePageNum;j++){
                        BiaoQing biaoqing = new BiaoQing();
                        biaoqing=assetslists.get(i*onePageNum+j);
                        imageAdapter.data.add(biaoqing);
                    }
                }

                // Pages are added in order, so page i shows list items 21i through 21i+20.
                adapter.data.add(view);
            }

            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Wraps each entry of App.SMALLBIAOQING as a BiaoQing, using the key as the send string and
     * the value as the bitmap, in the order its entry set yields them.
     */
    private ArrayList<BiaoQing> getSmallBiaoqing(){
        ArrayList<BiaoQing> data = new ArrayList<>();
        Set<Map.Entry<CharSequence,Bitmap>> entries=App.SMALLBIAOQING.getEntries();
        for(Map.Entry<CharSequence,Bitmap> str:entries){
            BiaoQing biaoQing = new BiaoQing();
            biaoQing.setSendMsg(String.valueOf(str.getKey()));
            biaoQing.setBitmap(str.getValue());
            data.add(biaoQing);
        }
        return data;
    }

    public class GridImageAdapter extends BaseAdapter {
        public final ArrayList<BiaoQing> data = new ArrayList<BiaoQing>();
        public int size;
        public Context context;
        private OnClickListener clickListener ;
        public GridImageAdapter(Context context,OnClickListener listener) {
            this.context = context;
            this.clickListener = listener;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BiaoQing temp = data.get(position);
            ImageView item = null;
            // Only new cells get the fixed size and the click listener; a recycled cell already
            // has both, so only its bitmap and tag are reset.
            if (convertView == null) {
                size = parent.getContext().getResources().getDimensionPixelSize(R.dimen.avatar_size_micro);
                item = new ImageView(parent.getContext());
                item.setLayoutParams(new AbsListView.LayoutParams(size,size));
                item.setOnClickListener(clickListener);
            } else {
                item = (ImageView) convertView;
            }
            item.setImageBitmap(temp.getBitmap());
            // The tag lets the click listener get the tapped item from the clicked view; the
            // delete cell's tag has DELETE_STR_TAG as its send string.
            item.setTag(data.get(position));//对应的表情对象
            return item;
        }

    }

}

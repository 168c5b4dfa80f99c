/*
 * Shows a swipeable guide of full-screen images whose resource ids are found by reflection over
 * the app's R.drawable class. Every drawable field whose name starts with "guide_" is collected
 * and sorted by name. The int values then fill guideResIds, which the pager adapter reads for the
 * page count and for each page's image. The last page adds an enter button whose click finishes
 * the activity, and back is ignored. The current page survives recreation, and the guide version
 * is stored on every create.
 */
package com.ixrivel.travel.assist;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrivel.travel.Config;
import com.ixrivel.travel.R;

import elmevan.system.BaseApplication;
import elmevan.system.ELog;
import elmevan.widget.HSZTextView;

import java.lang.reflect.Field;
import java.util.Comparator;
import java.util.TreeSet;

public class GuideActivity extends Activity{

    private final String GUIDE_PATH = "guide_";
    private final String KEY_PAGE = "page";

    private final AdapterImpl adapter =new AdapterImpl();

    private int[] guideResIds;
    private ViewPager pager;

    private int textSizeMedium;
    private int textColorBlack;
    private int paddingLarge;
    private String strInto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Collect all drawables named guide_* from R.drawable, sorted by name
        try{
            // The R class is looked up by the package name. If that lookup fails, the exception is
            // caught below, guideResIds stays null and the pager shows zero pages.
            String drawableResId=getPackageName() + ".R";
            Class<?> drawable = Class.forName( drawableResId);
            Class<?>[] classes = drawable.getClasses();
            String drawableName = drawableResId + ".drawable";
            // This picks the nested drawable class from R's member classes. If none matches, the
            // fields of R itself are scanned instead.
            for (Class<?> i : classes) {
                if (drawableName.equals(i.getCanonicalName())) {
                    drawable = i;
                    break;

                }
            }
            // Sorting is plain string order on field names, so guide_1, guide_10, guide_2 come out
            // in that order. Two fields with equal names would collapse into one.
            TreeSet<Field> resIds = new TreeSet<Field>(new Comparator<Field>() {
                @Override
                public int compare(Field lhs, Field rhs) {
                    return lhs.getName().compareTo(rhs.getName());
                }
            });
            Field[] fields = drawable.getDeclaredFields();
            for (Field i : fields) {
                if (i.getName().startsWith(GUIDE_PATH)) {
                    resIds.add(i);
                }
            }

            // The array is sized only after the sorted set is complete, so page order follows the
            // name order above.
            guideResIds = new int[resIds.size()];
            int index=0;
            for (Field i : resIds) {
                // Resource fields are static, so the object passed to getInt is ignored and the
                // field's value is read directly.
                guideResIds[index++]=i.getInt(i.getDeclaringClass());
            }
        }catch (Exception e){
            ELog.e(e);
            e.printStackTrace();
        }

        pager = new ViewPager(this);
        pager.setAdapter(adapter);
        this.setContentView(pager);


        textSizeMedium=getResources().getDimensionPixelSize(R.dimen.text_medium);
        textColorBlack=getResources().getColor(R.color.text_black);
        paddingLarge=getResources().getDimensionPixelSize(R.dimen.padding_large);
        strInto=getResources().getString(R.string.guide_enter);

        // Restores the page saved in onSaveInstanceState. A Bundle without the key yields page 0.
        if (savedInstanceState != null) {
            int page =savedInstanceState.getInt(KEY_PAGE);
            pager.setCurrentItem(page);
        }
        // The version is recorded as soon as the guide opens, not when the user reaches the last
        // page.
        Config.setGuideVersion(BaseApplication.VERSION);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt(KEY_PAGE, pager.getCurrentItem());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored; the guide is left through the enter button on the last page
    }

    /**
     * Builds pages on demand. The view added to the container is also the key object returned by
     * instantiateItem, which is why isViewFromObject compares by identity.
     */
    private class AdapterImpl extends PagerAdapter implements View.OnClickListener{

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view ;
            // With a single image, page 0 is also the last page and gets the button. With no
            // images, getCount is 0 and this is never called.
            if(position==guideResIds.length-1){
                FrameLayout layout = new FrameLayout(container.getContext());
                view = layout;

                ImageView img= new ImageView(container.getContext());
                img.setScaleType(ImageView.ScaleType.FIT_XY);
                img.setImageResource(guideResIds[position]);
                // -1 is MATCH_PARENT for both sides. The button below uses -2, WRAP_CONTENT, for
                // its height.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1,-1);
                layout.addView(img,params);

                TextView txt=new HSZTextView(container.getContext());
                txt.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSizeMedium);
                txt.setTextColor(textColorBlack);
                txt.setText(strInto);
                txt.setGravity(Gravity.CENTER_HORIZONTAL);
                txt.setPadding(paddingLarge,paddingLarge,paddingLarge,paddingLarge);
                txt.setBackgroundResource(R.drawable.round_rect_white_bg_state);
                // The page position is kept in the tag so that onClick can tell which page's
                // button was pressed.
                txt.setTag(position);
                txt.setOnClickListener(this);
                FrameLayout.LayoutParams lps = new FrameLayout.LayoutParams(-1,-2);
                lps.gravity=Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM;
                // The button sits five large paddings above the bottom edge and five in from each
                // side.
                lps.bottomMargin=paddingLarge*5;
                lps.leftMargin=paddingLarge*5;
                lps.rightMargin=paddingLarge*5;
                layout.addView(txt, lps);
                container.addView(view);
            }else{
                ImageView img= new ImageView(container.getContext());
                img.setScaleType(ImageView.ScaleType.FIT_XY);
                img.setTag(position);
                img.setImageResource(guideResIds[position]);
                view = img;
                container.addView(view);
            }
            return view;
        }

        @Override
        public int getCount() {
            // guideResIds is null when the reflection in onCreate failed.
            return guideResIds== null ? 0 :guideResIds.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object ;
        }

        @Override
        public void onClick(View v) {

            // The tag is an Integer, and comparing it with an int unboxes it, so values are
            // compared, not references.
            Integer index =(Integer)v.getTag();
            if(index==guideResIds.length-1){
                GuideActivity.this.finish();
            }
        }
    }
}

/*
 * Renders one saved custom-travel entry as a list row: its number, its destination and a
 * three-line summary of dates, days and budget. The caller fills the row through update, which
 * stores the entry in a field and as the tag of the detail and delete controls. Tapping detail
 * records the entry's id in MyCustomActivity.LAST_CHOOSE_ID and closes the hosting activity. The
 * delete control gets no listener here; callers reach it through getDeleteView.
 */
package com.ixrivel.travel.account.center;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrivel.tehui.custom.Custom;
import com.ixrivel.tehui.custom.MyCustomActivity;
import com.ixrivel.travel.R;

import java.util.Calendar;
import java.util.Locale;

public class MyTehuiItemView extends RelativeLayout implements OnClickListener
{
    protected TextView txtNumber;
    protected TextView txtDestination;
    protected TextView txtInfo;
    protected Button btnOpenDetail;
    protected ImageView btnDelete;
    
    protected Custom data;
    protected final Calendar calendar;
    
    public MyTehuiItemView(Context context){
        this(context, null);
    }
    
    public MyTehuiItemView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }
    
    /**
     * Inflates the row layout into this view itself, so the findViewById lookups below work only
     * after the inflate.
     */
    public MyTehuiItemView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        
        final LayoutInflater inflate = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        inflate.inflate(R.layout.my_tehui_item, this, true);
        
        calendar = Calendar.getInstance( Locale.CHINA );
        
        txtNumber = (TextView)findViewById( R.id.number );
        txtDestination = (TextView)findViewById( R.id.destination );
        txtInfo = (TextView)findViewById( R.id.info );
        btnOpenDetail = (Button)findViewById( R.id.detail );
        btnOpenDetail.setOnClickListener( this );
        btnDelete = (ImageView)findViewById( R.id.delete );;
    }
    
    /**
     * Callers attach their own delete handling here and can read the entry from the view's tag,
     * which update sets.
     */
    public ImageView getDeleteView(){
    	return btnDelete;
    }
    
    /**
     * Each default is used when the entry lacks that value. The number is shown as given, so the
     * caller decides whether counting starts at 0 or 1.
     */
    public void update(Custom data, int number, String defaultDepart, String defaultDays, String defaultBudget){
        this.data = data;
        btnOpenDetail.setTag( data );
        btnDelete.setTag( data );
        
        String depart = defaultDepart;
        // Dates are shown only when both ends are non-empty and neither is "0". With start "a" and
        // end "0", the row falls back to defaultDepart.
        if( TextUtils.isEmpty( data.travelStartTime ) == false
                && TextUtils.isEmpty( data.travelEndTime ) == false
                && "0".equals( data.travelStartTime ) == false
                && "0".equals( data.travelEndTime ) == false ){
            depart = data.travelStartTime + " 至 " + data.travelEndTime;
        }
        
        String days = defaultDays;
        if( TextUtils.isEmpty( data.travelDaysName ) == false ){
            days = data.travelDaysName;
        }
        
        String budget = defaultBudget;
        if( TextUtils.isEmpty( data.budgetName ) == false ){
            budget = data.budgetName;
        }
        
        txtNumber.setText( String.valueOf( number ) );
        txtDestination.setText( getResources().getString(R.string.destination) + "：" + data.destinationName );
        
        // Builds three label-value lines separated by newlines into one TextView. The last line
        // has no trailing newline.
        StringBuilder buf = new StringBuilder();
        buf.append( getResources().getString(R.string.travel_make_date) ).append( "：" ).append( depart ).append( '\n' );
        buf.append( getResources().getString(R.string.travel_make_days) ).append( "：" ).append( days ).append( '\n' );
        buf.append( getResources().getString(R.string.travel_make_budget) ).append( "：" ).append( budget );
        
        txtInfo.setText( buf );
    }
    
    @Override
    public void onClick(View v) {
    	// Reads the entry back from the button's tag, which update set. The context must be an
    	// Activity, because it is cast and finished even when no entry was tagged.
    	if( v == btnOpenDetail ){
    		Custom data = (Custom)v.getTag();
    		if(data!=null){
    			MyCustomActivity.LAST_CHOOSE_ID=data.id;
    		}
    		((Activity)getContext()).finish();
        } 
    }
    
}

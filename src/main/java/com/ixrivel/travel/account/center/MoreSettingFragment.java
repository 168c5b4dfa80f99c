/*
 * Shows a settings screen with about, feedback and clear-cache entries and a title-bar back
 * button, all handled by one click listener. The layout is inflated once and kept in root, so
 * later onCreateView calls reuse the same buttons and listeners. About and feedback each open
 * FragmentWrapperActivity with the target fragment's class name in the "fragment" extra. Feedback
 * first requires a logged-in user. Clearing the cache deletes a fixed set of cache rows from
 * App.DB and confirms with a toast.
 */
package com.ixrivel.travel.account.center;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrivel.travel.App;
import com.ixrivel.travel.FragmentWrapperActivity;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.assist.AboutFragment;
import com.ixrivel.travel.assist.FeedbackFragment;

import elmevan.system.BaseFragment;
import elmevan.system.db.Cache;
import elmevan.widget.HSZTitleBar;

public class MoreSettingFragment extends BaseFragment implements OnClickListener
{
    private TextView btnAbout;
    private TextView btnFeedback;
    private TextView btnCleanCache;
    private View btnBack;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
    	
        // Reusing root keeps the listeners registered on the first inflation, and the button
        // fields still point at the same views.
        if(root != null){
            return root;
        }else{
	        root = inflater.inflate(R.layout.more_setting, container, false);
	        btnAbout = (TextView)root.findViewById(R.id.about);
	        btnAbout.setOnClickListener(this);
	        btnFeedback = (TextView)root.findViewById(R.id.feedback);
	        btnFeedback.setOnClickListener(this);
	        btnCleanCache = (TextView)root.findViewById(R.id.clean);
	        btnCleanCache.setOnClickListener(this);
	        HSZTitleBar barTitle = (HSZTitleBar)root.findViewById(R.id.title_bar);
	        // The back control is the title bar's left image view, so onClick matches it by
	        // reference.
	        btnBack = barTitle.getLeftImageView();
	        btnBack.setOnClickListener(this);
	        return  root;
        }
        	
    }
    private void cleanCache(){
    	// the first two caches are shared, the rest belong to the current user
    	String[] tableNames=new String[]{"citys","ambitus_options","journey","place","custom","product"};
		// Each id slot pairs with the table name at the same index, so index 2 gets the id for
		// journey under App.SELF.
		String[] ids=new String[tableNames.length];
		ids[0]=Cache.getCacheId(tableNames[0],null);
		ids[1]=Cache.getCacheId(tableNames[1],null);
		for(int i=2;i<ids.length;i++){
			ids[i]=Cache.getCacheId(tableNames[i],App.SELF);
		}
		Cache.deleteByIds(ids,App.DB);
    	showToast(R.string.clean_cache_success,Toast.LENGTH_SHORT);
    }
    @Override
    public void onClick(View v) {
            // Without a host activity there is nothing to finish or start intents from, so the
            // click is ignored.
            if( host == null ){
                    return;
            }
            if( v == btnBack){
            	host.finish();
            } else if( v == btnAbout ){
            	Intent intent=new Intent(host,FragmentWrapperActivity.class);
            	intent.putExtra("fragment", AboutFragment.class.getName() );
            	startActivity(intent);
            } else if( v == btnFeedback ){
            	// When App.SELF is null, feedback opens the login screen and the feedback page is
            	// not shown.
            	if(App.SELF==null){
					
					showToast(R.string.please_login,Toast.LENGTH_SHORT);
					LoginActivity.start(host);
					return;
					
				}
            	Intent intent=new Intent(host,FragmentWrapperActivity.class);
                intent.putExtra( "fragment", FeedbackFragment.class.getName() );
                startActivity(intent);
            } else if(v == btnCleanCache){
            	cleanCache();
            }
    }
}

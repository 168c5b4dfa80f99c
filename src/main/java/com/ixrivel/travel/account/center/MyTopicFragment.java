/*
 * Lists the logged-in user's topics in a paged list whose footer loads further pages. obtainData
 * checks the host, the network and the login, then requests one page. Its callback parses the JSON
 * into BaseQingyoujiItem objects and passes the result to handleMessage as handler messages: 1
 * carries a ListDataWrapper, 0 an error text and -1 an invalid token. handleMessage updates the
 * adapter's page, nextPage and total, replaces or appends items, and reports the total to the
 * hosting MyPostAndTopicActivity. The adapter writes its items into the instance state, so a
 * restored view does not refetch them.
 */
package com.ixrivel.travel.account.center;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Request;
import com.ixrivel.data.ListDataWrapper;
import com.ixrivel.shine.post.SimplePost;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.shine.topic.BaseQingyoujiItem;
import com.ixrivel.travel.shine.topic.BaseQingyoujiItemView;
import com.ixrivel.travel.shine.topic.TopicPicture;

import elmevan.http.RequestParams;
import elmevan.system.BaseFragment;
import elmevan.system.ELog;
import elmevan.util.Tools;
import elmevan.widget.list.HSZAbstractListViewAdapter;
import elmevan.widget.list.HSZFooterView;
import elmevan.widget.list.HSZSimpleListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTopicFragment extends BaseFragment
{   
    protected TextView txtTitle;
    protected TextView btnAction;
    protected View btnBack;
    
    protected HSZSimpleListView<SimplePost> lst;
    protected HSZFooterView viewFooter;
    /**
     * Created with the fragment and shared by the footer, the list and handleMessage. Its page,
     * nextPage and total fields drive paging.
     */
    protected final AdapterImpl adapter = new AdapterImpl();
    
    @SuppressWarnings("deprecation")
	@Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState){
        
        // The view tree is built once and cached in root. A later call skips straight to restoring
        // state and refreshing the footer.
        if( root == null ){
            root = new FrameLayout( host );
            initLoading();
            
            viewFooter = new HSZFooterView( host );
            viewFooter.setAdapter( adapter );
            
            lst = new HSZSimpleListView<SimplePost>( host );
            lst.setDivider( new ColorDrawable( Color.TRANSPARENT ) );
            lst.setDividerHeight( 1 );
            lst.setSelector( new ColorDrawable( Color.TRANSPARENT ) );
            lst.setHeaderDividersEnabled( true );
            // With header dividers enabled, this empty header puts a divider before the first
            // item. The footer gets none.
            lst.addHeaderView( new View( host ) );
            lst.setFooterDividersEnabled( false );
            lst.addFooterView( viewFooter );
            lst.setAdapter( (ListAdapter)adapter );
            FrameLayout.LayoutParams param = new FrameLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT );
            ((FrameLayout)root).addView( lst, param );
            
            // Only a fresh start with no items fetches page 1. When a saved state exists, the
            // items come from the bundle instead.
            if( savedInstanceState == null ){
                if( adapter.isEmpty() ){
                    obtainData(1);
                }
            }
            
        }
        
        if( savedInstanceState != null ){
            restoreInstanceState( savedInstanceState );
        }
        // Runs on every call, including when root is reused, so the footer matches the adapter's
        // current state.
        viewFooter.update();
        return root;
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState){
        adapter.saveInstanceState( outState );
    }
    
    public void saveInstanceState(Bundle outState){
        adapter.saveInstanceState( outState );
    }
    
    /**
     * Refills the adapter from the bundle, redraws the list and sends the restored total to the
     * parent activity.
     */
    public void restoreInstanceState(Bundle savedInstanceState){
        adapter.restoreInstanceState( savedInstanceState );
        adapter.notifyDataSetChanged();
        updateParentActivityTotal();
    }
    
    protected void obtainData(final int page){

        if( host == null ){
            return;
        }
        
        // Offline, the adapter is marked loaded and the footer returns to state 0 before the error
        // toast. This clears the loading state 2 that onFooterLoad sets.
        if( App.PHONE.isNetworkAvailable() == false ){
            adapter.loaded();
            if( viewFooter != null ){
                viewFooter.setState( 0 );
            }
            showToast( R.string.err_network, Toast.LENGTH_SHORT );
            return;
        }
        
        // Without a logged-in user the login screen opens and no request is sent. The adapter and
        // footer are left unchanged.
        if( App.SELF == null ){
            showToast( R.string.please_login, Toast.LENGTH_SHORT );
            host.startActivity( new Intent( host, LoginActivity.class) );
            return;
        }
        
        final RequestParams params = HTTP.obtainUserTopic( App.SELF.getToken(), page );
        if( params == null ){
            return;
        }
        
        // Only the first page shows the loading view, keyed by the request's tag. Later pages rely
        // on the footer's loading state.
        final Request request = params.toRequestBuilder().build();
        if( page == 1 ){
            showLoading( request.tag().toString() );
        }
        
        App.http.newCall(request).enqueue( new JsonHttpResponse(){
            
            @Override
            protected void onComplete(Object dataObject) {
                ELog.i( dataObject.toString() );
                
                try{
                    JSONObject json = (JSONObject)dataObject;
                    int nextPage = Tools.getInt(json, "nextPage");
                    int total = Tools.getInt(json, "totalCount");
                    JSONArray array = json.optJSONArray( "list" );
                    // A missing list counts as zero items, which gives an empty page rather than
                    // an error.
                    int len = array == null ? 0 : array.length();
                    List<BaseQingyoujiItem> data = new ArrayList<BaseQingyoujiItem>( len );
                    for( int i = 0; i < len; ++i ){
                        data.add( new BaseQingyoujiItem( array.getJSONObject(i) ) {
                            
                            @Override
                            protected void parse(JSONObject json) throws JSONException {
                                id = Tools.getInt(json, "id");
                                name = json.optString( "title" );
                                description = json.optString( "info" );
                                type = "topic";
                                isTop = Tools.getBoolean(json, "isTop");
                                isOfficial = Tools.getBoolean(json, "isofficial");
                                isQuality = Tools.getBoolean(json, "isbest");
                                picturesTotal = Tools.getInt(json, "picCount");
                                favoursTotal = Tools.getInt(json, "chanCount");
                                viewsTotal = Tools.getInt(json, "views");
                                JSONArray array = json.optJSONArray( "picList" );
                                int len = array == null ? 0 : array.length();
                                for( int i = 0; i < len; ++i ){
                                    JSONObject jsonPic = array.getJSONObject(i);
                                    pictures.add( new TopicPicture( jsonPic.getString("path"), Tools.getInt(jsonPic, "id"), jsonPic.optString("location"), null ) );
                                }
                            }
                        } );
                    }
                    // isClear is true only for page 1, so handleMessage replaces the list on page
                    // 1 and appends later pages.
                    ListDataWrapper<BaseQingyoujiItem> wrapper = new ListDataWrapper<BaseQingyoujiItem>( 
                            BaseQingyoujiItem.class.getName(), 
                            page, 
                            nextPage, 
                            total, 
                            page == 1 ? true : false, 
                            data );
                    handler.sendMessage( handler.obtainMessage( 1, wrapper ) );
                } catch( JSONException e ){
                    e.printStackTrace( );
                    handler.sendMessage( handler.obtainMessage( 0, 
                            getResources().getString(R.string.err_obtain_data) ) );
                }
            }
            
            @Override
            protected void onError(int errorCode, String errorMessage,
                    Exception exception) {
                ELog.e( "Error:" + errorCode + " Msg:" + errorMessage + " Exception:" + (exception == null ? null : exception.getMessage()) );
                // 10: token invalid; -99998: error that should not be shown
                if( errorCode == 10 ){
                    handler.sendEmptyMessage( -1 );
                } else if( errorCode != -99998 ){
                    handler.sendMessage( handler.obtainMessage( 0, errorMessage ) );
                }
            }
            
        } );

    }
    
    @Override
    public boolean handleMessage(Message msg) {

        // A reply can arrive after the fragment or its activity is gone. The message is then
        // consumed without touching any views.
        if( isDetached() || host == null || host.isDestroy() ){
            return true;
        }
        
        // Every reply ends the page-1 loading view, whether it carries data or an error.
        dismissLoading();
        if( msg.what == 0 ){
            showToast( msg.obj.toString(), Toast.LENGTH_SHORT );
            adapter.loaded();
            if( viewFooter != null ){
                viewFooter.setState( 0 );
            }
        } else if( msg.what == 1 ){
            @SuppressWarnings("unchecked")
            ListDataWrapper<BaseQingyoujiItem> wrapper = (ListDataWrapper<BaseQingyoujiItem>)msg.obj;
            // Locks the adapter, the same monitor its synchronized getView uses, so rows are not
            // built while the item list is being changed.
            synchronized ( adapter ) {
                adapter.page = wrapper.page;
                adapter.nextPage = wrapper.nextPage;
                adapter.total = wrapper.total;
                if( wrapper.isClear ){
                    adapter.clear();
                }
                adapter.addAll( wrapper.data );
                adapter.notifyDataSetChanged();
                adapter.loaded();
                if( viewFooter != null ){
                    // The empty view is created on the first empty result and kept on the footer
                    // for any later empty result.
                    if( adapter.isEmpty() ){
                        if( viewFooter.getEmptyView() == null ){
                            TextView txtEmpty = HSZAbstractListViewAdapter.createDefaultEmptyView(host, R.string.empty_qingyouji);
                            txtEmpty.setCompoundDrawablesWithIntrinsicBounds( 0, R.drawable.result_default, 0, 0 );
                            viewFooter.setEmptyView( txtEmpty );
                        }
                    }
                    viewFooter.setState( 0 );
                }
                updateParentActivityTotal();
            }
        } else if( msg.what == -1 ){
            // Error 10 goes to LoginActivity.handleTokenInvalid, and this screen then closes.
            LoginActivity.handleTokenInvalid();
            if( host != null ){
                host.finish();
            }
        }
        
        return true;
    }
    
    private void updateParentActivityTotal(){
    	// The host must be a MyPostAndTopicActivity. Any other host activity makes this cast throw
    	// ClassCastException.
    	MyPostAndTopicActivity activity = host == null ? null : (MyPostAndTopicActivity)host;
    	if(activity!=null){
    		activity.updateTotal(getClass().getName(), adapter.total);
    	}
    }
    
    /**
     * Returns the total count from the last response or the restored state.
     */
    int getTotal(){
    	return adapter.total;
    }
    
    private class AdapterImpl extends HSZAbstractListViewAdapter<BaseQingyoujiItem>
    {

        @Override
        public synchronized View getView(final int position, View convertView,
                ViewGroup parent) {
        	BaseQingyoujiItemView itemView;
        	// Reuses the row view when the list supplies one. This adapter creates only
        	// BaseQingyoujiItemView rows, so the cast holds.
        	if(convertView==null){
        		itemView=new BaseQingyoujiItemView(host);
        	}else{
        		itemView=(BaseQingyoujiItemView)convertView;
        	}
            BaseQingyoujiItem itemData=get(position);
            itemView.update(position, itemData);
            return itemView;
        }
        
        @Override
        public void onFooterLoad(){
            // A nextPage of -1 ends paging, with no request and no footer loading state.
            // Otherwise, after page 1 the adapter's page is 1, so this requests page 1 + 1 = 2.
            if( nextPage == -1 ){
                return;
            }
            super.onFooterLoad();
            viewFooter.setState( 2 );
            obtainData( page + 1 );
        }
        
        @Override
        public void saveInstanceState(Bundle outState, Object... objects) {
            super.saveInstanceState(outState, objects);
            outState.putParcelableArrayList( getSavedDataSourceKey(), dataSource );
        }
        
        @Override
        public void restoreInstanceState(Bundle inputState, Object... objects) {
            super.restoreInstanceState(inputState, objects);
            ArrayList<BaseQingyoujiItem> dataSource = inputState.getParcelableArrayList( getSavedDataSourceKey() );
            this.dataSource.addAll(dataSource);
        }
        
    }
    
}

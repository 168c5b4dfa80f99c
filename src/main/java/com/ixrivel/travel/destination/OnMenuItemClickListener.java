/*
 * Routes a tap on a destination menu entry to the screen for that entry. The target is chosen by
 * the entry's icon resource id. The host DestinationActivity supplies the country id, city id and
 * data that the targets need. After the chosen screen starts, the host submits statistics for the
 * entry's type, except in the login branch. Entries shown as web pages pass their url through
 * processUrl first.
 */
package com.ixrivel.travel.destination;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.ixrivel.travel.App;
import com.ixrivel.travel.FragmentWrapperActivity;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.account.center.TravelListActivity;
import com.ixrivel.travel.destination.model.Country;
import com.ixrivel.travel.destination.model.MenuItem;
import com.ixrivel.travel.destination.topics.TopicsActivity;
import com.ixrivel.travel.poi.InterestActivity;
import com.ixrivel.travel.poi.PoiTagListActivity;
import com.ixrivel.travel.summary.ExchangeRateFragment;
import com.ixrivel.travel.summary.ImpressWebActivity;
import com.ixrivel.travel.summary.SummaryWebActivity;
import com.ixrivel.travel.summary.TranslationFragment;

import elmevan.system.BaseActivity;

public class OnMenuItemClickListener implements View.OnClickListener {

	/**
	 * The host starts every screen and also supplies countryId, cityId and data to the branches
	 * below.
	 */
	private final DestinationActivity host;
	
	public OnMenuItemClickListener(DestinationActivity host) {
		this.host = host;
	}

	@Override
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
		// The view's tag must hold the MenuItem. A view without a tag does nothing and submits no
		// statistics.
		MenuItem itemData = (MenuItem)v.getTag();
		if (null != itemData) {
			// Intents are built with the application context but started through host, an
			// activity, so no new-task flag is needed.
			Context context = host.getApplicationContext();
			// The icon resource id decides the kind of entry. Any icon not listed here falls to
			// the default branch, which opens a summary web page.
			switch (itemData.iconResId) {
			case R.drawable.icon_color_activity:
			case R.drawable.icon_color_dining:
			case R.drawable.icon_color_hot:
			case R.drawable.icon_color_poi:
			case R.drawable.icon_color_shopping:
				// When the host shows a Country, the city id comes from that Country object
				// instead of host.cityId.
				if (host.data instanceof Country) {
					Country country = (Country)host.data;
					InterestActivity.start(host, country.cityId, itemData.id);
				}
				else {
					InterestActivity.start(host, host.cityId, itemData.id);
				}
				break;
			case R.drawable.icon_color_more:
				// This entry opens the interest list with no item id, so no category is
				// preselected.
				InterestActivity.start(host, host.cityId);
				break;
			case R.drawable.icon_color_city:
				CitiesActivity.start(host, host.countryId, host.data.coverUrl);
				break;
			case R.drawable.icon_color_list:
				// A null App.SELF means there is no signed-in user. The user then gets a short
				// toast and is sent to LoginActivity instead of the travel list.
				if (  null == App.SELF ) {
					BaseActivity.showToast(host, R.string.please_login, Toast.LENGTH_SHORT);
					Intent app_this = new Intent( context, LoginActivity.class ) ;
					host.startActivity( app_this) ;
					// not logged in: no statistics are submitted
					return;
				}
				else {
					Intent intent = new Intent( context , TravelListActivity.class);
					intent.putExtra( "id" , itemData.id) ;
					host.startActivity(intent);
				}
				break;
			case R.drawable.icon_color_impress:{
					Intent intent = new Intent(context, ImpressWebActivity.class);
					intent.putExtra("id", itemData.id);
					intent.putExtra("url", processUrl(itemData.url));
					intent.putExtra("title", itemData.text);
					host.startActivity(intent);
				}
				break;
			case R.drawable.icon_color_park:
				PoiTagListActivity.start(host, itemData.text, host.countryId, host.cityId, itemData.id);
				break;
			case R.drawable.icon_color_coffee:
				TopicsActivity.start(host, host.countryId, host.cityId, itemData.text);
				break;
			// The exchange-rate and translation screens are fragments inside
			// FragmentWrapperActivity. That activity receives the fragment class name and an
			// argument bundle.
			case R.drawable.icon_color_exchange_rate:{
					Bundle bundle = new Bundle();
					bundle.putInt("id", host.countryId);
					Intent intent = new Intent(context, FragmentWrapperActivity.class);
					intent.putExtra("fragment", ExchangeRateFragment.class.getName());
					intent.putExtra("bundle", bundle);
					host.startActivity(intent);
				}
				break;
			case R.drawable.icon_color_translate:{
					Bundle bundle = new Bundle();
					// Here "id" carries the icon resource id, not the menu item id, and param1
					// carries the host data's language.
					bundle.putInt("id", itemData.iconResId);
					bundle.putString("param1", host.data.language);
					Intent intent = new Intent(context, FragmentWrapperActivity.class);
					intent.putExtra("fragment", TranslationFragment.class.getName());
					intent.putExtra("bundle", bundle);
					host.startActivity(intent);
				}
				break;
			default:{
					Intent intent = new Intent(context, SummaryWebActivity.class);
					intent.putExtra("id", itemData.id);
					intent.putExtra("url", processUrl(itemData.url));
					intent.putExtra("title", itemData.text);
					host.startActivity(intent);
				}
				break;
			}
			// Reached after every branch except the login redirect, which returns early.
			host.submitStatistics(itemData.type);
		}
	}
	
	// local paths become file URLs, remote ones get the channel parameter appended once
	private String processUrl(String url) {
		if ('/' == url.charAt(0)) {
			url = "file://" + url;
		}
		else if (-1 == url.indexOf("fromChannel=youpu2014Android")) {
			// For example, "a.html?id=3" becomes "a.html?id=3&fromChannel=ixrivel2014Android". The
			// earlier check keeps the parameter from being added twice.
			url = new StringBuilder(url).append("&fromChannel=ixrivel2014Android").toString();
		}
		return url;
	}
}

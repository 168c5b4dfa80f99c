/*
 * Row view for one currency, showing its name and cnName with a selected marker that is visible
 * only when _selected is set. Every constructor inflates the layout and finds the three text
 * views, so setData can be called right after construction.
 */
package com.ixrivel.travel.summary.exchangerate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrivel.travel.R;

import elmevan.util.ViewTools;

public class ExchangeRateListItemView extends RelativeLayout {

  private TextView txtCurrencyCnname;
  private TextView txtCurrencyName;
  private TextView txtSelected;

  public ExchangeRateListItemView(Context context) {
    super(context);
    initViews(context);
  }

  public ExchangeRateListItemView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews(context);
  }

  public ExchangeRateListItemView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initViews(context);
  }

  private void initViews(Context context) {
    // Inflating with this as parent attaches the layout's children to this view, so the lookups
    // below find them.
    View.inflate(context, R.layout.exchange_rate_currency_list_item, this);

    txtCurrencyCnname = (TextView) findViewById(R.id.txt_currency_cnname);
    txtCurrencyName = (TextView) findViewById(R.id.txt_currency_name);
    txtSelected = (TextView) findViewById(R.id.txt_selected);
  }

  public void setData(CurrencyBean data) {

    txtCurrencyName.setText(data.name);
    txtCurrencyCnname.setText(data.cnName);

    // GONE, not INVISIBLE, so an unselected row gives up the marker's space.
    ViewTools.setViewVisibility(txtSelected, data._selected ? View.VISIBLE : View.GONE);
  }

}

package com.ixrivel.travel.summary.exchangerate;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Gson 反序列化 List<CurrencyGroupBean> 所用的类型
 */
class ExchangeRateCurrencyListActivity$4 extends TypeToken<List<CurrencyGroupBean>> {
	final ExchangeRateCurrencyListActivity activity;

	/**
	 * Subclassing TypeToken keeps the List element type available at runtime, which List.class
	 * alone cannot carry.
	 */
	ExchangeRateCurrencyListActivity$4(ExchangeRateCurrencyListActivity activity) {
		super();
		this.activity = activity;
	}
}

package com.ixrivel.travel.summary.exchangerate;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Gson 反序列化 List<String> 所用的类型
 */
class ExchangeRateCurrencyListActivity$5 extends TypeToken<List<String>> {
	final ExchangeRateCurrencyListActivity activity;

	/**
	 * Subclassing TypeToken keeps the element type String available at runtime for Gson.
	 */
	ExchangeRateCurrencyListActivity$5(ExchangeRateCurrencyListActivity activity) {
		super();
		this.activity = activity;
	}
}

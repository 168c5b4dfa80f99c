/*
 * Gson target for the rate response: grouped currencies plus popular currencies.
 */
package com.ixrivel.travel.summary.exchangerate;

import java.util.List;

public class CurrencyApiResultBean {

  List<CurrencyGroupBean> list;
  List<CurrencyBean> hotList;

}

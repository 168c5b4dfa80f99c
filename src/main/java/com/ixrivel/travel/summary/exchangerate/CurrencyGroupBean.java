/*
 * Currencies grouped under one letter, filled by Gson from the response.
 */
package com.ixrivel.travel.summary.exchangerate;

import java.util.List;

public class CurrencyGroupBean {
  String letter;// 货币名称的首字母
  List<CurrencyBean> currency;

  public CurrencyGroupBean() {
    super();
  }




}

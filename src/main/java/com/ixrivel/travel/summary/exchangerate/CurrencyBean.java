package com.ixrivel.travel.summary.exchangerate;

public class CurrencyBean {
  String id;
  String name;
  /**
   * The rate stays as text. The controller drops entries whose rate is empty or exactly "0".
   */
  String rate;
  String cnName;
  String flag;// 国家对应的国旗资源 id
  boolean _selected;// 是否处于选中状态 用 _ 表示无意义的字段
}

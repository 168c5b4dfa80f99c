/*
 * Fetches all exchange rates for the activity and reports the outcome through its handler: message
 * 1 carries the filtered CurrencyApiResultBean, message 0 an error text. With no network or no
 * request params it shows a toast and closes the activity before any request. The JSON response is
 * parsed with Gson, entries without a usable rate are removed, and the result is accepted only if
 * at least four popular currencies and one non-empty group remain.
 */
package com.ixrivel.travel.summary.exchangerate;

import android.os.Message;
import android.widget.Toast;

import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.okhttp2.NBSOkHttp2Instrumentation;
import com.squareup.okhttp.Request;
import com.ta.utdid2.android.utils.StringUtils;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;

import elmevan.http.RequestParams;
import elmevan.system.ELog;

import java.util.Iterator;
import java.util.List;

public class ExchangeRateController {

  private final ExchangeRateNewActivity host;

  public ExchangeRateController(ExchangeRateNewActivity host) {
    super();
    this.host = host;
  }

  public void obtainData() {
    if (!App.PHONE.isNetworkAvailable()) {
      host.showToast(R.string.err_network, Toast.LENGTH_SHORT);
      host.finish();
      return;
    }

    RequestParams params = HTTP.obtainAllExchangerate();
    if (params == null) {
      host.showToast(R.string.err_exception, Toast.LENGTH_SHORT);
      host.finish();
      return;
    }

    Request req = NBSOkHttp2Instrumentation.build(params.toRequestBuilder());
    host.showLoading(req.tag().toString());
    NBSOkHttp2Instrumentation.newCall(App.http, req).enqueue(new JsonHttpResponse() {
      @Override
      protected void onComplete(Object data) {
        String json = data.toString();

        // 解析数据, 转换实体
        ELog.i(json);

        try {
          CurrencyApiResultBean apiResultBean =
              NBSGsonInstrumentation.fromJson(new Gson(), json, CurrencyApiResultBean.class);
          // A null list or hotList throws here and is reported through the catch as message 0. A
          // result that fails the check is reported as message 0 as well.
          if (checkAndClearResult(apiResultBean)) {

            // 发送消息 处理UI元素
            Message msg;
            {
              msg = host.mHandler.obtainMessage(1);
              msg.obj = apiResultBean;
              msg.sendToTarget();
            }
          } else if (!host.isFinishing()) {
            host.mHandler.sendMessage(host.mHandler.obtainMessage(
                0,
                host.getString(R.string.err_obtain_data)));
          }
        } catch (Exception e) {
          ELog.e(e);
          e.printStackTrace();
          //JSON不合法
          if (!host.isFinishing()) {
            host.mHandler.sendMessage(host.mHandler.obtainMessage(
                0,
                host.getString(R.string.err_obtain_data)));
          }
        }
      }

      @Override
      protected void onError(int errorCode, String errorMsg, Exception exception) {

        ELog.e("Error:" + errorCode + " Msg:" + errorMsg + " Exception:"
            + (exception == null ? null : exception.getMessage()));

        // This error code ends the callback without sending any message.
        if (errorCode == -99998) {
          return;
        }

        // Other errors pass errorMsg as message 0, even while the activity is finishing.
        host.mHandler.sendMessage(host.mHandler.obtainMessage(
            0, errorMsg));
      }
    });

  }


  /**
   * Changes the bean in place. Popular entries are cleaned first; groups are cleaned and empty
   * groups dropped only if four or more remain, and the result is true if any group is left.
   * Example: five popular entries with two "0" rates leave three, so false is returned and the
   * groups are never touched.
   */
  private boolean checkAndClearResult(CurrencyApiResultBean apiResultBean) {
    boolean result = false;

    checkList(apiResultBean.hotList);

    if (apiResultBean.hotList.size() >= 4) {
      final Iterator<CurrencyGroupBean> iterator = apiResultBean.list.iterator();
      while (iterator.hasNext()) {
        final CurrencyGroupBean item = iterator.next();
        checkList(item.currency);
        if (item.currency.size() == 0) {
          iterator.remove();
        }
      }
      // 最后还要剩下几个选项
      if (apiResultBean.list.size() != 0) {
        result = true;
      }
    }

    return result;
  }

  /**
   * Removes items whose rate StringUtils.isEmpty reports as empty or equals the string "0"; text
   * such as "0.00" is kept.
   */
  private void checkList(List<CurrencyBean> list) {
    final Iterator<CurrencyBean> iteratorHot = list.iterator();
    while (iteratorHot.hasNext()) {
      CurrencyBean item;
      item = iteratorHot.next();
      if (StringUtils.isEmpty(item.rate) || "0".equals(item.rate)) {
        iteratorHot.remove();
      }
    }
  }

}

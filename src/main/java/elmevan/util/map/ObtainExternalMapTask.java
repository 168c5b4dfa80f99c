/*
 * Fetches the list of external map apps from the server on a background timer and publishes it
 * into the shared App.EXTERNAL_MAPS list. start schedules the task at once and then every 30
 * seconds. Each run that finds the network available requests the list. A successful parse
 * replaces the shared list under its lock and cancels the timer. A JSON parse failure also cancels
 * the timer, while an HTTP failure, another exception or a nonzero code leaves it retrying.
 */
package elmevan.util.map;

import android.content.Context;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.okhttp2.NBSOkHttp2Instrumentation;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Response;
import com.ixrivel.travel.App;
import com.ixrivel.travel.http.HTTP;

import elmevan.http.RequestParams;
import elmevan.system.ELog;
import elmevan.util.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObtainExternalMapTask {

    private Context context;
    /**
     * Timer(true) runs on a daemon thread, so it does not keep the process alive.
     */
    private Timer timer = new Timer(true);
    /**
     * Counts attempts that did not end in success, and is used only in the log output.
     */
    private int count;


    public ObtainExternalMapTask(Context context) {
        this.context = context;
    }

    /**
     * Call this once. The same TimerTask cannot be scheduled twice, and a cancelled timer accepts
     * no new tasks.
     */
    public void start() {
        //每30秒尝试获取一次，成功后停止
        timer.scheduleAtFixedRate(task, 0, 30 * 1000);
    }

    private TimerTask task = new TimerTask() {

        @Override
        public void run() {

            if (App.PHONE.isNetworkAvailable()) {
                try {
                    RequestParams params = HTTP.obtainExternalMapInfo();
                    if(params == null){
                        return;
                    }
                    OkHttpClient http = App.http;
                    Response resp = NBSOkHttp2Instrumentation.newCall(http,
                            NBSOkHttp2Instrumentation.build(params.toRequestBuilder()))
                            .execute();
                    if (resp.isSuccessful()) {
                        String jsonString = resp.body().string();
                        ELog.w("Count:" + count + " Data:" + jsonString);

                        JSONObject root = NBSJSONObjectInstrumentation.init(jsonString);
                        // A nonzero code skips the update and falls through to ++count, so the
                        // next run tries again.
                        if (Tools.getInt(root, "code") == 0) {

                            JSONArray data = root.optJSONArray("data");
                            int size = data == null ? 0 : data.length();
                            List<ExternalMap> dataSource = new ArrayList<ExternalMap>(size);

                            for (int i = 0; i < size; i++) {
                                JSONObject jsonItem = data.getJSONObject(i);

                                String name = jsonItem.optString("name");
                                String packageName = jsonItem.optString("package");
                                String url = jsonItem.optString("url");

                                ExternalMap itemData = new ExternalMap(name, packageName, url);
                                dataSource.add(itemData);
                            }

                            // Clears and refills under the list's lock, so readers that
                            // synchronize on it never see it half-filled.
                            synchronized (App.EXTERNAL_MAPS) {
                                App.EXTERNAL_MAPS.clear();
                                App.EXTERNAL_MAPS.addAll(dataSource);
                            }
                            //获取成功，停止定时任务
                            timer.cancel();
                            return;
                        }
                    } else {
                        // The body of a failed response is closed to release the connection. The
                        // run still counts and retries.
                        resp.body().close();
                    }
                } catch (JSONException e) {
                    ELog.e(e);
                    e.printStackTrace();
                    //返回格式错误，放弃获取
                    timer.cancel();
                } catch (Exception e) {
                    ELog.e(e);
                    e.printStackTrace();
                }
                //计数
                ++count;
            }
        }
    };
}

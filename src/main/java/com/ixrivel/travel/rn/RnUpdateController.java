/*
 * Installs and updates a local bundle of React Native files under the app cache. initRn copies the
 * zip packaged in the app assets into a temp area, unzips it and copies the result into the rn
 * directory when the assets' version is newer. checkUpdate asks the server for version info, and
 * callback starts a background RnDownLoadTask that downloads, verifies, unzips and copies a newer
 * bundle. Both paths share the temp zip, the temp directory and copyRnFile. The installed version
 * is whatever the copied version.txt says.
 */
package com.ixrivel.travel.rn;

import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.ixrivel.travel.App;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.util.BaseHttpUtil;

import elmevan.http.RequestParams;
import elmevan.system.ELog;
import elmevan.util.FileTools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class RnUpdateController extends BaseHttpUtil<RnUpdateBean> {

    /**
     * Toasts are switched off, so any message the base class shows is suppressed for these
     * background checks.
     */
    public RnUpdateController(Object host) {
        super(host);
        showToast = false;
    }

    /**
     * Must run before checkUpdate is useful. Until a version.txt exists in the rn directory the
     * current version reads as 0, so any assets version above 0 triggers extraction.
     */
    public void initRn(){
        File path = new File(getRnDir());
        if(!path.exists()){
            if(!path.mkdirs()){
                return;
            }
        }
        int curRnVersion = getCurrentRnVersion();
        int assetsRnVersion = getAssetsRnVersion();
        log("curRnVersion : "+curRnVersion+", assetsRnVersion : "+assetsRnVersion);
        // Equal versions skip extraction, so a bundle that was already installed, whether from
        // assets or a download, is not overwritten by an older packaged one.
        if(curRnVersion >= assetsRnVersion){
            return;
        }
        File tmpPath = new File(getTmpDir());
        if(!tmpPath.exists()){
            tmpPath.mkdirs();
        }
        InputStream input = null;
        OutputStream output = null;
        try {
            input = App.getApp().getAssets().open("rn/android.zip");
            output = new FileOutputStream(new File(getTmpFile()));
            FileTools.copyStream(input, output, true);
            // copyRnFile runs only when unzip reports success; otherwise the rn directory is left
            // as it was.
            if(unzip()){
                copyRnFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void checkUpdate() {
        // The map is empty because buildRequest ignores its argument and takes the request
        // entirely from HTTP.checkRnUpdate.
        super.obtainData(new HashMap<String, Object>());
    }

    @Override
    protected void callback(RnUpdateBean result, Exception e) {
        log("result : "+result+", e: "+e);
        if(e ==null && result != null){
            int cur = getCurrentRnVersion();
            // The comparison uses only the hundreds part of each version code. A server version of
            // 305 against a local 299 gives 3 > 2 and starts a download, while 310 against 305
            // gives 3 = 3 and does nothing. The server's minAppVersionAndroid must also be at most
            // this app's VERSION_CODE.
            if(result.versionCode / 100 > cur / 100 && result.minAppVersionAndroid <= App.VERSION_CODE){
                new RnDownLoadTask(result).start();
            }
        }
    }

    @Override
    protected RnUpdateBean parse(String json) throws Exception {
        Gson gson = new Gson();
        return gson.fromJson(json, RnUpdateBean.class);
    }

    @Override
    protected RequestParams buildRequest(Map params) {
        return HTTP.checkRnUpdate();
    }

    private int getAssetsRnVersion(){
        try {
            // Only the first line of the assets file is read, so the JSON must fit on one line.
            InputStream input = App.getApp().getAssets().open("rn/version.txt");
            BufferedReader br = new BufferedReader(new InputStreamReader(input));
            String json = br.readLine();
            input.close();

            Gson gson = new Gson();
            RnUpdateBean bean = gson.fromJson(json, RnUpdateBean.class);
            return bean.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Any failure, such as a missing file or JSON that parses to null, is caught and returns 0,
     * which makes any positive version look newer.
     */
    private int getCurrentRnVersion(){
        try {
            String filePath = getRnDir()+"version.txt";
            String json = FileTools.readString(filePath);

            Gson gson = new Gson();
            RnUpdateBean bean = gson.fromJson(json, RnUpdateBean.class);
            return bean.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;

    }

    public static String getRnDir(){
        return App.getApp().getCacheDir() + "/rn/";
    }

    private static void copyRnFile(){
        log("copyRnFile");
        File src = new File(getTmpDir());
        File des = new File(getRnDir());
        // version.txt is then copied on its own and removed from the temp directory, so the file
        // that getCurrentRnVersion reads is written only after the rest of the directory copy.
        FileTools.copyDir(src, des, "version.txt");

        File tmpVersion = new File(getTmpDir()+"version.txt");
        String rst = FileTools.readString(getTmpDir()+"version.txt");
        ELog.i("before copy version.txt : "+rst);
        File verFile = new File(des.getAbsolutePath()+"/version.txt");
        FileTools.copyFile(tmpVersion, verFile);
        tmpVersion.delete();
    }

    private static boolean unzip() throws IOException {
        log("unzip");
        return FileTools.unzip(getTmpFile(), getTmpDir(), true);
    }

    private static void createFileListForTest(String dirPath){
        try {
            File rnDir = new File(dirPath);
            StringBuffer sb = new StringBuffer();
            FileTools.tree(rnDir, sb);
            System.out.println(sb.toString());
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private static String getTmpFile(){
        return App.getApp().getCacheDir() + "/tmp/rn.zip";
    }

    public static String getTmpDir(){
        return App.getApp().getCacheDir() + "/tmp/rn/";
    }

    /**
     * Runs on its own thread, so the download and file work stay off the caller's thread. Each
     * step returns early on failure and leaves the installed bundle untouched.
     */
    private static class RnDownLoadTask extends Thread {
        private final RnUpdateBean bean;
        public RnDownLoadTask(RnUpdateBean bean){
            this.bean = bean;
        }
        @Override
        public void run() {
            try {
                if(bean == null){
                    return;
                }
                log("start rn update task");
                // check local path
                File path = new File(getTmpDir());
                if(!path.exists()){
                    if(!path.mkdirs()){
                        return;
                    }
                }
                downloadZip();
                if(!checkZip()){
                    return;
                }
                boolean unRst = unzip();
                if(!unRst){

                    return;
                }
                copyRnFile();
            } catch (Exception e){
                e.printStackTrace();
            }
            log("end rn update task");
        }

        private boolean checkZip(){
            // The value compared is the digest FileTools.sha1 returns. A null digest or any
            // mismatch with androidMd5 stops the update before unzipping.
            String md5 = FileTools.sha1(new File(getTmpFile()));
            boolean result = md5 != null && md5.equals(bean.androidMd5);
            log("checkZip :"+md5+" - "+bean.androidMd5+", result : "+result);
            return result;
        }

        private void downloadZip() throws IOException {
            OutputStream output = null;
            InputStream input = null;
            HttpURLConnection conn = null;
            URL url = new URL(bean.androidUrl);
            conn = (HttpURLConnection) NBSInstrumentation.openConnection(url.openConnection());
            try {
                conn.connect();
                log("downloadZip");
                int code = conn.getResponseCode();
                // Only a 2xx response writes the temp zip. With any other code nothing is written,
                // and checkZip then judges whatever file is there.
                if(code >= 200 && code < 300){
                    input = conn.getInputStream();
                    output = new FileOutputStream(new File(getTmpFile()));
                    FileTools.copyStream(input, output, true);
                }
            } finally {
                // The connection is released even when reading or writing throws; the IOException
                // still reaches run, which logs it.
                conn.disconnect();
            }
        }
    }

    private static void log(String txt){
        ELog.i(txt);
    }
}

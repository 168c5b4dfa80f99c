/*
 * Represents one downloadable offline package for a country or a city, and also acts as the task
 * that downloads it. An instance is built from server JSON, from a row of the offline table, from
 * a Parcel, or as a copy of another instance. run() is meant for a worker thread. It downloads the
 * zip into a temp file with an HTTP Range request, resuming from the file's current length, then
 * extracts it under the download directory. After each step it saves state through update and
 * broadcasts an intent carrying itself. Other threads can stop a download by setting state to
 * PAUSE or CANCEL and calling disconnect(). The static helpers read and write rows keyed by
 * "countryId-cityId", each holding a lock on the DatabaseHelper.
 */
package com.ixrivel.travel.destination.download;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;
import com.ixrivel.travel.App;

import elmevan.http.HttpHelper;
import elmevan.system.ELog;
import elmevan.system.db.DatabaseHelper;
import elmevan.util.FileTools;
import elmevan.util.Tools;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * run() moves state from PREPARE, PAUSE or FAILED to RUNNING, then UNCOMPRESS, then COMPLATE. It
 * ends in PAUSE or CANCEL when another thread changes state mid-download, and an exception during
 * RUNNING or UNCOMPRESS turns the state into FAILED.
 */
public class Offline implements Parcelable, Runnable {
    /** 下载动作 */
    public static final String ACTION_TYPE="com.ixrivel.travel.destination.Download";
    /** 国家ID */
    public final int countryId;
    /** 城市ID */
    public final int cityId;
    /** 中文名 */
    public final String chineseName;
    /** 英文名 */
    public final String englishName;
    /** 封面URL */
    public final String coverUrl;
    /** 下载路径 */
    public final String url;
    /** 包大小(byte) */
    public final long total;
    /** sha1 */
    public final String sha1;
    /** 版本号 */
    public final long version;
    /** 创建时间 */
    public final long createAt;
    /** 子数据 */
    public final String children;
    /** 当前大小(byte) */
    public long current;
    /** 待解压文件数 */
    public int totalUncompress;
    /** 已解压文件数 */
    public int currentUncompress;
    /** 状态 */
    public int state;
    /** 准备 */
    public static final int STATE_PREPARE=0;
    /** 下载中 */
    public static final int STATE_RUNNING=1;
    /** 解压中 */
    public static final int STATE_UNCOMPRESS=2;
    /** 完成 */
    public static final int STATE_COMPLATE=3;
    /** 失败 */
    public static final int STATE_FAILED=4;
    /** 暂停 */
    public static final int STATE_PAUSE=5;
    /** 取消 */
    public static final int STATE_CANCEL=7;
    /**
     * Request of the current run, kept so disconnect() can abort it from another thread; it stays
     * null until run() reaches the network step.
     */
    private HttpGet conn;
    
    /** 数据表 */
    public static final String TABLE="offline";
    /** 字段-联合ID */
    public static final String KEY_ID="id";
    /** 字段-中文名 */
    public static final String KEY_CHINESE_NAME="cn";
    /** 字段-英文名 */
    public static final String KEY_ENGLISH_NAME="en";    
    /** 字段-封面URL */
    public static final String KEY_COVER_URL="cover";
    /** 字段-下载路径 */
    public static final String KEY_URL="url";
    /** 字段-sha1验证值 */
    public static final String KEY_SHA1="sha1";
    /** 字段-子数据 */
    public static final String KEY_CHILDREN="children";    
    /** 字段-状态 */
    public static final String KEY_STATE="state";
    /** 字段-版本号 */
    public static final String KEY_VERSION="version";
    /** 字段-创建时间 */
    public static final String KEY_CREATE_AT="createAt";
    /** 字段-大小 */
    public static final String KEY_TOTAL="total";
    
    /** 从JSON中初始化 */
    public Offline(JSONObject json) throws JSONException {
        countryId=Tools.getInt(json, "countryId");
        cityId=Tools.getInt(json, "cityId");
        // optString returns an empty string rather than throwing when a key is absent, so missing
        // names or URLs become "".
        chineseName=json.optString("cnName");
        englishName=json.optString("enName");
        coverUrl=json.optString("pic");
        url=json.optString("url");
        sha1=json.optString("sha1");
        // The raw "cityIds" text is stored unparsed and written to the table only when a row is
        // first inserted.
        children=json.optString("cityIds");
        total=Tools.getLong(json, "size");
        version=Tools.getLong(json, "updateTime");
        // The creation time is the moment of construction, not a server value, and is saved only
        // when update is called with updateCreateAt true.
        createAt=System.currentTimeMillis();
        state=STATE_PREPARE;
    }

    /** 是否应当重新下载 */
    public boolean shouldRestart() {
        return state==STATE_FAILED||state==STATE_CANCEL;
    }
    
    /** 是否应当更新 */
    public boolean shouldUpdate(long newVersion) {
        return version<newVersion;
    }
    
    /** 是否应当继续下载 */
    public boolean shouldGoOn() {
        return state==STATE_PAUSE;   
    }
    
    /** 下载进度 */
    public int getDownloadProgress() {
        // Multiplying in long before dividing keeps large sizes from overflowing; e.g. 500 of 2000
        // bytes gives 25, more than total gives 100, and total 0 gives 0.
        long percent=total>0?(current<=total?(current*100/total):100):0;
        return (int)percent;
    }    
    
    /** 解压进度 */
    public int getUncompressProgress() {
        // Integer division truncates: 3 of 8 files gives 300/8 = 37.
        return totalUncompress>0?(currentUncompress>totalUncompress?100:(currentUncompress*100/totalUncompress)):0;
    }
    
    /** 压缩文件 */
    public File getZipFile() {
        // For city 12 this is "12.tmp" in the download directory. Its length is the resume point,
        // so run(), find and finds all read progress from it.
        return new File(App.DOWNLOAD_PATH,(isCountry()?countryId:cityId)+".tmp");
    }
    
    /** 没有城市ID时为国家 */
    public boolean isCountry() {
        // Rows and JSON without a positive city id describe a whole country.
        return cityId<=0;
    }
    
    public int getId() {
        return isCountry()?countryId:cityId;
    }
    
    /** 国家ID-城市ID */
    public String getUnionId() {
        // Primary key of the table; country 3 with city 45 gives "3-45", and a country package
        // with cityId 0 gives "3-0".
        return countryId+"-"+cityId;
    }
    
    /** 国家ID-城市ID */
    public static String getUnionId(int countryId, int cityId) {
        return countryId+"-"+cityId;
    }

    /** 下载线程 */
    @SuppressWarnings("resource")
    public void run() {
        RandomAccessFile raf=null;
        BufferedInputStream bis=null;
        final int id=getId();
        try {
            File file=getZipFile();
            // The bytes already on disk decide where the download resumes.
            current=file.length();
            // An empty leftover file is removed so it is recreated cleanly below.
            if(current==0&&file.exists()) {
                file.delete();
            }
            // && binds tighter than ||, so this branch runs for UNCOMPRESS, or for RUNNING with a
            // complete file, e.g. 5000 of 5000 bytes. It skips the network and only extracts.
            if(state==STATE_UNCOMPRESS||state==STATE_RUNNING&&current==total) {
                ELog.d("Uncompress:"+id+"/"+chineseName+" Size:"+current+"/"+total);
                uncompress(file);
                state=STATE_COMPLATE;
                update(false,App.DB);
                // The intent carries this object as a Parcelable, so receivers get state and
                // current but not the extraction counters.
                Intent intent=App.createNotifyIntent(ACTION_TYPE);
                intent.putExtra("data", this);
                App.broadcast.sendBroadcast(intent);
                return;
            }
            File parent=file.getParentFile();
            if(!parent.exists()) {
                parent.mkdirs();
            }
            if(!file.exists()) {
                file.createNewFile();
            }
            // Opened read-write and positioned after the existing bytes, so new data is appended.
            raf=new RandomAccessFile(file,"rw");
            raf.seek(current);
            state=STATE_RUNNING;
            // createAt is written only on a fresh start, so a resumed package keeps its place in
            // finds, which orders by creation time.
            update(current==0,App.DB);
            Intent intent=App.createNotifyIntent(ACTION_TYPE);
            intent.putExtra("data", this);
            App.broadcast.sendBroadcast(intent);
            ELog.d("Downloading:"+id+"/"+chineseName+" Size:"+current+"/"+total);
            conn=new HttpGet(url);
            // With 4096 bytes on disk the header is "bytes=4096-".
            conn.setHeader("Range","bytes="+current+"-");
            HttpClient httpClient=HttpHelper.createHttpClient(30*1000);
            HttpGet execute=conn;
            // Any non-null client takes the NBSInstrumentation path.
            HttpResponse response = !(httpClient instanceof HttpClient) ? httpClient.execute(execute) : NBSInstrumentation.execute(httpClient,execute);
            int status=response.getStatusLine().getStatusCode();
            // A 200 reply to a ranged request means the server sent the whole file. Truncating and
            // restarting at 0 keeps it from being appended after the partial bytes. 206 continues
            // appending, and any other status throws into the failure path.
            if(status==200&&current>0) {
                raf.setLength(0);
                raf.seek(0);
                current=0;
            } else if(status!=200&&status!=206) {
                throw new IOException("HTTP status "+status);
            }
            InputStream is=response.getEntity().getContent();
            bis=new BufferedInputStream(is);
            byte[] buffer=new byte[10240];
            int len;
            // State is checked before every read, so a PAUSE or CANCEL set elsewhere stops the
            // loop after the current 10 KB chunk at most.
            while(state==STATE_RUNNING&&(len=bis.read(buffer))!=-1) {
                raf.write(buffer,0,len);
                current+=len;
            }
            // A cancel removes the partial file and does not touch the database row.
            if(state==STATE_CANCEL) {
                raf.close();
                file.delete();
                intent=App.createNotifyIntent(ACTION_TYPE);
                intent.putExtra("data", this);
                App.broadcast.sendBroadcast(intent);
                ELog.d("Cancel:"+id+"/"+chineseName);
            } else if(state==STATE_PAUSE) {
                raf.close();
                update(false,App.DB);
                intent=App.createNotifyIntent(ACTION_TYPE);
                intent.putExtra("data", this);
                App.broadcast.sendBroadcast(intent);
                ELog.d("Pause:"+id+"/"+chineseName);
            } else {
                ELog.d("Downloading:"+id+"/"+chineseName+" Size:"+current+"/"+total);
                // UNCOMPRESS is saved before extracting, so if extraction is interrupted, a later
                // run takes the extract-only branch above.
                state=STATE_UNCOMPRESS;
                update(false,App.DB);
                uncompress(file);
                state=STATE_COMPLATE;
                update(false,App.DB);
                intent=App.createNotifyIntent(ACTION_TYPE);
                intent.putExtra("data", this);
                App.broadcast.sendBroadcast(intent);
            }
        } catch(Exception e) {
            e.printStackTrace();
            ELog.d("ID:"+id+"/"+chineseName+" State:"+state+" Exception:"+e.getMessage());
            // Only RUNNING and UNCOMPRESS become FAILED. A PAUSE or CANCEL set by another thread,
            // for example before disconnect() makes a read throw, is kept and not reported as
            // failure.
            if(state==STATE_RUNNING||state==STATE_UNCOMPRESS) {
                state=STATE_FAILED;
            }
            // Cancelled packages are not written back, matching the normal cancel branch.
            if(state!=STATE_CANCEL) {
                update(false,App.DB);
            }
            Intent intent=App.createNotifyIntent(ACTION_TYPE);
            intent.putExtra("data", this);
            // Receivers can tell a failure from other notifications by this "error" extra.
            intent.putExtra("error", e.getLocalizedMessage());
            App.broadcast.sendBroadcast(intent);
        } finally {
            if(bis!=null) {
                try { bis.close(); } catch(Exception e) {}
            }
            if(raf!=null) {
                // The file may already be closed by the pause or cancel branch; a second close is
                // ignored.
                try { raf.close(); } catch(Exception e) {}
            }
            ELog.d("Close:"+id+"/"+chineseName);
        }
    }
    
    /** 断开连接 */
    public void disconnect() {
        if(conn!=null) {
            // Aborting ends a blocked read in run(). Before run() creates a request this does
            // nothing.
            conn.abort();
        }
    }
    
    /** 解压下载包到下载目录 */
    @SuppressWarnings("resource")
    private void uncompress(File zipFile) throws Exception {
        long start=System.currentTimeMillis();
        ZipFile zip=null;
        try {
            final String destDir=App.DOWNLOAD_PATH;
            // The folder named by this package's id is cleared first, so files from an older
            // version do not survive.
            File zipDest=new File(destDir,String.valueOf(isCountry()?countryId:cityId));
            if(zipDest.exists()) {
                FileTools.deleteAllFiles(zipDest);
            }
            zip=new ZipFile(zipFile);
            Enumeration<? extends ZipEntry> files=zip.entries();
            ZipEntry entry;
            // Directory entries are skipped because parent folders are created from file paths.
            // Collecting the list first gives the total for progress before any file is written.
            List<ZipEntry> entries=new LinkedList<ZipEntry>();
            while(files.hasMoreElements()) {
                entry=files.nextElement();
                if(!entry.isDirectory()) {
                    entries.add(entry);
                }
            }
            currentUncompress=0;
            totalUncompress=entries.size();
            ELog.d("Duration:"+(System.currentTimeMillis()-start)+" Size:"+entries.size());
            start=System.currentTimeMillis();
            byte[] buffer=new byte[262144];
            // The trailing separator makes the prefix test exact, so a sibling such as a folder
            // named "download2" does not pass for "download".
            final String destPath=new File(destDir).getCanonicalPath()+File.separator;
            String directory;
            String name;
            int index;
            File temp;
            File parentFile;
            BufferedOutputStream bos;
            BufferedInputStream bis;
            int errCount;
            int len;
            for(ZipEntry zipEntry:entries) {
                name=zipEntry.getName();
                directory=destDir;
                // "12/img/a.jpg" splits into directory destDir + "/12/img" and name "a.jpg".
                // Entries resolve relative to destDir, so the archive's own paths decide the
                // folder.
                index=name.lastIndexOf('/');
                if(index!=-1) {
                    directory=directory+'/'+name.substring(0,index);
                    name=name.substring(index+1);
                }
                temp=new File(directory,name);
                // An entry resolving outside the download directory, such as one starting with
                // "../", throws; extraction stops and run() marks the package FAILED.
                if(!temp.getCanonicalPath().startsWith(destPath)) {
                    throw new IOException("Zip entry outside of target directory: "+zipEntry.getName());
                }
                parentFile=temp.getParentFile();
                // An existing file is replaced; parent folders are only created when the file did
                // not exist.
                if(temp.exists()) {
                    temp.delete();
                } else if(!parentFile.exists()) {
                    parentFile.mkdirs();
                }
                temp.createNewFile();
                bos=null;
                bis=null;
                errCount=0;
                try {
                    bos=new BufferedOutputStream(new FileOutputStream(temp));
                    bis=new BufferedInputStream(zip.getInputStream(zipEntry));
                    while((len=bis.read(buffer))!=-1) {
                        bos.write(buffer,0,len);
                    }
                } catch(Exception e) {
                    if(errCount++<1) {
                        e.printStackTrace();
                    }
                    throw e;
                } finally {
                    // Counting in finally means an entry that fails is still counted toward the
                    // progress.
                    currentUncompress++;
                    if(bis!=null) {
                        try { bis.close(); } catch(Exception e) {}
                    }
                    if(bos!=null) {
                        try { bos.close(); } catch(Exception e) {}
                    }
                }
            }
            // The temp zip is removed only after every entry has been written.
            zipFile.delete();
        } finally {
            if(zip!=null) {
                try { zip.close(); } catch(Exception e) {}
            }
        }
        ELog.d("Duration:"+(System.currentTimeMillis()-start));
    }
    
    /** 创建表 */
    public static String createTable() {
        // current and the extraction counters have no columns; current is rebuilt from the temp
        // file length when rows are loaded. state is declared TEXT but read back with getInt.
        return "CREATE TABLE IF NOT EXISTS "+TABLE+" (`"
                +KEY_ID+"` TEXT PRIMARY KEY,`"
                +KEY_CHINESE_NAME+"` TEXT,`"
                +KEY_ENGLISH_NAME+"` TEXT,`"
                +KEY_COVER_URL+"` TEXT,`"
                +KEY_URL+"` TEXT,`"
                +KEY_SHA1+"` TEXT,`"
                +KEY_CHILDREN+"` TEXT,`"
                +KEY_STATE+"` TEXT,`"
                +KEY_TOTAL+"` INTEGER,`"
                +KEY_VERSION+"` INTEGER,`"
                +KEY_CREATE_AT+"` INTEGER)";
    }
    
    /** 从数据库记录中初始化 */
    private Offline(Cursor cursor) {
        String id=cursor.getString(cursor.getColumnIndex(KEY_ID));
        // "3-45" splits into country 3 and city 45.
        String[] ids=id.split("-");
        countryId=Integer.parseInt(ids[0]);
        cityId=Integer.parseInt(ids[1]);
        chineseName=cursor.getString(cursor.getColumnIndex(KEY_CHINESE_NAME));
        englishName=cursor.getString(cursor.getColumnIndex(KEY_ENGLISH_NAME));
        coverUrl=cursor.getString(cursor.getColumnIndex(KEY_COVER_URL));
        url=cursor.getString(cursor.getColumnIndex(KEY_URL));
        sha1=cursor.getString(cursor.getColumnIndex(KEY_SHA1));
        children=cursor.getString(cursor.getColumnIndex(KEY_CHILDREN));
        state=cursor.getInt(cursor.getColumnIndex(KEY_STATE));
        version=cursor.getLong(cursor.getColumnIndex(KEY_VERSION));
        createAt=cursor.getLong(cursor.getColumnIndex(KEY_CREATE_AT));
        // current is left at 0 here and filled in by find and finds.
        total=cursor.getLong(cursor.getColumnIndex(KEY_TOTAL));
    }
    
    public static boolean contains(String id,DatabaseHelper db) {
        synchronized (db) {
            SQLiteDatabase sql=db.getReadableDatabase();
            Cursor cursor;
            String selection=KEY_ID+"=?";
            String[] selectionArgs=new String[]{String.valueOf(id)};
            // Exact match on the union id; the cursor is closed even if counting throws.
            cursor=!(sql instanceof SQLiteDatabase) ? sql.query(TABLE,null,selection,selectionArgs,null,null,null) : NBSSQLiteInstrumentation.query(sql,TABLE,null,selection,selectionArgs,null,null,null);
            boolean contains=false;
            if(cursor!=null) {
                try {
                    contains=cursor.getCount()>0;
                } finally {
                    cursor.close();
                }
            }
            return contains;
        }
    }
    
    public static Offline find(String id,DatabaseHelper db) {
        synchronized (db) {
            SQLiteDatabase sql=db.getReadableDatabase();
            Cursor cursor;
            Offline data=null;
            String selection=KEY_ID+"=?";
            String[] selectionArgs=new String[]{String.valueOf(id)};
            cursor=!(sql instanceof SQLiteDatabase) ? sql.query(TABLE,null,selection,selectionArgs,null,null,null) : NBSSQLiteInstrumentation.query(sql,TABLE,null,selection,selectionArgs,null,null,null);
            if(cursor!=null) {
                // Only the first matching row is used. File.length gives 0 for a missing temp
                // file, so such a package shows no progress.
                if(cursor.moveToFirst()) {
                    data=new Offline(cursor);
                    File file=data.getZipFile();
                    data.current=file.length();
                }
                cursor.close();
            }
            return data;
        }
    }
    
    public static List<Offline> finds(DatabaseHelper db) {
        synchronized (db) {
            List<Offline> data=new LinkedList<Offline>();
            SQLiteDatabase sql=db.getReadableDatabase();
            Cursor cursor;
            // Rows come back in ascending creation time.
            cursor=!(sql instanceof SQLiteDatabase) ? sql.query(TABLE,null,null,null,null,null,KEY_CREATE_AT+" ") : NBSSQLiteInstrumentation.query(sql,TABLE,null,null,null,null,null,KEY_CREATE_AT+" ");
            if(cursor!=null) {
                while(cursor.moveToNext()) {
                    Offline bean=new Offline(cursor);
                    File file=bean.getZipFile();
                    bean.current=file.length();
                    data.add(bean);
                }
                cursor.close();
            }
            return data;
        }
    }
    
    public static int delete(String id,DatabaseHelper db) {
        synchronized (db) {
            SQLiteDatabase sql=db.getWritableDatabase();
            String selection=KEY_ID+"=?";
            String[] selectionArgs=new String[]{String.valueOf(id)};
            // Returns the number of rows removed, 0 when the id is absent.
            return !(sql instanceof SQLiteDatabase) ? sql.delete(TABLE,selection,selectionArgs) : NBSSQLiteInstrumentation.delete(sql,TABLE,selection,selectionArgs);
        }
    }
    
    public static int delete(String[] ids,DatabaseHelper db) {
        synchronized (db) {
            SQLiteDatabase sql=db.getWritableDatabase();
            // Each id is bound as a parameter, never spliced into the SQL.
            String selection=buildConditions(ids);
            String[] selectionArgs=new String[ids.length];
            for(int i=0;i<ids.length;i++) {
                selectionArgs[i]=String.valueOf(ids[i]);
            }
            return !(sql instanceof SQLiteDatabase) ? sql.delete(TABLE,selection,selectionArgs) : NBSSQLiteInstrumentation.delete(sql,TABLE,selection,selectionArgs);
        }
    }
    
    /** 生成 id IN (?,?,...) 条件 */
    private static String buildConditions(String[] ids) {
        // For three ids the builder holds "id IN (?,?,?," before the last comma is trimmed.
        StringBuilder builder=new StringBuilder(KEY_ID).append(" IN (");
        for(int i=0;i<ids.length;i++) {
            builder.append("?,");
        }
        // The trailing comma is removed and the parenthesis closed, giving "id IN (?,?,?)".
        builder.delete(builder.length()-1,builder.length()).append(')');
        return builder.toString();
    }
    
    /** 存在则更新, 否则插入 */
    public static void update(Offline bean,boolean updateCreateAt,DatabaseHelper db) {
        ContentValues values=new ContentValues();
        // contains locks the same helper again, which the reentrant monitor allows, so the
        // existence check and the write happen under one lock.
        synchronized (db) {
            values.put(KEY_CHINESE_NAME,bean.chineseName);
            values.put(KEY_ENGLISH_NAME,bean.englishName);
            values.put(KEY_COVER_URL,bean.coverUrl);
            values.put(KEY_URL,bean.url);
            values.put(KEY_SHA1,bean.sha1);
            values.put(KEY_STATE,bean.state);
            values.put(KEY_TOTAL,bean.total);
            values.put(KEY_VERSION,bean.version);
            if(updateCreateAt) {
                values.put(KEY_CREATE_AT,bean.createAt);
            }
            String id=bean.getUnionId();
            boolean contains=contains(id,db);
            SQLiteDatabase sql=db.getWritableDatabase();
            String whereClause;
            // An existing row keeps its id and children; only the fields above, including createAt
            // when requested, change.
            if(contains) {
                whereClause=KEY_ID+"=?";
                String[] whereArgs=new String[]{id};
                if(!(sql instanceof SQLiteDatabase)) {
                    sql.update(TABLE,values,whereClause,whereArgs);
                } else {
                    NBSSQLiteInstrumentation.update(sql,TABLE,values,whereClause,whereArgs);
                }
            } else {
                // id and children are set only on insert.
                values.put(KEY_ID,id);
                values.put(KEY_CHILDREN,bean.children);
                if(!(sql instanceof SQLiteDatabase)) {
                    sql.insert(TABLE,null,values);
                } else {
                    NBSSQLiteInstrumentation.insert(sql,TABLE,null,values);
                }
            }
        }
    }
    
    public void update(boolean updateCreateAt,DatabaseHelper db) {
        update(this,updateCreateAt,db);
    }
    
    public static String readChildren(int cityId,DatabaseHelper db) {
        synchronized (db) {
            SQLiteDatabase sql=db.getReadableDatabase();
            Cursor cursor;
            String selection=KEY_ID+" LIKE ?";
            // Matches any row whose id ends with "-45" for city 45; the children of the first
            // match are returned, or null when none match.
            String[] selectionArgs=new String[]{"%-"+cityId};
            cursor=!(sql instanceof SQLiteDatabase) ? sql.query(TABLE,null,selection,selectionArgs,null,null,null) : NBSSQLiteInstrumentation.query(sql,TABLE,null,selection,selectionArgs,null,null,null);
            String children=null;
            if(cursor!=null) {
                if(cursor.moveToFirst()) {
                    children=cursor.getString(cursor.getColumnIndex(KEY_CHILDREN));
                }
                cursor.close();
            }
            return children;
        }
    }
    
    @Override
    public int hashCode() {
        // The hash depends only on country and city ids, so instances of the same package hash
        // alike whatever their state.
        return getUnionId().hashCode();
    }
    
    /** 信息 */
    public String info() {
        StringBuilder builder=new StringBuilder("ID:").append(getUnionId()).append(" Name:").append(chineseName).append(" State:").append(state);
        builder.append(" Size:").append(current).append('/').append(total);
        builder.append(" Uncompress:").append(currentUncompress).append('/').append(totalUncompress);
        return builder.toString();
    }
    
    /**
     * Fields must be read in exactly the order writeToParcel writes them; the extraction counters
     * are not parceled and start at 0.
     */
    protected Offline(Parcel in) {
        this.countryId=in.readInt();
        this.cityId=in.readInt();
        this.chineseName=in.readString();
        this.englishName=in.readString();
        this.coverUrl=in.readString();
        this.url=in.readString();
        this.sha1=in.readString();
        this.children=in.readString();
        this.total=in.readLong();
        this.version=in.readLong();
        this.createAt=in.readLong();
        this.state=in.readInt();
        this.current=in.readLong();
    }
    
    /** 复制 */
    public Offline(Offline bean) {
        this.countryId=bean.countryId;
        this.cityId=bean.cityId;
        this.chineseName=bean.chineseName;
        this.englishName=bean.englishName;
        this.coverUrl=bean.coverUrl;
        this.url=bean.url;
        this.sha1=bean.sha1;
        this.children=bean.children;
        this.total=bean.total;
        this.version=bean.version;
        this.createAt=bean.createAt;
        this.state=bean.state;
        this.current=bean.current;
        this.currentUncompress=bean.currentUncompress;
        this.totalUncompress=bean.totalUncompress;
    }
    
    @Override
    public void writeToParcel(Parcel dest,int flags) {
        dest.writeInt(this.countryId);
        dest.writeInt(this.cityId);
        dest.writeString(this.chineseName);
        dest.writeString(this.englishName);
        dest.writeString(this.coverUrl);
        dest.writeString(this.url);
        dest.writeString(this.sha1);
        dest.writeString(this.children);
        dest.writeLong(this.total);
        dest.writeLong(this.version);
        dest.writeLong(this.createAt);
        dest.writeInt(this.state);
        dest.writeLong(this.current);
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this to rebuild instances from the Parcel written by writeToParcel, for example
     * from a broadcast's "data" extra.
     */
    public static final Creator<Offline> CREATOR=new Creator<Offline>() {
        public Offline createFromParcel(Parcel source) {
            return new Offline(source);
        }
        
        public Offline[] newArray(int size) {
            return new Offline[size];
        }
    };
}

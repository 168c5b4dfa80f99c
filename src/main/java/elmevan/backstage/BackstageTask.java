/*
 * Stores a background task as one row of a SQLite table and rebuilds it from that row or from a
 * Parcel. Each task has identity fields fixed at construction, mutable scheduling state, its
 * BackstageRequest list encoded as JSON text in content, and a string map of variables kept as one
 * JSON text column. Static methods build the CREATE TABLE statement and read, write and delete
 * rows through a DatabaseHelper. Every save method first calls contains to choose between an
 * update keyed by the escaped id and an insert, and the variants differ in which columns they
 * write and whether they may insert. List and single-row queries order rows by createAt ascending,
 * then priority descending, and turn each row into a task through the Cursor constructor. For
 * Parcelable, writeToParcel and the Parcel constructor must handle the fields in the same order.
 */
package elmevan.backstage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import elmevan.system.db.DatabaseHelper;
import elmevan.util.Tools;

import java.lang.reflect.Constructor;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Backstage制定的基本任务。使用任务为单位，对复杂的任务过程进行描述，常用与持久化等用途。
 */
public class BackstageTask implements Parcelable {
    /** {@link #state}field-状态：等待执行（默认） */
    public static final int STATE_NORMAL = 0;

    /** {@link #state}field-状态：执行中 */
    public static final int STATE_EXECUTING = 1;

    /** {@link #state}field-状态：暂停任务 */
    public static final int STATE_PAUSE = 2;

    /** {@link #state}field-状态：完成任务 */
    public static final int STATE_COMPLETED = 3;

    /** {@link #state}field-状态：任务失败 */
    public static final int STATE_FAILED = 4;

    /** field-优先级：一级 */
    public static final int PRIORITY_LEVEL_1 = 1;

    /** field-优先级：二级 */
    public static final int PRIORITY_LEVEL_2 = 2;

    /** field-优先级：三级 */
    public static final int PRIORITY_LEVEL_3 = 3;

    /** field-优先级：四级 */
    public static final int PRIORITY_LEVEL_4 = 4;

    /** field-优先级：五级 */
    public static final int PRIORITY_LEVEL_5 = 5;

    /** field-table表名 */
    public static final String TABLE = "hsz_backstage";

    /** field：创建时间 */
    public static final String KEY_CREATE_AT = "createAt";

    /** field：更新时间 */
    public static final String KEY_UPDATE_AT = "updateAt";

    /** field：主键；ID */
    public static final String KEY_ID = "id";

    /** field-常量：任务内容 */
    public static final String KEY_CONTENT = "content";

    /** field-常量：Executor任务执行器（类名） */
    public static final String KEY_EXECUTOR = "executor";

    /** field-常量：状态 */
    public static final String KEY_STATE = "state";

    /** field-常量：优先级 */
    public static final String KEY_PRIORITY = "priority";

    /** field-常量：用户ID */
    public static final String KEY_USER_ID = "userId";

    /** field-常量：任务关联ID */
    public static final String KEY_RELATIONAL_ID = "relationalId";

    /** field-常量：附加的字段数据 */
    public static final String KEY_EXTRAS = "extras";

    /** field-常量： 上下文数据 */
    public static final String KEY_VARIABLES = "variables";

    /** field-常量：本地的任务执行开始时间 */
    public static final String KEY_EXECUTE_AT = "executeAt";

    /** field-常量：本地的任务执行次数 */
    public static final String KEY_EXECUTE_COUNT = "executeCount";

    /** field：主键；ID - - -distinct属性 */
    public final String id;

    /** field：优先级---这里设计为final类型 */
    public final int priority;

    /** field：用户ID---这里设计为final类型 */
    public final int userId;

    /** field：创建时间---这里设计为final类型 */
    public final long createAt;

    /** field：更新时间 */
    public long updateAt;

    /** field：任务内容（编码后的请求集合） */
    protected String content;

    /** field：Executor任务执行器（类名） - - -distinct属性 */
    public final String executorClassName;

    /*** field：状态 */
    public int state = STATE_NORMAL;

    /** field：相关联的ID */
    public String relationalId;

    /** field：附加数据 */
    public String extras;

    /** field：执行次数 */
    public int executeCount;

    /** field：任务执行时间 */
    public long executeAt;

    /** field：上下文数据 */
    public final Map<String, String> variables = Collections.synchronizedMap(new HashMap<String, String>());

    /**
     * 构造
     * @param id ID
     * @param executorClassName Executor任务执行器（类名）
     * @param priority 优先级
     * @param userId 用户ID
     */
    public BackstageTask(final String id, final String executorClassName, final int priority,
                         final int userId) {
        // Only this constructor, the Cursor constructor and the Parcel constructor set the final
        // identity fields. state starts at STATE_NORMAL, and executeCount and executeAt start at
        // zero until a caller assigns them.
        this.id = id;
        this.executorClassName = executorClassName;
        this.priority = priority;
        this.userId = userId;
        // One clock reading feeds both timestamps, so a new task has createAt equal to updateAt.
        // Two separate readings could leave them a millisecond apart.
        updateAt = System.currentTimeMillis();
        createAt = updateAt;
    }

    /**
     * 生成ID； {@link Tools#md5(String)}
     * @param seeds 数据种子
     * @return 返回ID
     */
    public static String generateId(final String... seeds) {
        // Each seed is followed by a hyphen, so the seeds "user" and "7" give "user-7-" before
        // hashing. A null seed appends the text "null", following StringBuilder.append.
        final StringBuilder stringBuilder = new StringBuilder();
        for (String seed : seeds) {
            stringBuilder.append(seed).append('-');
        }

        // Keeps the unhashed joined text as the fallback. If Tools.md5 throws
        // NoSuchAlgorithmException, the stack trace is printed and this plain string becomes the
        // id.
        String md5Id = stringBuilder.toString();

        try {
            md5Id = Tools.md5(stringBuilder.toString());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return md5Id;
    }

    /**
     * 编码待执行任务
     * @param beans 待编码的javaBeans
     * @throws JSONException 编码发生异常
     */
    public void encode(final List<BackstageRequest> beans) throws JSONException {
        // Each BackstageRequest adds its toJSONObject form as one array element, in list order, so
        // decode rebuilds the requests in the same order. An empty list yields an empty array; a
        // null list throws NullPointerException in the loop.
        final JSONArray jsonArray = new JSONArray();
        for (BackstageRequest pos : beans) {
            jsonArray.put(pos.toJSONObject());
        }

        // jsonArray is never null here, so the instanceof test always holds and
        // NBSJSONArrayInstrumentation.toString produces the text. The result replaces any earlier
        // content, which only the save methods that write the content column persist.
        content = !(jsonArray instanceof JSONArray) ? jsonArray.toString() :
                NBSJSONArrayInstrumentation.toString(jsonArray);
    }

    /**
     * 解码待执行任务
     * @param clazz     待解码任务的Class对象;
     * @return 返回待执行任务集合
     * @throws Exception 解码发生异常
     */
    public List<BackstageRequest> decode(final Class<?> clazz) throws Exception {
        // The class must declare a public constructor taking one JSONObject, or getConstructor
        // throws NoSuchMethodException. The generic cast is unchecked, so a class whose instances
        // are not BackstageRequest gets past it and fails with ClassCastException when the first
        // element is built.
        final Constructor<BackstageRequest> constructor = (Constructor<BackstageRequest>)
                clazz.getConstructor(JSONObject.class);

        // content must hold the JSON array text written by encode. Each element is passed whole to
        // the constructor, so element i of the array becomes element i of the returned list. Any
        // exception from parsing or from a constructor propagates, and the caller receives no
        // partial list.
        final JSONArray jsonArray = NBSJSONArrayInstrumentation.init(content);
        final int size = jsonArray.length();
        // Sized to the element count so the list never grows while it fills; an empty array
        // returns an empty list.
        final List<BackstageRequest> requests = new ArrayList<>(size);

        BackstageRequest pos;
        for (int index = 0; index < size; index++) {
            pos = constructor.newInstance(jsonArray.getJSONObject(index));
            requests.add(pos);
        }

        return requests;
    }

    /**
     * 编码上下文数据
     * @return 编码上下文数据
     */
    protected String encodeVariables() {
        // Returns null rather than an empty JSON object when the map is empty. The variables
        // column is then stored as NULL, and decodeVariables skips it on the next load. The
        // do/while(false) block only lets the empty case break out to the single return.
        String encodeVariables = null;
        do {
            if (variables.isEmpty()) {
                break;
            }

            // The object is built from the map's entries and each entry is then put once more by
            // key. A put that throws JSONException is printed and skipped, and the remaining
            // entries still go into the text.
            final JSONObject jsonObject = new JSONObject(variables);
            for (Map.Entry<String, String> entry : variables.entrySet()) {
                try {
                    jsonObject.put(entry.getKey(), entry.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The same always-true instanceof test as in encode applies, so
            // NBSJSONObjectInstrumentation.toString produces the text.
            encodeVariables = !(jsonObject instanceof JSONObject) ? jsonObject.toString() :
                    NBSJSONObjectInstrumentation.toString(jsonObject);
        } while (false);

        return encodeVariables;
    }

    /**
     * 解码上下文数据
     * @param decodeVariables 待解码上下文数据
     */
    protected void decodeVariables(final String decodeVariables) {
        do {
            // A null or empty input leaves before clear runs, so the map keeps whatever it already
            // held. For a task just built from a cursor, that means an empty map.
            if (TextUtils.isEmpty(decodeVariables)) {
                break;
            }

            try {
                // Clearing first makes the map match the stored JSON rather than merge with it. If
                // parsing or getString then throws, the exception is only printed and the map
                // stays empty or partly filled.
                variables.clear(); // 清理数据
                final JSONObject jsonObject = NBSJSONObjectInstrumentation.init(decodeVariables);
                final Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    final String key = iterator.next();
                    // Each key found in the JSON text is stored with its value read back through
                    // getString, so every map value is a String.
                    variables.put(key, jsonObject.getString(key)); // 拉取数据
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } while (false);
    }

    /**
     * 获取上下文的Key值
     * @param variablePrefix 前缀
     * @param variableSuffix 后缀
     * @param index 下标
     * @return 返回上下文Key值
     */
    public static String getVariableKey(final String variablePrefix, final String variableSuffix,
                                        final int index) {
        // Every part present is followed by an underscore, and the last underscore is then cut
        // off. Prefix "req", index 2 and suffix "url" give "req_2_url"; with an empty prefix and
        // suffix the key is just "2". An empty prefix or suffix is left out together with its
        // underscore.
        final StringBuilder stringBuilder = new StringBuilder();

        if (!TextUtils.isEmpty(variablePrefix)) {
            stringBuilder.append(variablePrefix).append('_');
        }

        stringBuilder.append(index).append('_');

        if (!TextUtils.isEmpty(variableSuffix)) {
            stringBuilder.append(variableSuffix).append('_');
        }

        // The index is always appended, so the buffer is never empty here and exactly one trailing
        // underscore is removed.
        if (stringBuilder.length() > 0) {
            stringBuilder.delete(stringBuilder.length()-1, stringBuilder.length());
        }

        return stringBuilder.toString();
    }

    // --------------------------------------------------[ Data Source: (Table) ]--------------------------------------------------

    /**
     * 创建所需要的Table--表
     * @return 返回Table的创建Table的创建语句
     */
    public static String createTable() {
        // Only builds the statement; the caller must execute it. IF NOT EXISTS lets it run again
        // without error once the table exists. Column names are backquoted. id is the TEXT primary
        // key that the save methods and deleteByTaskId filter on. State, counts and timestamps are
        // INTEGER, and content and variables hold JSON text. No column has a default, so a column
        // left out of an insert is stored as NULL.
        final StringBuilder creator = new StringBuilder();
        creator.append("CREATE TABLE IF NOT EXISTS ").append(TABLE).append(" (`")
                .append(KEY_ID).append("` TEXT PRIMARY KEY,`")
                .append(KEY_EXECUTOR).append("` TEXT,`")
                .append(KEY_PRIORITY).append("` INTEGER,`")
                .append(KEY_USER_ID).append("` INTEGER,`")
                .append(KEY_STATE).append("` INTEGER,`")
                .append(KEY_EXECUTE_COUNT).append("` INTEGER,`")
                .append(KEY_EXECUTE_AT).append("` INTEGER,`")
                .append(KEY_CONTENT).append("` TEXT,`")
                .append(KEY_RELATIONAL_ID).append("` TEXT,`")
                .append(KEY_EXTRAS).append("` TEXT,`")
                .append(KEY_VARIABLES).append("` TEXT,`")
                .append(KEY_UPDATE_AT).append("` INTEGER,`")
                .append(KEY_CREATE_AT).append("` INTEGER)");

        return creator.toString();
    }

    /**
     * Writes every column except variables. An existing row keeps its stored variables JSON, and a
     * newly inserted row gets NULL there. id and createAt are written only on insert, so an update
     * never changes a row's key or creation time. updateAt is copied from the object as is and is
     * not refreshed here.
     */
    public static void saveWithoutVariables(final BackstageTask bean, final DatabaseHelper helper) {
        final ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_EXECUTOR, bean.executorClassName);
        contentValues.put(KEY_PRIORITY, bean.priority);
        contentValues.put(KEY_USER_ID, bean.userId);
        contentValues.put(KEY_STATE, bean.state);
        contentValues.put(KEY_EXECUTE_COUNT, bean.executeCount);
        contentValues.put(KEY_EXECUTE_AT, bean.executeAt);
        contentValues.put(KEY_RELATIONAL_ID, bean.relationalId);
        contentValues.put(KEY_CONTENT, bean.content);
        contentValues.put(KEY_EXTRAS, bean.extras);
        contentValues.put(KEY_UPDATE_AT, bean.updateAt);

        // contains runs a separate read query first, and its answer picks between an UPDATE
        // filtered by id and an INSERT.
        final boolean update = contains(bean.id, helper);
        final StringBuilder whereClause = new StringBuilder();
        if (update) {
            // sqlEscapeString wraps the value in single quotes and doubles any quote inside it, so
            // the id ab'c becomes id='ab''c'. String.valueOf turns a null id into the text null.
            whereClause.append(KEY_ID).append('=').append(DatabaseUtils.sqlEscapeString(String.valueOf(bean.id)));
        }

        final SQLiteDatabase db = helper.getWritableDatabase();
        if (update) {
            // For any non-null db the instanceof test holds, so the write goes through
            // NBSSQLiteInstrumentation.update with the same table, values and where clause.
            if (!(db instanceof android.database.sqlite.SQLiteDatabase)) {
                db.update(TABLE, contentValues, whereClause.toString(), null);
            } else {
                NBSSQLiteInstrumentation.update(db, TABLE, contentValues, whereClause.toString(), null);
            }
        } else {
            // The primary key and creation time are added only for the insert branch.
            contentValues.put(KEY_ID, bean.id);
            contentValues.put(KEY_CREATE_AT, bean.createAt);
            if (!(db instanceof android.database.sqlite.SQLiteDatabase)) {
                db.insert(TABLE, null, contentValues);
            } else {
                NBSSQLiteInstrumentation.insert(db, TABLE, null, contentValues);
            }
        }
    }

    /**
     * 更新已存在的任务，含有{@link #variables}，以便更新全部数据
     * @param bean
     * @param helper
     */
    public static void saveIfExist(final BackstageTask bean, final DatabaseHelper helper) {
        // Writes the same columns as save, including the variables JSON from encodeVariables, but
        // has no insert branch. When contains finds no row with this id, nothing is written. An
        // empty variables map writes NULL and wipes the stored variables.
        final ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_EXECUTOR, bean.executorClassName);
        contentValues.put(KEY_PRIORITY, bean.priority);
        contentValues.put(KEY_USER_ID, bean.userId);
        contentValues.put(KEY_STATE, bean.state);
        contentValues.put(KEY_EXECUTE_COUNT, bean.executeCount);
        contentValues.put(KEY_EXECUTE_AT, bean.executeAt);
        contentValues.put(KEY_CONTENT, bean.content);
        contentValues.put(KEY_RELATIONAL_ID, bean.relationalId);
        contentValues.put(KEY_EXTRAS, bean.extras);
        contentValues.put(KEY_VARIABLES, bean.encodeVariables());
        contentValues.put(KEY_UPDATE_AT, bean.updateAt);

        final boolean update = contains(bean.id, helper);
        final StringBuilder whereClause = new StringBuilder();
        if (update) {
            whereClause.append(KEY_ID).append('=').append(DatabaseUtils.sqlEscapeString(String.valueOf(bean.id)));
        }

        final SQLiteDatabase db = helper.getWritableDatabase();
        if (update) {
            if (!(db instanceof android.database.sqlite.SQLiteDatabase)) {
                db.update(TABLE, contentValues, whereClause.toString(), null);
            } else {
                NBSSQLiteInstrumentation.update(db, TABLE, contentValues, whereClause.toString(), null);
            }
        }
    }

    /**
     * Full upsert. Every mutable column plus variables is written on update, and id and createAt
     * are added on insert. Because encodeVariables returns null for an empty map, saving a task
     * that has no variables clears the stored column.
     */
    public static void save(final BackstageTask bean, final DatabaseHelper helper) {
        final ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_EXECUTOR, bean.executorClassName);
        contentValues.put(KEY_PRIORITY, bean.priority);
        contentValues.put(KEY_USER_ID, bean.userId);
        contentValues.put(KEY_STATE, bean.state);
        contentValues.put(KEY_EXECUTE_COUNT, bean.executeCount);
        contentValues.put(KEY_EXECUTE_AT, bean.executeAt);
        contentValues.put(KEY_CONTENT, bean.content);
        contentValues.put(KEY_RELATIONAL_ID, bean.relationalId);
        contentValues.put(KEY_EXTRAS, bean.extras);
        contentValues.put(KEY_VARIABLES, bean.encodeVariables());
        contentValues.put(KEY_UPDATE_AT, bean.updateAt);

        final boolean update = contains(bean.id, helper);
        final StringBuilder whereClause = new StringBuilder();
        if (update) {
            whereClause.append(KEY_ID).append('=').append(DatabaseUtils.sqlEscapeString(String.valueOf(bean.id)));
        }

        final SQLiteDatabase db = helper.getWritableDatabase();
        if (update) {
            if (!(db instanceof android.database.sqlite.SQLiteDatabase)) {
                db.update(TABLE, contentValues, whereClause.toString(), null);
            } else {
                NBSSQLiteInstrumentation.update(db, TABLE, contentValues, whereClause.toString(), null);
            }
        } else {
            contentValues.put(KEY_ID, bean.id);
            contentValues.put(KEY_CREATE_AT, bean.createAt);
            if (!(db instanceof android.database.sqlite.SQLiteDatabase)) {
                db.insert(TABLE, null, contentValues);
            } else {
                NBSSQLiteInstrumentation.insert(db, TABLE, null, contentValues);
            }
        }
    }

    /**
     * Touches only variables and updateAt of an existing row. Other columns keep their stored
     * values, and a missing row is not created.
     */
    public static void saveOnlyVariablesIfExist(final BackstageTask bean, final DatabaseHelper helper) {
        final ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_VARIABLES, bean.encodeVariables());
        contentValues.put(KEY_UPDATE_AT, bean.updateAt);

        final boolean update = contains(bean.id, helper);
        final StringBuilder whereClause = new StringBuilder();
        if (update) {
            whereClause.append(KEY_ID).append('=').append(DatabaseUtils.sqlEscapeString(String.valueOf(bean.id)));
        }

        final SQLiteDatabase db = helper.getWritableDatabase();
        if (update) {
            if (!(db instanceof android.database.sqlite.SQLiteDatabase)) {
                db.update(TABLE, contentValues, whereClause.toString(), null);
            } else {
                NBSSQLiteInstrumentation.update(db, TABLE, contentValues, whereClause.toString(), null);
            }
        }
    }

    /**
     * Updates only content and updateAt when the row exists. Otherwise it inserts the whole task,
     * so the first call for a new task stores every column, not just content.
     */
    public static void saveOnlyContent(final BackstageTask bean, final DatabaseHelper helper) {
        final ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_CONTENT, bean.content);
        contentValues.put(KEY_UPDATE_AT, bean.updateAt);

        final boolean update = contains(bean.id, helper);
        final StringBuilder whereClause = new StringBuilder();
        if (update) {
            whereClause.append(KEY_ID).append('=').append(DatabaseUtils.sqlEscapeString(String.valueOf(bean.id)));
        }

        final SQLiteDatabase db = helper.getWritableDatabase();
        if (update) {
            if (!(db instanceof android.database.sqlite.SQLiteDatabase)) {
                db.update(TABLE, contentValues, whereClause.toString(), null);
            } else {
                NBSSQLiteInstrumentation.update(db, TABLE, contentValues, whereClause.toString(), null);
            }
        } else {
            // The insert branch adds every remaining column to the two already present, giving the
            // same full row that save would insert.
            contentValues.put(KEY_ID, bean.id);
            contentValues.put(KEY_EXECUTOR, bean.executorClassName);
            contentValues.put(KEY_PRIORITY, bean.priority);
            contentValues.put(KEY_USER_ID, bean.userId);
            contentValues.put(KEY_STATE, bean.state);
            contentValues.put(KEY_EXECUTE_COUNT, bean.executeCount);
            contentValues.put(KEY_EXECUTE_AT, bean.executeAt);
            contentValues.put(KEY_RELATIONAL_ID, bean.relationalId);
            contentValues.put(KEY_EXTRAS, bean.extras);
            contentValues.put(KEY_VARIABLES, bean.encodeVariables());
            contentValues.put(KEY_CREATE_AT, bean.createAt);
            if (!(db instanceof android.database.sqlite.SQLiteDatabase)) {
                db.insert(TABLE, null, contentValues);
            } else {
                NBSSQLiteInstrumentation.insert(db, TABLE, null, contentValues);
            }
        }
    }

    /**
     * Updates only relationalId and updateAt of an existing row, or inserts the complete task when
     * contains finds no row. The relationalId is written either way.
     */
    public static void saveOnlyRelationalId(final BackstageTask bean, final DatabaseHelper helper) {
        final ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_RELATIONAL_ID, bean.relationalId);
        contentValues.put(KEY_UPDATE_AT, bean.updateAt);

        final boolean update = contains(bean.id, helper);
        final StringBuilder whereClause = new StringBuilder();
        if (update) {
            whereClause.append(KEY_ID).append('=').append(DatabaseUtils.sqlEscapeString(String.valueOf(bean.id)));
        }

        final SQLiteDatabase db = helper.getWritableDatabase();
        if (update) {
            if (!(db instanceof android.database.sqlite.SQLiteDatabase)) {
                db.update(TABLE, contentValues, whereClause.toString(), null);
            } else {
                NBSSQLiteInstrumentation.update(db, TABLE, contentValues, whereClause.toString(), null);
            }
        } else {
            contentValues.put(KEY_ID, bean.id);
            contentValues.put(KEY_EXECUTOR, bean.executorClassName);
            contentValues.put(KEY_PRIORITY, bean.priority);
            contentValues.put(KEY_USER_ID, bean.userId);
            contentValues.put(KEY_STATE, bean.state);
            contentValues.put(KEY_EXECUTE_COUNT, bean.executeCount);
            contentValues.put(KEY_EXECUTE_AT, bean.executeAt);
            contentValues.put(KEY_CONTENT, bean.content);
            contentValues.put(KEY_RELATIONAL_ID, bean.relationalId);
            contentValues.put(KEY_EXTRAS, bean.extras);
            contentValues.put(KEY_VARIABLES, bean.encodeVariables());
            contentValues.put(KEY_CREATE_AT, bean.createAt);
            if (!(db instanceof android.database.sqlite.SQLiteDatabase)) {
                db.insert(TABLE, null, contentValues);
            } else {
                NBSSQLiteInstrumentation.insert(db, TABLE, null, contentValues);
            }
        }
    }

    /**
     * Updates only executeAt and updateAt of an existing row, or inserts the complete task when
     * contains finds no row.
     */
    public static void saveOnlyExecuteAt(final BackstageTask bean, final DatabaseHelper helper) {
        final ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_EXECUTE_AT, bean.executeAt);
        contentValues.put(KEY_UPDATE_AT, bean.updateAt);

        final boolean update = contains(bean.id, helper);
        final StringBuilder whereClause = new StringBuilder();
        if (update) {
            whereClause.append(KEY_ID).append('=').append(DatabaseUtils.sqlEscapeString(String.valueOf(bean.id)));
        }

        final SQLiteDatabase db = helper.getWritableDatabase();
        if (update) {
            if (!(db instanceof android.database.sqlite.SQLiteDatabase)) {
                db.update(TABLE, contentValues, whereClause.toString(), null);
            } else {
                NBSSQLiteInstrumentation.update(db, TABLE, contentValues, whereClause.toString(), null);
            }
        } else {
            contentValues.put(KEY_ID, bean.id);
            contentValues.put(KEY_EXECUTOR, bean.executorClassName);
            contentValues.put(KEY_PRIORITY, bean.priority);
            contentValues.put(KEY_USER_ID, bean.userId);
            contentValues.put(KEY_STATE, bean.state);
            contentValues.put(KEY_EXECUTE_COUNT, bean.executeCount);
            contentValues.put(KEY_EXECUTE_AT, bean.executeAt);
            contentValues.put(KEY_CONTENT, bean.content);
            contentValues.put(KEY_RELATIONAL_ID, bean.relationalId);
            contentValues.put(KEY_EXTRAS, bean.extras);
            contentValues.put(KEY_VARIABLES, bean.encodeVariables());
            contentValues.put(KEY_CREATE_AT, bean.createAt);
            if (!(db instanceof android.database.sqlite.SQLiteDatabase)) {
                db.insert(TABLE, null, contentValues);
            } else {
                NBSSQLiteInstrumentation.insert(db, TABLE, null, contentValues);
            }
        }
    }

    /**
     * 更新已存在任务的状态、执行时间与执行次数
     * @param bean      BackstageTask任务对象
     * @param helper    数据源
     */
    public static void saveOutOfRangeGroupIfExist(BackstageTask bean, final DatabaseHelper helper){
        // Writes state, executeAt and executeCount of an existing row. updateAt is stamped from
        // the current clock rather than from bean.updateAt, and the object's own updateAt is not
        // changed, so the stored and in-memory values can differ afterwards. A missing row is not
        // created.
        final ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_STATE, bean.state);
        contentValues.put(KEY_EXECUTE_AT, bean.executeAt);
        contentValues.put(KEY_EXECUTE_COUNT, bean.executeCount);
        contentValues.put(KEY_UPDATE_AT, System.currentTimeMillis());

        final boolean update = contains(bean.id, helper);

        final StringBuilder whereClause = new StringBuilder();
        if(update){
            whereClause.append(KEY_ID).append('=').append(DatabaseUtils.sqlEscapeString(String.valueOf(bean.id)));
        }

        SQLiteDatabase db = helper.getWritableDatabase();

        if(update){
            if (!(db instanceof android.database.sqlite.SQLiteDatabase)) {
                db.update(TABLE, contentValues, whereClause.toString(), null);
            } else {
                NBSSQLiteInstrumentation.update(db, TABLE, contentValues, whereClause.toString(), null);
            }
        }
    }

    /**
     * 只保存状态值，不能为新增任务
     * @param taskId    taskId
     * @param state     state
     * @param helper    数据源
     */
    public static void saveOnlyStateIfExist(final String taskId, final int state,
                                            final DatabaseHelper helper){

        // Needs only the id, not a loaded task. If the id exists, its state and a fresh updateAt
        // are written; otherwise nothing happens. state is stored as given, with no check against
        // the STATE_ constants.
        final ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_STATE, state);
        contentValues.put(KEY_UPDATE_AT, System.currentTimeMillis());

        final boolean update = contains(taskId, helper);

        final StringBuilder whereClause = new StringBuilder();
        if(update){
            whereClause.append(KEY_ID).append('=').append(DatabaseUtils.sqlEscapeString(String.valueOf(taskId)));
        }

        SQLiteDatabase db = helper.getWritableDatabase();

        if(update){

            if (!(db instanceof android.database.sqlite.SQLiteDatabase)) {
                db.update(TABLE, contentValues, whereClause.toString(), null);
            } else {
                NBSSQLiteInstrumentation.update(db, TABLE, contentValues, whereClause.toString(), null);
            }
        }
    }

    /**
     * 修改state状态集合
     * @param executorClassName 需要修改“状态”的任务标识
     * @param originalState 	如果满足的原始状态值
     * @param targetState 		满足原始状态条件的会被修改成目标状态
     * @param helper
     */
    public static void updateAllState(final String executorClassName, final int originalState, final int
            targetState, final DatabaseHelper helper) {

        // Changes state across all tasks of one executor. For executor X with originalState
        // STATE_EXECUTING and targetState STATE_NORMAL, the filter is `executor`='X' AND
        // `state`=1, and every matching row gets state 0 and one shared updateAt. There is no
        // contains check; updateWithOnConflict is called directly with CONFLICT_REPLACE. Any
        // exception, including one from opening the database, is printed and swallowed, so the
        // caller gets no signal of failure.
        final ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_STATE, targetState);
        contentValues.put(KEY_UPDATE_AT, System.currentTimeMillis());

        final StringBuilder whereClause = new StringBuilder();
        // Only the executor name needs sqlEscapeString quoting; the state is an int and is
        // appended as a bare number.
        whereClause.append('`').append(KEY_EXECUTOR).append("`=").append(DatabaseUtils.sqlEscapeString(String.valueOf(executorClassName)));
        whereClause.append(" AND `").append(KEY_STATE).append("`=").append(originalState);
        try {
            final SQLiteDatabase db = helper.getWritableDatabase();
            db.updateWithOnConflict(TABLE, contentValues, whereClause.toString(), null, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**删除所有的任务数据
     * @param helper    数据库操作对象
     * @return返回删除的条数
     */
    public static int deleteAll(final DatabaseHelper helper){

        // A null where clause matches every row in the table. The method returns whatever the
        // delete call reports as its count.
        int count = 0;

        final SQLiteDatabase db = helper.getWritableDatabase();
        if (!(db instanceof android.database.sqlite.SQLiteDatabase)) {
            count = db.delete(TABLE, null, null);
        } else {
            count = NBSSQLiteInstrumentation.delete(db, TABLE, null, null);
        }

        return  count;
    }

    /** 根据任务Id来删除任务数据
     * @param taskId 任务Id
     * @param helper    数据库操作对象
     * @return 返回删除的条数；
     */
    public static int deleteByTaskId(final String taskId, final DatabaseHelper helper){

        // Matches at most one row because id is the primary key. No contains check is made; an
        // unknown id simply matches no row.
        final SQLiteDatabase db = helper.getWritableDatabase();

        final StringBuilder whereClause = new StringBuilder();
        whereClause.append(KEY_ID).append('=').append(DatabaseUtils.sqlEscapeString(String.valueOf(taskId)));

        int count = 0;

        if (!(db instanceof android.database.sqlite.SQLiteDatabase)) {
            count = db.delete(TABLE, whereClause.toString(), null);
        } else {
            count = NBSSQLiteInstrumentation.delete(db, TABLE, whereClause.toString(), null);
        }

        return  count;
    }

    /** 根据任务关联的ID----【relational】，来删除任务数据
     * @param relationId 任务关联的ID
     * @param helper    数据库操作对象
     * @return 返回删除的条数；
     */
    public static int deleteByRelationalId(final String relationId, final DatabaseHelper helper){
        // Unlike the id delete, this can remove many rows, one for every task sharing the
        // relationalId. A null argument becomes the quoted text 'null', so rows whose column is
        // SQL NULL do not match.
        final SQLiteDatabase db = helper.getWritableDatabase();

        final StringBuilder whereClause = new StringBuilder();
        whereClause.append(KEY_RELATIONAL_ID).append('=').append(DatabaseUtils.sqlEscapeString(String.valueOf(relationId)));

        int count = 0;
        if (!(db instanceof android.database.sqlite.SQLiteDatabase)) {
            count = db.delete(TABLE, whereClause.toString(), null);
        } else {
            count = NBSSQLiteInstrumentation.delete(db, TABLE, whereClause.toString(), null);
        }

        return count;
    }

    /**
     * 根据任务Id判断任务是否存在
     * @param id ID
     * @param helper 数据源
     * @return 是否存在
     */
    public static boolean contains(final String id, final DatabaseHelper helper) {
        // Opens a readable database and fetches every column of the matching rows only to count
        // them. Every save method calls this before choosing between update and insert.
        final SQLiteDatabase db = helper.getReadableDatabase();

        final StringBuilder whereClause = new StringBuilder();
        whereClause.append(KEY_ID).append('=').append(DatabaseUtils.sqlEscapeString(String.valueOf(id)));

        Cursor cursor = null;
        if (!(db instanceof android.database.sqlite.SQLiteDatabase)) {
            cursor = db.query(TABLE, null, whereClause.toString(), null, null, null, null);
        } else {
            cursor = NBSSQLiteInstrumentation.query(db, TABLE, null, whereClause.toString(), null, null, null, null);
        }

        boolean hasData = false;
        // A null cursor counts as not found. Otherwise the cursor is closed in finally, even if
        // getCount throws.
        if (null != cursor) {
            try {
                hasData = cursor.getCount() > 0;
            } finally {
                cursor.close();
            }
        }

        return hasData;
    }

    /**
     * Loads the whole table. Ordering by createAt ascending, then priority descending, puts older
     * tasks first and, among tasks created in the same millisecond, the higher priority number
     * first. Rows with (createAt, priority) of (1000, 2), (1000, 5) and (900, 1) come back as
     * (900, 1), (1000, 5), (1000, 2).
     */
    public static List<BackstageTask> finds(final DatabaseHelper helper) {
        final SQLiteDatabase db = helper.getReadableDatabase();

        Cursor cursor = null;
        if (!(db instanceof android.database.sqlite.SQLiteDatabase)) {
            cursor = db.query(TABLE, null, null, null, null, null,
                    new StringBuilder().append('`').
                            append(KEY_CREATE_AT).append("` ASC, `").append(KEY_PRIORITY).append("` DESC").toString());
        } else {
            cursor = NBSSQLiteInstrumentation.query(db, TABLE, null, null, null, null, null, new StringBuilder().append('`').
                    append(KEY_CREATE_AT).append("` ASC, `").append(KEY_PRIORITY).append("` DESC").toString());
        }

        List<BackstageTask> tasks;
        // A null cursor gives an empty list. Otherwise each row becomes a task through the Cursor
        // constructor, which also decodes its variables, and the cursor is closed in finally.
        if (null == cursor) {
            tasks = new ArrayList<>(0);
        } else {
            tasks = new ArrayList<>(cursor.getCount());
            try {
                while (cursor.moveToNext()) {
                    tasks.add(new BackstageTask(cursor));
                }
            } finally {
                cursor.close();
            }
        }

        return tasks;
    }

    /**
     * Uses the same filter and order as findsByExecutorAndState but keeps only the first row: the
     * oldest matching task, or the higher priority one on a createAt tie. Returns null when no row
     * matches or the cursor is null.
     */
    public static BackstageTask findByExecutorAndState(final String executorClassName, final int state, final DatabaseHelper helper) {

        final StringBuilder selection = new StringBuilder();
        selection.append('`').append(KEY_EXECUTOR).append("`=").append(DatabaseUtils.sqlEscapeString(String.valueOf(executorClassName)));
        selection.append(" AND `").append(KEY_STATE).append("`=").append(state);

        final SQLiteDatabase db = helper.getReadableDatabase();

        Cursor cursor = null;
        if (!(db instanceof android.database.sqlite.SQLiteDatabase)) {
            cursor = db.query(TABLE, null, selection.toString(), null, null, null,
                    new StringBuilder().append('`').
                            append(KEY_CREATE_AT).append("` ASC, `").append(KEY_PRIORITY).append("` DESC").toString());
        } else {
            cursor = NBSSQLiteInstrumentation.query(db, TABLE, null, selection.toString(), null, null, null,
                    new StringBuilder().append('`').
                            append(KEY_CREATE_AT).append("` ASC, `").append(KEY_PRIORITY).append("` DESC").toString());
        }

        BackstageTask backstageTask = null;
        if (null != cursor) {
            if (cursor.moveToNext()) {
                backstageTask = new BackstageTask(cursor);
            }

            cursor.close();
        }

        return backstageTask;
    }

    /**
     * 根据---执行器（特指）---和----状态（包含具体状态内容）---去查询任务集合；
     * @param executorClassName 待查询的执行器  Executor.class.getName()
     * @param state             待查询的任务状态 {@link #STATE_NORMAL},{@link #STATE_PAUSE}...
     * @param helper            数据源
     * @return 满足条件的任务集合
     */
    public static List<BackstageTask> findsByExecutorAndState(final String executorClassName, final int state,
                                                               final DatabaseHelper helper) {
        // Filters on executor and state together. The executor name is quoted and escaped, and the
        // state is compared as a plain number.
        final StringBuilder selection = new StringBuilder();
        selection.append('`').append(KEY_EXECUTOR).append("`=").append(DatabaseUtils.sqlEscapeString(String.valueOf(executorClassName)));
        selection.append(" AND `").append(KEY_STATE).append("`=").append(state);

        final SQLiteDatabase db = helper.getReadableDatabase();

        Cursor cursor = null;
        if (!(db instanceof android.database.sqlite.SQLiteDatabase)) {
            cursor = db.query(TABLE, null, selection.toString(), null, null, null,
                    new StringBuilder().append('`').
                            append(KEY_CREATE_AT).append("` ASC, `").append(KEY_PRIORITY).append("` DESC").toString());
        } else {
            cursor = NBSSQLiteInstrumentation.query(db, TABLE, null, selection.toString(), null, null, null,
                    new StringBuilder().append('`').
                            append(KEY_CREATE_AT).append("` ASC, `").append(KEY_PRIORITY).append("` DESC").toString());
        }

        List<BackstageTask> tasks;
        if (null == cursor) {
            tasks = new ArrayList<>(0);
        } else {
            tasks = new ArrayList<>(cursor.getCount());
            try {
                while (cursor.moveToNext()) {
                    tasks.add(new BackstageTask(cursor));
                }
            } finally {
                cursor.close();
            }
        }

        return tasks;
    }

    /**
     * 查询当前对应模块的任务数量---！！！特指用户ID(重点)
     * @param executorClassName 执行器名称
     * @param userId 用户ID
     * @param helper 数据源
     * @return 满足条件的任务数量
     */
    public static int obtainCount(final String executorClassName, final int userId,
                                  final DatabaseHelper helper) {
        // Counts through the cursor rather than a COUNT query, so every matching row is fetched
        // with all its columns; a null cursor counts as zero. Tasks of other users with the same
        // executor are not counted.
        final StringBuilder selection = new StringBuilder();
        selection.append('`').append(KEY_EXECUTOR).append("`=").append(DatabaseUtils.sqlEscapeString(String.valueOf(executorClassName)));
        selection.append(" AND `").append(KEY_USER_ID).append("`=").append(userId);

        final SQLiteDatabase db = helper.getReadableDatabase();

        Cursor cursor = null;
        if (!(db instanceof android.database.sqlite.SQLiteDatabase)) {
            cursor = db.query(TABLE, null, selection.toString(), null, null, null, null);
        } else {
            cursor = NBSSQLiteInstrumentation.query(db, TABLE, null, selection.toString(), null, null, null, null);
        }

        int count;
        if (null == cursor) {
            count = 0;
        } else {
            try {
                count = cursor.getCount();
            } finally {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * 查询当前对应模块的任务列表---！！！特指用户ID(重点)
     * @param executorClassName 执行器名称
     * @param userId 用户ID
     * @param helper 数据源
     * @return 满足条件的结果集合
     */
    public static List<BackstageTask> finds(final String executorClassName, final int userId, final DatabaseHelper helper) {

        // Same executor and user filter as obtainCount, but returns the rows as tasks in createAt
        // ascending, priority descending order.
        final StringBuilder selection = new StringBuilder();
        selection.append('`').append(KEY_EXECUTOR).append("`=").append(DatabaseUtils.sqlEscapeString(String.valueOf(executorClassName)));
        selection.append(" AND `").append(KEY_USER_ID).append("`=").append(userId);

        final SQLiteDatabase db = helper.getReadableDatabase();

        Cursor cursor = null;
        if (!(db instanceof android.database.sqlite.SQLiteDatabase)) {
            cursor = db.query(TABLE, null, selection.toString(), null, null, null,
                    new StringBuilder().append('`').
                            append(KEY_CREATE_AT).append("` ASC, `").append(KEY_PRIORITY).append("` DESC").toString());
        } else {
            cursor = NBSSQLiteInstrumentation.query(db, TABLE, null, selection.toString(), null, null, null,
                    new StringBuilder().append('`').
                            append(KEY_CREATE_AT).append("` ASC, `").append(KEY_PRIORITY).append("` DESC").toString());
        }

        List<BackstageTask> tasks;
        if (null == cursor) {
            tasks = new ArrayList<>(0);
        } else {
            tasks = new ArrayList<>(cursor.getCount());
            try {
                while (cursor.moveToNext()) {
                    tasks.add(new BackstageTask(cursor));
                }
            } finally {
                cursor.close();
            }
        }

        return tasks;
    }

    /**
     *  根据传入的状态值，查询任务
     * @param state      任务的状态值{@link #state}
     * @param helper     数据源
     * @return    BackstageTask集合
     */
    public static List<BackstageTask> finds(int state, final DatabaseHelper helper){

        // Matches one state across all executors and users; the state number is appended without
        // quoting.
        final StringBuilder selection = new StringBuilder();
        selection.append('`').append(KEY_STATE).append("`=").append(state);

        final SQLiteDatabase db = helper.getReadableDatabase();

        Cursor cursor = null;

        if (!(db instanceof android.database.sqlite.SQLiteDatabase)) {
            cursor = db.query(TABLE, null, selection.toString(), null, null, null,
                    new StringBuilder().append('`').
                            append(KEY_CREATE_AT).append("` ASC, `").append(KEY_PRIORITY).append("` DESC").toString());
        } else {
            cursor = NBSSQLiteInstrumentation.query(db, TABLE, null, selection.toString(), null, null, null,
                    new StringBuilder().append('`').
                            append(KEY_CREATE_AT).append("` ASC, `").append(KEY_PRIORITY).append("` DESC").toString());
        }

        List<BackstageTask> tasks;

        if(null == cursor){
            tasks = new ArrayList<>(0);
        } else {
            tasks = new ArrayList<>(cursor.getCount());

            try {
                while (cursor.moveToNext()) {
                    tasks.add(new BackstageTask(cursor));
                }
            } finally {
                cursor.close();
            }
        }
        return tasks;
    }


    /**
     *  根据状态集合，查询--不包含---或--包含这些状态的任务
     * @param stateList         任务的状态集合；为空时不做筛选
     * @param isIncluded        true-筛选出【包含】状态为任务状态集的任务
     *                          false-筛选出【不包含】状态为任务状态集的任务
     *
     * @param helper            数据源
     * @return BackstageTask集合
     */
    public static List<BackstageTask> finds(final int[] stateList, final boolean isIncluded,
                                        final DatabaseHelper helper){

        // A null or empty array leaves selection null, which the query treats as no filter, so
        // every row is returned whatever isIncluded says.
        String selection = null;

        if(null != stateList && stateList.length > 0){

            // For {3, 4} with isIncluded true, the loop builds `state` IN (3,4, and then the
            // trailing comma is removed and the parenthesis closed, giving `state` IN (3,4). With
            // isIncluded false it becomes `state` NOT IN (3,4). The 96 is only the builder's
            // starting capacity.
            final StringBuilder stringBuilder = new StringBuilder(96).append('`').append(KEY_STATE).append('`');
            stringBuilder.append(isIncluded ? " IN (" : " NOT IN (");

            for(int i = 0; i < stateList.length; i++){
                stringBuilder.append(stateList[i]).append(',');
            }

            // The array is non-empty in this branch, so there is always one trailing comma to
            // remove.
            stringBuilder.deleteCharAt(stringBuilder.length()-1);
            stringBuilder.append(')');

            selection = stringBuilder.toString();
        }

        final SQLiteDatabase db = helper.getReadableDatabase();

        Cursor cursor = null;

        if (!(db instanceof android.database.sqlite.SQLiteDatabase)) {
            cursor = db.query(TABLE, null, selection, null, null, null,
                    new StringBuilder().append('`').
                            append(KEY_CREATE_AT).append("` ASC, `").append(KEY_PRIORITY).append("` DESC").toString());
        } else {
            cursor = NBSSQLiteInstrumentation.query(db, TABLE, null, selection, null, null, null,
                    new StringBuilder().append('`').
                            append(KEY_CREATE_AT).append("` ASC, `").append(KEY_PRIORITY).append("` DESC").toString());
        }

        List<BackstageTask> tasks;

        if(null == cursor){
            tasks = new ArrayList<>(0);
        } else {
            tasks = new ArrayList<>(cursor.getCount());

            try {
                while (cursor.moveToNext()) {
                    tasks.add(new BackstageTask(cursor));
                }
            } finally {
                cursor.close();
            }
        }

        return tasks;
    }

    public static List<BackstageTask> finds(final String executorClassName,final int userId,final int state,
                                    final DatabaseHelper helper) {

        // Combines the executor, user and state filters with AND. Only the executor name is
        // quoted; the two ints are appended as numbers.
        final StringBuilder selection = new StringBuilder();
        selection.append('`').append(KEY_EXECUTOR).append("`=").append(DatabaseUtils.sqlEscapeString(String.valueOf(executorClassName)));
        selection.append(" AND `").append(KEY_USER_ID).append("`=").append(userId);
        selection.append(" AND `").append(KEY_STATE).append("`=").append(state);

        final SQLiteDatabase db = helper.getReadableDatabase();

        Cursor cursor = null;
        if (!(db instanceof android.database.sqlite.SQLiteDatabase)) {
            cursor = db.query(TABLE, null, selection.toString(), null, null, null,
                    new StringBuilder().append('`').
                            append(KEY_CREATE_AT).append("` ASC, `").append(KEY_PRIORITY).append("` DESC").toString());
        } else {
            cursor = NBSSQLiteInstrumentation.query(db, TABLE, null, selection.toString(), null, null, null,
                    new StringBuilder().append('`').
                            append(KEY_CREATE_AT).append("` ASC, `").append(KEY_PRIORITY).append("` DESC").toString());
        }

        List<BackstageTask> tasks;
        if (null == cursor) {
            tasks = new ArrayList<>(0);
        } else {
            tasks = new ArrayList<>(cursor.getCount());
            try {
                while (cursor.moveToNext()) {
                    tasks.add(new BackstageTask(cursor));
                }
            } finally {
                cursor.close();
            }
        }

        return tasks;
    }


    // --------------------------------------------------[ Constructors & Parcelable ]--------------------------------------------------

    protected BackstageTask(final Cursor cursor) {
        // Reads each column by name, so the cursor must come from a query that selects them all,
        // as the null projections in every query here do. getColumnIndex returns -1 for a column
        // that is absent.
        id = cursor.getString(cursor.getColumnIndex(KEY_ID));
        executorClassName = cursor.getString(cursor.getColumnIndex(KEY_EXECUTOR));
        priority = cursor.getInt(cursor.getColumnIndex(KEY_PRIORITY));
        userId = cursor.getInt(cursor.getColumnIndex(KEY_USER_ID));
        state = cursor.getInt(cursor.getColumnIndex(KEY_STATE));
        executeCount = cursor.getInt(cursor.getColumnIndex(KEY_EXECUTE_COUNT));
        executeAt = cursor.getLong(cursor.getColumnIndex(KEY_EXECUTE_AT));
        content = cursor.getString(cursor.getColumnIndex(KEY_CONTENT));
        relationalId = cursor.getString(cursor.getColumnIndex(KEY_RELATIONAL_ID));
        extras = cursor.getString(cursor.getColumnIndex(KEY_EXTRAS));
        updateAt = cursor.getLong(cursor.getColumnIndex(KEY_UPDATE_AT));
        createAt = cursor.getLong(cursor.getColumnIndex(KEY_CREATE_AT));

        // variables is decoded last, from the JSON column. A NULL column leaves the map empty
        // because decodeVariables returns early.
        final String decodeVariables = cursor.getString(cursor.getColumnIndex(KEY_VARIABLES));
        decodeVariables(decodeVariables);
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: id, executorClassName,
     * priority, userId, updateAt, createAt, content, relationalId, extras, executeCount,
     * executeAt, state, then the map. Adding or reordering a field on only one side shifts every
     * later read.
     */
    private BackstageTask(final Parcel in) {
        id = in.readString();
        executorClassName = in.readString();
        priority = in.readInt();
        userId = in.readInt();
        updateAt = in.readLong();
        createAt = in.readLong();
        content = in.readString();
        relationalId = in.readString();
        extras = in.readString();
        executeCount = in.readInt();
        executeAt = in.readLong();
        state = in.readInt();

        // A size of zero skips the loop and leaves variables empty. Otherwise that many key and
        // value string pairs follow, each read key first.
        final int mapSize = in.readInt();
        if (mapSize > 0) {
            for (int i = 0; i < mapSize; i++) {
                final String key = in.readString();
                final String value = in.readString();
                variables.put(key, value);
            }
        }
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        // This order is the contract the Parcel constructor reads back; both sides must change
        // together.
        parcel.writeString(id);
        parcel.writeString(executorClassName);
        parcel.writeInt(priority);
        parcel.writeInt(userId);
        parcel.writeLong(updateAt);
        parcel.writeLong(createAt);
        parcel.writeString(content);
        parcel.writeString(relationalId);
        parcel.writeString(extras);
        parcel.writeInt(executeCount);
        parcel.writeLong(executeAt);
        parcel.writeInt(state);

        // The entry count is written before the entries so the reader knows how many pairs to
        // consume. A map holding a=1 and b=2 ends the parcel with 2 followed by two key and value
        // pairs, in the map's iteration order.
        final int mapSize = variables.size();
        parcel.writeInt(mapSize); // 写入Map大小值
        if (mapSize > 0) {
            for (Map.Entry<String, String> entry : variables.entrySet()) {
                parcel.writeString(entry.getKey());
                parcel.writeString(entry.getValue());
            }
        }
    }

    /**
     * Parcelable requires this public static CREATOR field. createFromParcel rebuilds a task
     * through the private Parcel constructor, and newArray allocates an array whose slots all
     * start as null.
     */
    public static final Creator<BackstageTask> CREATOR = new Creator<BackstageTask>() {
        @Override
        public BackstageTask createFromParcel(final Parcel in) {
            return new BackstageTask(in);
        }

        @Override
        public BackstageTask[] newArray(final int size) {
            return new BackstageTask[size];
        }
    };
}

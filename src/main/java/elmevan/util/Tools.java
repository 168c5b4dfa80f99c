/*
 * Static helpers for an MD5 hex digest, null-to-empty text, lenient typed reads from a JSONObject,
 * an http prefix test, and reflection lookups of a class loader and a Parcelable CREATOR. Each
 * JSON reader fetches the raw value with opt and then branches on its runtime type. A string is
 * parsed, a matching numeric type is converted, and anything else falls back to zero or false. The
 * reflection helpers log failures and return null.
 */
package elmevan.util;

import android.os.Parcelable;
import android.text.TextUtils;

import elmevan.system.ELog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class Tools {
    /**
     * Private, so the class serves only as a holder of static methods.
     */
    private Tools() {
    }

    /**
     * 加密字符串
     * @param content 原始内容
     * @return 使用MD5算法加密后的内容
     */
    public static String md5(String content) throws NoSuchAlgorithmException {
        // 加密字符串
        MessageDigest md = MessageDigest.getInstance("MD5");
        // Hashes the bytes of content in the platform's default charset. A null content throws
        // NullPointerException here.
        md.update(content.getBytes());

        // 得到加密后的字符串
        byte b[] = md.digest();

        int i;

        StringBuffer buf = new StringBuffer("");
        // Turns each of the 16 digest bytes into two lowercase hex digits, giving a 32-character
        // string.
        for (int offset = 0; offset < b.length; offset++) {
            i = b[offset];
            // Java bytes are signed, so -1 is lifted to 255 ("ff"). Values below 16, such as 10,
            // get a leading zero and become "0a".
            if (i < 0)
                i += 256;
            if (i < 16)
                buf.append("0");
            buf.append(Integer.toHexString(i));
        }
        return buf.toString();
    }

    /**
     * 获取一个非<code>null</code>的<code>String</code>
     * @param source 原始<code>String</code>对象
     * @return 原样返回,如果原始<code>String</code>对象为<code>null</code>,则返回空串
     */
    public static String getNonNullText(String source) {
        return source == null ? "" : source;
    }

    /**
     * 获取JSON对象中的<code>int</code>属性
     * @param json 来源JSON对象
     * @param key 属性名
     * @return 返回的属性值.<BR/><BR/>
     * 支持字符串转换为数字类型:<BR/>
     * 1、如果<code>key</code>对应的属性值不存在,则返回<code>0</code>
     * 2、如果<code>key</code>对应的属性是<code>String</code>类型:
     * 2.1、如果内容是<code>""</code>,则返回<code>0</code>
     * 2.2、如果内容包含 <code>.</code> 号,则返回整数部分,例如:"134.34"返回<code>134</code>
     * 2.3、返回整数值.
     */
    public static int getInt(JSONObject json, String key) throws JSONException {
        int result = 0;
        // opt returns null for a missing key. Null matches no branch, so the result stays 0.
        Object value = json.opt(key);
        if (value instanceof String) {
            String text = (String) value;
            // Text with a decimal point is parsed as a float and cast, truncating toward zero:
            // "134.34" gives 134 and "-2.7" gives -2.
            if (!TextUtils.isEmpty(text) && text.contains(".")){
                float tmpData = Float.parseFloat(text);
                result = (int) tmpData;
            }else if(!TextUtils.isEmpty(text)){
                // Non-numeric text such as "abc" throws NumberFormatException, which the declared
                // JSONException does not cover.
                result = Integer.parseInt(text);
            }
        } else if (value instanceof Integer) {
            // Only Integer values are taken. A number held as Long or Double, such as 3.5, falls
            // through and returns 0.
            result = (Integer) value;
        }
        return result;
    }

    /**
     * 获取JSON对象中的<code>long</code>属性
     * @param json 来源JSON对象
     * @param key 属性名
     * @return 返回的属性值.<BR/><BR/>
     * 支持字符串转换为数字类型:<BR/>
     * 1、如果<code>key</code>对应的属性值不存在,则返回<code>0</code>
     * 2、如果<code>key</code>对应的属性是<code>String</code>类型:
     * 2.1、如果内容是<code>""</code>,则返回<code>0</code>
     * 2.2、返回长整数值.
     */
    public static long getLong(JSONObject json, String key) throws JSONException {
        long result = 0;
        Object value = json.opt(key);
        if (value instanceof String) {
            String text = (String) value;
            if (!TextUtils.isEmpty(text)) {
                // Text is parsed whole, so "12.5" throws NumberFormatException instead of
                // truncating as getInt does.
                result = Long.parseLong(text);
            }
        } else if (value instanceof Long) {
            // Both Long and Integer values are widened. A Double value returns 0.
            result = (Long) value;
        } else if (value instanceof Integer) {
            result = (Integer) value;
        }
        return result;
    }

    /**
     * 获取JSON对象中的<code>float</code>属性
     * @param json 来源JSON对象
     * @param key 属性名
     * @return 返回的属性值.<BR/><BR/>
     * 支持字符串转换为数字类型:<BR/>
     * 1、如果<code>key</code>对应的属性值不存在,则返回<code>0</code>
     * 2、如果<code>key</code>对应的属性是<code>String</code>类型:
     * 2.2、返回浮点数值.
     */
    public static float getFloat(JSONObject json, String key) throws JSONException {
        float result = 0;
        Object value = json.opt(key);
        if (value instanceof String) {
            String text = (String) value;
            if (!TextUtils.isEmpty(text)) {
                result = Float.parseFloat(text);
            }
        } else if (value instanceof Number) {
            // Any Number subclass is accepted, so Integer, Long and Double values all convert.
            result = ((Number) value).floatValue();
        }
        return result;
    }

    /**
     * 获取JSON对象中的<code>double</code>属性
     * @param json 来源JSON对象
     * @param key 属性名
     * @return 返回的属性值.<BR/><BR/>
     * 支持字符串转换为数字类型:<BR/>
     * 1、如果<code>key</code>对应的属性值不存在,则返回<code>0</code>
     * 2、如果<code>key</code>对应的属性是<code>String</code>类型:
     * 2.2、返回浮点数值.
     */
    public static double getDouble(JSONObject json, String key) throws JSONException {
        double result = 0;
        Object value = json.opt(key);
        if (value instanceof String) {
            String text = (String) value;
            if (!TextUtils.isEmpty(text)) {
                result = Double.parseDouble(text);
            }
        } else if (value instanceof Number) {
            // As in getFloat, any Number converts, here at double precision.
            result = ((Number) value).doubleValue();
        }
        return result;
    }

    /**
     * 获取JSON对象中的 <code>boolean</code> 属性
     * @param json 来源JSON对象
     * @param key 属性名
     * @return 返回的属性值.<BR/><BR/>
     * 支持字符串转换为 <code>boolean</code> 类型:<BR/>
     * 1、如果<code>key</code>对应的属性值不存在,则返回<code>false</code>
     * 2、如果<code>key</code>对应的属性是<code>String</code>类型:
     * 2.1、如果内容是<code>"1"</code>,则返回<code>true</code>,否则返回<code>false</code>
     * 2.2、返回转换后的 <code>boolean</code> 值
     * 3.如果<code>key</code>对应的属性是<code>Integer</code>类型:
     * 3.1、如果内容是<code>1</code>，则返回<code>true</code>,否则返回<code>false</code>
     * 3.2 返回转换后的 <code>boolean</code> 值
     * 4.如果<code>key</code>对应的属性是<code>Boolean</code>类型直接返回true/false
     */
    public static boolean getBoolean(JSONObject json, String key) throws JSONException {
        boolean result = false;
        Object value = json.opt(key);
        if (value instanceof String) {
            String text = (String) value;
            // Only the exact text "1" is true. "true", "yes" or "0" give false.
            result = "1".equals(text);
        }else if(value instanceof Integer){
            // Only the integer 1 is true. 0, 2 or -1 give false.
            result = 1 == (Integer)value;
        }else if(value instanceof Boolean){
            result = (Boolean)value;
        }
        return result;
    }

    /**
     * 判断字符串是否是以 "http" 开头
     * @param url 原始Url地址
     * @return 是否以 "http" 开头
     */
    public static boolean isHttp(String url) {
        return TextUtils.isEmpty(url) ? false : url.startsWith("http");
    }

    /**
     * 根据全限定名（带包名的类名）获取其<code>ClassLoader</code>
     *
     * @param className 全限定名,格式： packageName.SimpleClassName 如 elmevan.util.Tools
     */
    public static ClassLoader createClassLoader(String className){
        ClassLoader loader = null;
        try {
            // Returns null when the class cannot be found. A class from the bootstrap loader also
            // yields null from getClassLoader.
            loader = Class.forName(className).getClassLoader();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return loader;
    }


    /**
     * 根据全限定名（带包名的类名）创建<code>Parcelable</code>构造器
     * @param className 全限定名,格式： packageName.SimpleClassName 如 elmevan.util.Tools
     * @return 构造器对象
     */
    public static Parcelable.Creator<?> createParcelableCreator(String className){
        Parcelable.Creator<?> creator = null;
        try {
            // Reads the public static CREATOR field by reflection, hence get(null). If the class
            // or field is missing, or the value is not a Creator, the error is logged and null is
            // returned.
            creator = (Parcelable.Creator<?>) Class.forName(className).getField("CREATOR")
                    .get(null);
        } catch (Exception e) {
            ELog.e(e);
            e.printStackTrace();
        }
        return creator;
    }
}

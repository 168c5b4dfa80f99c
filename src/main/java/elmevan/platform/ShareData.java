/*
 * Holds one share request as it moves between screens and platform adapters: type and mode select
 * the share variant, and the remaining fields carry text, link and images. An instance can be
 * built empty, from a Parcel, or from a JSON object, and reset clears it for reuse. writeToParcel
 * and the Parcel constructor must handle fields in the same order, so a new field has to be added
 * to both at the same position.
 */
package elmevan.platform;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareData implements Parcelable
{
    public static final String CHANNEL_ID_QQ_SESSION = "qq_session";
    public static final String CHANNEL_ID_QQ_ZONE = "qq_zone";
    public static final String CHANNEL_ID_WEIBO = "weibo";
    public static final String CHANNEL_ID_WEIXIN_FRIEND = "wx_friend";
    public static final String CHANNEL_ID_WEIXIN_SESSION = "wx_session";

    /**
     * Compared with QQ.SHARE_TYPE_QZONE by the QQ adapter.
     */
    public int type;
    public int mode;
    public long timestamp;
    public String title;
    public String content;
    public String url;
    public String imagePath;
    public String imageUrl;
    /**
     * The list object itself never changes; readStringList and reset fill or clear it in place.
     */
    public final ArrayList<String> imagePaths = new ArrayList<>();

    public ShareData()
    {
    }

    public ShareData(Parcel in)
    {
        type = in.readInt();
        mode = in.readInt();
        timestamp = in.readLong();
        title = in.readString();
        content = in.readString();
        url = in.readString();
        imagePath = in.readString();
        imageUrl = in.readString();
        in.readStringList(imagePaths);
    }

    public ShareData(JSONObject json) throws JSONException
    {
        // Only text, link and image URL are read; type, mode and timestamp stay 0 and imagePaths
        // stays empty.
        title = json.optString("title");
        // content takes precedence over desc when both exist; with neither key, content stays
        // null.
        if (json.has("content"))
        {
            content = json.optString("content");
        }
        else if (json.has("desc"))
        {
            content = json.optString("desc");
        }
        url = json.optString("url");
        // coverUrl takes precedence over pic; with neither key, imageUrl stays null.
        if (json.has("coverUrl"))
        {
            imageUrl = json.optString("coverUrl");
        }
        else if (json.has("pic"))
        {
            imageUrl = json.optString("pic");
        }
    }

    /**
     * Returns every field to the state the no-argument constructor leaves, so one instance can be
     * reused.
     */
    public void reset()
    {
        mode = 0;
        type = 0;
        timestamp = 0;

        imageUrl = null;
        imagePath = null;

        url = null;
        content = null;
        title = null;

        imagePaths.clear();
    }

    @Override
    public int describeContents()
    {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(type);
        dest.writeInt(mode);
        dest.writeLong(timestamp);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(url);
        dest.writeString(imagePath);
        dest.writeString(imageUrl);
        dest.writeStringList(imagePaths);
    }

    public static final Creator<ShareData> CREATOR = new Creator<ShareData>()
    {
        public ShareData createFromParcel(Parcel in)
        {
            return new ShareData(in);
        }

        public ShareData[] newArray(int size)
        {
            return new ShareData[size];
        }
    };

    /**
     * Copies from the argument, not from this instance, and leaves imagePath, imageUrl and
     * imagePaths empty in the copy.
     */
    public ShareData cloneWithoutImage(ShareData data)
    {
        ShareData result = new ShareData();

        result.type = data.type;
        result.mode = data.mode;
        result.timestamp = data.timestamp;
        result.title = data.title;
        result.content = data.content;
        result.url = data.url;

        return result;
    }
}

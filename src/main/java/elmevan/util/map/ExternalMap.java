/*
 * Describes an external map app by display name, a package-name fragment and a URL template, and
 * can travel in a Parcel. isInstalled looks the fragment up among installed apps and stores the
 * matching full package name in installPackageName, which callers can prefer when starting the
 * app. getCallUrl fills the template with the origin and destination.
 */
package elmevan.util.map;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ExternalMap implements Parcelable {

    public static final Creator<ExternalMap> CREATOR = new Creator<ExternalMap>() {

        @Override
        public ExternalMap createFromParcel(Parcel source) {
            return new ExternalMap(source);
        }

        @Override
        public ExternalMap[] newArray(int size) {
            return new ExternalMap[size];
        }
    };

    public final String name;
    public final String packageName;
    public final String urlTemplate;
    public String installPackageName;

    public ExternalMap(String name, String packageName, String urlTemplate) {
        this.name = name;
        this.packageName = packageName;
        this.urlTemplate = urlTemplate;
    }

    /**
     * Reads the four strings in the order writeToParcel writes them. Changing one order without
     * the other mixes up the fields.
     */
    private ExternalMap(Parcel in) {
        name = in.readString();
        packageName = in.readString();
        urlTemplate = in.readString();
        installPackageName =  in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(packageName);
        dest.writeString(urlTemplate);
        dest.writeString(installPackageName);
    }

    /**
     * Scans every installed app and takes the first whose package name contains packageName as a
     * substring; for example, "minimap" matches "com.autonavi.minimap". The full name is kept in
     * installPackageName. When nothing matches, installPackageName keeps its earlier value.
     */
    public boolean isInstalled(PackageManager pm) {
        List<ApplicationInfo> apps = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo i : apps) {
            if(i.packageName.indexOf(packageName) != -1){
                installPackageName = i.packageName;
                return true;
            }
        }
        return false;
    }

    public String getCallUrl(double oriLatitude, double oriLongitude, String oriName, double destLatitude, double destLongitude, String destName) {
        // #1/#2 are the origin lat/lng, #3/#4 the destination lat/lng, #5/#6 the origin and
        // destination names. For example, 39.9 becomes "39.9". Names are URL-encoded and a null
        // name becomes empty.
        return urlTemplate.replace("#1", String.valueOf(oriLatitude))
                .replace("#2", String.valueOf(oriLongitude))
                .replace("#3", String.valueOf(destLatitude))
                .replace("#4", String.valueOf(destLongitude))
                .replace("#5", encodeName(oriName))
                .replace("#6", encodeName(destName));
    }

    private static String encodeName(String value) {
        return value == null ? "" : Uri.encode(value);
    }
}

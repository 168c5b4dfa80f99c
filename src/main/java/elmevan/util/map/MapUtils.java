/*
 * Helpers for finding installed map apps and for building intents that open a location in one.
 */
package elmevan.util.map;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import elmevan.system.ELog;

import java.util.List;

public class MapUtils {

    public static void logInstalledMaps(PackageManager pm) {
        List<ApplicationInfo> apps = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo i : apps) {
            // Matches "map" or "Map" anywhere in the package name. The test is case-sensitive, so
            // "MAP" alone is not matched.
            if(i.packageName.indexOf("map") != -1 || i.packageName.indexOf("Map") != -1) {
                ELog.i("Package:" + i.packageName);
            }
        }
    }

    public static Intent getMapApplicationIntent(double latitude, double longitude) {
        // Builds a geo URI from the coordinates; for example, 39.9 and 116.4 give
        // "geo:39.9,116.4". No package is set, so the system picks the handling app.
        String uri = "geo:" + latitude + "," + longitude;
        return new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
    }

    public static Intent getMapApplicationIntent(double latitude, double longitude, Map target) {
        String uri = "geo:" + latitude + "," + longitude;
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
        // Limits the intent to the chosen map app's package.
        intent.setPackage(target.getPackageName());
        return intent;
    }

    public static boolean checkPackageExist(Context context, String packageName) {
        if(!TextUtils.isEmpty(packageName)){
            try {
                // getApplicationInfo throws NameNotFoundException for an unknown package, which
                // ends in false. A null or empty name gives false without a lookup.
                ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(
                        packageName, PackageManager.GET_META_DATA);
                if(applicationInfo != null){
                    return true;
                }
            } catch (PackageManager.NameNotFoundException e) {

            }
        }
        return false;
    }
}

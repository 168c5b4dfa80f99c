/*
 * Decides whether an intro panel should appear and attaches it over an activity's content. The
 * panel is built by reflection through its Context constructor, and its getVersion is compared
 * with the version stored in Config under the "intro-" prefix plus the class name.
 * IntroPanel.onClose writes the new version back through updateVersion under the same key.
 */
package com.ixrivel.travel.journey.edit.widget.intro;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.ixrivel.travel.Config;

public class IntroPanelManager {

    private static final String PREX = "intro-";

    public static IntroPanel init(Activity activity,
                                  Class<? extends IntroPanel> introPanelClass) {
        try {
            String name = introPanelClass.getName();
            int ver = Config.getIntroVersion(PREX + name);

            // Needs a constructor that takes exactly one Context; reflection failures are caught
            // below and give null.
            IntroPanel idp = introPanelClass.getDeclaredConstructor(
                    Context.class).newInstance(activity);
            int newVer = idp.getVersion();
            // Example: with 2 stored, a panel version of 3 is shown, 2 returns null, and -1 is
            // never shown.
            if (newVer < 0 || newVer <= ver) {
                return null;
            }
            // All steps start hidden; the caller must call show on the returned panel to display
            // the first one.
            idp.init();

            activity.addContentView(idp, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            return idp;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Package-private; IntroPanel.onClose calls it with the panel's class name, and it must use
     * the same prefix as init.
     */
    static void updateVersion(String targetPageName, int ver) {
        Config.setIntroVersion(PREX + targetPageName, ver);
    }
}

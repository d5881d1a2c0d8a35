/*
 * Grants the promo tier when one fixed companion package is installed and the user is neither pro
 * nor promo. It then confirms the unlock by showing the image dialog, not a toast, despite the
 * method name.
 */
package com.talrilin.promo;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.talrilin.utils.UserSettings;

import java.util.List;

public class MyAppFree {

    public static void promoCheck(Activity context){
        if(UserSettings.getProVersion(context)){
        }
        else if(UserSettings.getPromoVersion(context)){
        }else {
            if(hasPromoPackage(context)){
                if(isPromoDate()) {
                    UserSettings.setPromoVersion(context, true);
                    toastPromoMessage(context);
                }
            }
        }
    }

    /**
     * Does a case-insensitive scan of all installed packages and stops at the first match; it
     * returns false when nothing matches.
     */
    private static boolean hasPromoPackage(Activity context){
        boolean hasPromoPackage = false;
        final PackageManager pm = context.getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        for (PackageInfo pi : packages) {
            //filter only for MyAppFree
            if(pi.packageName.equalsIgnoreCase("myappfreesrl.com.myappfree")){
                hasPromoPackage = true;
                break;
            }
        }
        return hasPromoPackage;
    }

    /**
     * Always true, so only the package check gates the unlock.
     */
    private static boolean isPromoDate() {
        return true;
    }

    /**
     * Public, so it can show the dialog without the package check; each call builds a new
     * MyAppFreeDialog.
     */
    public static void toastPromoMessage(Activity context) {
        MyAppFreeDialog dialog = new MyAppFreeDialog(context);
        dialog.show();
    }
}

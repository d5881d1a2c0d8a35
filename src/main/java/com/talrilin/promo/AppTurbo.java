/*
 * Grants the promo tier and confirms it with a toast when one of three fixed companion packages is
 * installed and the user is neither pro nor promo. The date gate always returns true, so the
 * package check alone decides whether the unlock happens.
 */
package com.talrilin.promo;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.talrilin.app.R;
import com.talrilin.utils.UserSettings;

import java.util.List;

public class AppTurbo {


    public static void promoCheck(Activity context){
        if(UserSettings.getProVersion(context)){
        }
        else if(UserSettings.getPromoVersion(context)){
        }else {
            if(hasTurboPackage(context)){
                if(isPromoDate()) {
                    UserSettings.setPromoVersion(context, true);
                    toastPromoMessage(context);
                }
            }
        }
    }

    /**
     * Scans every installed package, fetched with no extra flags, and stops at the first
     * case-insensitive match against the three names; an empty list yields false.
     */
    private static boolean hasTurboPackage(Activity context){
        boolean hasTurboPackage = false;
        final PackageManager pm = context.getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        for (PackageInfo pi : packages) {
            //filter only for Appturbo
            if(pi.packageName.equalsIgnoreCase("com.appturbo.appturboCA2015") || pi.packageName.equalsIgnoreCase("com.appturbo.appoftheday2015") || pi.packageName.equalsIgnoreCase("com.appturbo.appofthenight")){
                hasTurboPackage = true;
                break;
            }
        }
        return hasTurboPackage;
    }

    /**
     * Always true, so only hasTurboPackage gates the unlock in promoCheck.
     */
    private static boolean isPromoDate() {
        return true;
    }

    /**
     * Reads the night promo message from resources and shows it as a long toast.
     */
    private static void toastPromoMessage(Activity context) {
    	String message = context.getResources().getString(R.string.msg_promo_unlocked_night);
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        toast.show();
    }
}

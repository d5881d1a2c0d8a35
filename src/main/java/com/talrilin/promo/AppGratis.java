/*
 * Unlocks the promo tier only on a fixed three-day span of one month and year, and only for users
 * who are neither pro nor already promo. It saves the promo flag and shows a toast first. It then
 * registers a Batch unlock listener and redeems a fixed code, so the flag stays saved whatever the
 * redemption does.
 */
package com.talrilin.promo;

import android.app.Activity;
import android.text.format.Time;
import android.widget.Toast;

import com.batch.android.Batch;
import com.batch.android.BatchCodeListener;
import com.batch.android.BatchUnlockListener;
import com.batch.android.CodeErrorInfo;
import com.batch.android.FailReason;
import com.batch.android.Offer;
import com.talrilin.app.R;
import com.talrilin.utils.UserSettings;

public class AppGratis {
	
	public static void promoCheck(Activity context) {

        // The empty branches skip pro users and existing promo users, so once the flag is saved,
        // later calls do nothing.
        if (UserSettings.getProVersion(context)) {
        } else if (UserSettings.getPromoVersion(context)) {
        } else {
            if (isPromoDate()) {
                UserSettings.setPromoVersion(context, true);
                String pro = context.getResources().getString(R.string.msg_promo_unlocked_gratis);
                Toast.makeText(context, pro, Toast.LENGTH_LONG).show();
        		// Both listeners ignore their results and any exception here is dropped, so the
        		// saved flag and the toast are the only effects callers see.
        		try {
            		Batch.Unlock.setUnlockListener(new BatchUnlockListener() {

						@Override
						public void onRedeemAutomaticOffer(Offer arg0) {
						}
            		    
						});
            		Batch.Unlock.redeemCode("appgratis", new BatchCodeListener() {

						@Override
						public void onRedeemCodeFailed(String arg0,
								FailReason arg1, CodeErrorInfo arg2) {
						}

						@Override
						public void onRedeemCodeSuccess(String arg0,
								Offer arg1) {
						}
            		});
            		} catch (Exception e) {
            		}
            }
        }

    }
	
	 private static boolean isPromoDate() {
        Time today = new Time();
        today.setToNow();
        // Time.month counts from zero, so 11 is the twelfth month; both day bounds are inclusive.
        return today.year==2015 && today.month==11 && today.monthDay>=4 && today.monthDay<=6;
    }

}

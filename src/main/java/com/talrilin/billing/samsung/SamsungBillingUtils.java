/*
 * Buys and restores the pro item through the SamsungIapHelper instance obtained with IAP_MODE. A
 * purchase starts a payment for PRO_ITEM_ID. An error code of 0 counts as success and sets the pro
 * flag, removes ads, tracks the purchase and toasts. Otherwise the error string is tracked and
 * shown. Restoring fetches an item list and grants pro if PRO_ITEM_ID is among the items. Both
 * paths report only through toasts and analytics and return nothing to the caller.
 */
package com.talrilin.billing.samsung;

import android.app.Activity;
import android.widget.Toast;

import com.myapp.ads.AdsController;
import com.talrilin.app.R;
import com.talrilin.app.tracker.AnalyticsTracker;
import com.talrilin.utils.UserSettings;

import java.util.ArrayList;

public class SamsungBillingUtils {
	
	private static final String ITEM_TYPE = "01";
	/**
	 * Compared by equals against each item id during recovery and passed to startPayment.
	 */
	public static final String PRO_ITEM_ID = "talrilin_pro_version";
	private static final int IAP_MODE = 0;

	
	/*
	 * Purchase Utils
	 */
	public static void samsungPurchasePro(final Activity context) {
		SamsungIapHelper samsungIapHelper = SamsungIapHelper.getInstance(context, IAP_MODE);
		samsungIapHelper.startPayment(PRO_ITEM_ID, true, true, new OnPaymentListener() {
			
			@Override
			public void onPayment(ErrorVo _errorVo, PurchaseVo _purchaseVo) {
				// A null error object is treated as failure, with an empty error string.
				if (_errorVo != null && _errorVo.getErrorCode() == 0) {
					UserSettings.setProVersion(context, true);

					AdsController.getInstance().destroy(context);
					AnalyticsTracker.trackPremiumPurchase(context);

					String success = context.getResources().getString(R.string.msg_premium_purchase);
					Toast toast = Toast.makeText(context, success, Toast.LENGTH_LONG);
					toast.show();
				} else {
					String errorString = _errorVo == null ? "" : _errorVo.getErrorString();
					AnalyticsTracker.trackBillingError(context, "Billing Error:" + errorString);

					String errorMsg = context.getResources().getString(R.string.msg_error_billing);
					Toast toast = Toast.makeText(context, errorMsg + ": " + errorString, Toast.LENGTH_LONG);
					toast.show();
				}
				
				// Both objects are dumped to standard output after every payment result, success
				// or failure.
				String msg = _errorVo == null ? "" : _errorVo.dump() + "\n\n";
				msg += _purchaseVo == null ? "" : _purchaseVo.dump();
				System.out.println("Samsung Purchase: " + msg);
			}
		});	
	}

	
	public static void samsungRecoverPro(final Activity context) {
    	SamsungIapHelper samsungIapHelper = SamsungIapHelper.getInstance(context, IAP_MODE);
		samsungIapHelper.getItemList(1, 15, ITEM_TYPE, 0, new OnGetItemListener() {
			
			@Override
			public void onGetItem(ErrorVo _errorVo, ArrayList<ItemVo> _itemList) {
				// With error code 0 and a list such as [other, talrilin_pro_version], the loop
				// reaches the second item, sets pro and toasts once. A non-empty list without the
				// pro item changes nothing and shows no toast.
				if (_errorVo != null && _errorVo.getErrorCode() == 0) {
					if (_itemList != null && _itemList.size() > 0) {
						for (ItemVo item : _itemList) {
							if (item.getItemId().equals(PRO_ITEM_ID)) {
								UserSettings.setProVersion(context, true);

								AdsController.getInstance().destroy(context);
								AnalyticsTracker.trackProRecover(context);

								String recoveredMsg = context.getResources().getString(R.string.msg_restore_success);
								Toast forget = Toast.makeText(context, recoveredMsg, Toast.LENGTH_LONG);
								forget.show();
								// The loop stops at the first match, so duplicates cannot trigger
								// extra toasts or analytics events.
								break;
							}
						}
					} else {
						String noItemsMsg = context.getResources().getString(R.string.msg_restore_noitems);
						Toast forget = Toast.makeText(context, noItemsMsg, Toast.LENGTH_LONG);
						forget.show();
					}
				} else {
					// A null error object or a non-zero code is tracked and shown with the store's
					// error string, which is empty when the object is null.
					String errorString = _errorVo == null ? "" : _errorVo.getErrorString();
					AnalyticsTracker.trackBillingError(context, "Billing Error:" + errorString);

					String errorMsg = context.getResources().getString(R.string.msg_error_billing);
					Toast toast = Toast.makeText(context, errorMsg + "- " + errorString, Toast.LENGTH_LONG);
					toast.show();
				}
			}
		});
	}
}

/*
 * Restores premium status by querying the store inventory and syncing the local pro flag, then
 * toasts the outcome. The same flow as the purchase task is used: a dialog in onPreExecute,
 * polling in doInBackground until a setup or inventory callback sets initialized, and the result
 * in onPostExecute. No purchase is ever started, setup and query failures are not sent to
 * analytics, and the helper is disposed in every outcome.
 */
package com.talrilin.billing;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import com.myapp.ads.AdsController;
import com.talrilin.app.R;
import com.talrilin.app.tracker.AnalyticsTracker;
import com.talrilin.utils.UserSettings;

public class BillingPremiumRecoverTask extends UiAsyncTask {
	private Activity context;
	private ProgressDialog dialog;
	
	// states
	private volatile boolean hasPremium = false;
	private volatile boolean initialized = false;
	private volatile boolean error = false;

	// billing
	private IabHelper mHelper;

	public BillingPremiumRecoverTask(final Activity context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		// show loading dialog
		String msg = context.getResources().getString(R.string.dlg_loading);
		dialog = ProgressDialog.show(context, "", msg, true);
		dialog.show();
	}

	@Override
	protected void doInBackground() {
		// This starts the setup asynchronously; the loop below waits in 100 ms steps, ignoring
		// interrupts, until a callback marks it done.
		initialiseBilling();

		// wait until initialization is done
		while (!initialized) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}
	}

	@Override
	protected void onPostExecute() {
		dialog.cancel();
		
		// show messages
		String errorMsg = context.getResources().getString(R.string.msg_error_billing);
		String recoveredMsg = context.getResources().getString(R.string.msg_restore_success);
		String noItemsMsg = context.getResources().getString(R.string.msg_restore_noitems);
		
		// The toast has three outcomes: setup or query failed gives the error message, a
		// successful query with no purchase gives the no-items message, and a found purchase gives
		// the success message.
		if (error) {
			message(errorMsg);
		} else if (!hasPremium) {
			message(noItemsMsg);
		} else {
			message(recoveredMsg);
		}
	    
	    // initialiseBilling always assigns the helper before the wait, so it is released here
	    // whatever the outcome.
	    if (mHelper != null) {
	    	mHelper.dispose();
	    	mHelper = null;
	    }
	}

	/*
	 * Billing
	 */
	// create in app billing client and query the inventory
	private void initialiseBilling() {
		// create billing client
		mHelper = new IabHelper(context, BillingConfig.getApplicationKey());

		// start setup
		IabHelper.OnIabSetupFinishedListener listener = new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				// A failed setup ends the wait with an error; on success initialized stays false
				// until the inventory query returns.
				if (!result.isSuccess()) {
					initialized = true;
					error = true;
				} else {
					mHelper.queryInventoryAsync(createIabInventoryListener());
				}
			}
		} ;
		mHelper.startSetup(listener);
	}

	// query inventory to check if premium is active
	private IabHelper.QueryInventoryFinishedListener createIabInventoryListener() {
		return new IabHelper.QueryInventoryFinishedListener() {
			public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
				if (!result.isSuccess()) {
					initialized = true;
					error = true;
				} else {
					String premium_ultimate = BillingConfig.getPremiumProductSku();
					boolean localPremiumUltimate = UserSettings.getProVersion(context);
					
					boolean hasPurchase = (inventory.getPurchase(premium_ultimate) != null) ? true : false;
					
					// update local version (takes precedence)
					if (!localPremiumUltimate && hasPurchase) {
						UserSettings.setProVersion(context, true);

						AdsController.getInstance().destroy(context);
						AnalyticsTracker.trackProRecover(context);
					}
					if (localPremiumUltimate && !hasPurchase) {
						UserSettings.setProVersion(context, false);
					}
					
					// update local vars
					hasPremium = hasPurchase;
					// hasPremium is written before the volatile initialized, so onPostExecute
					// reads the final value.
					initialized = true;
					error = false;
				}
			}
		} ;
	}


	public void message(final String msg) {
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
		toast.show();
	}
}

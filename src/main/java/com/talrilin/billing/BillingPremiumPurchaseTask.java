/*
 * Checks whether the premium item is already owned and, if it is not, starts the store purchase
 * flow, with a loading dialog shown meanwhile. onPreExecute shows the dialog, doInBackground
 * starts the IabHelper setup and polls until a billing callback sets initialized, and
 * onPostExecute then either reports an error or ownership, or launches the purchase. The volatile
 * flags are written by the setup and inventory callbacks and read by the polling loop and
 * onPostExecute. The purchase callback saves the pro flag, records analytics and removes ads.
 */
package com.talrilin.billing;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import com.myapp.ads.AdsController;
import com.talrilin.app.R;
import com.talrilin.app.TapTapSettingsActivity;
import com.talrilin.app.tracker.AnalyticsTracker;
import com.talrilin.utils.UserSettings;

public class BillingPremiumPurchaseTask extends UiAsyncTask {
	private Activity context;

	private ProgressDialog dialog;
	
	// states
	private volatile boolean initialized = false;
	/**
	 * Set only when setup or the inventory query fails; a successful query resets it to false.
	 */
	private volatile boolean error = false;
	/**
	 * Ownership is checked against BillingConfig.getPremiumProductSku(), not against productSKU.
	 */
	private volatile boolean hasPro = false;


	/**
	 * SKU passed to launchPurchaseFlow once the inventory shows no existing purchase.
	 */
	private String productSKU = "";

	// billing
	private IabHelper mHelper;

	public BillingPremiumPurchaseTask(final Activity context, final String productSKU) {
		super(context);
		this.context = context;
		this.productSKU = productSKU;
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
		// This only starts the asynchronous setup and returns at once; the loop below is what
		// holds the background thread.
		initialiseBilling();

		// wait until initialization is done
		while (!initialized) {
			try {
				// The loop polls every 100 ms with no timeout, and interrupts are ignored, so it
				// ends only when a callback sets initialized.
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
		String hasPremium = context.getResources().getString(R.string.msg_has_premium);
		
		if (error) {
			message(errorMsg);
		} else if (hasPro) {
			message(hasPremium);
		}
		
	    // The purchase starts only after a successful inventory query found no purchase. For
	    // example, if setup fails, initialized and error are both true, so the user gets the error
	    // toast and the helper is disposed.
	    if (initialized && !error && !hasPro) {
	    	// The helper is handed over and left undisposed, because the purchase flow started on
	    	// the next line keeps using it.
	    	TapTapSettingsActivity.mHelper = mHelper;
			mHelper.launchPurchaseFlow(context, productSKU, BillingConfig.PRO_REQUEST, getPurchaseCallback(context, productSKU), "");
	    } else {
	    	// handle error
	    	mHelper.dispose();
	    	// Reached both on error and when pro is already owned.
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
				// A failed setup ends the wait with an error. A successful setup leaves
				// initialized false until the inventory query answers.
				if (!result.isSuccess()) {
					initialized = true;
					error = true;
					AnalyticsTracker.trackBillingError(context, "onIabSetupFinished() " + result.getMessage());
				} else {
					mHelper.queryInventoryAsync(iabInventoryListener());
				}
			}
		} ;
		mHelper.startSetup(listener);
	}

	// query inventory to check if premium is active
	private IabHelper.QueryInventoryFinishedListener iabInventoryListener() {
		return new IabHelper.QueryInventoryFinishedListener() {
			public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
				if (!result.isSuccess()) {
					initialized = true;
					error = true;

					AnalyticsTracker.trackBillingError(context, "onQueryInventoryFinished() " + result.getMessage());
				} else {
					String premium_ultimate = BillingConfig.getPremiumProductSku();
					boolean localPremiumUltimate = UserSettings.getProVersion(context);
					
					// The item counts as owned whenever the inventory holds any purchase for the
					// configured SKU.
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
					hasPro = hasPurchase;
					// hasPro is written before the volatile initialized, so the polling loop that
					// sees initialized as true also sees the final hasPro.
					initialized = true;
					error = false;
					
					AnalyticsTracker.trackBillingInitialized(context);
				}
			}
		} ;
	}
	/*
	 * Purchase utils
	 */
	public IabHelper.OnIabPurchaseFinishedListener getPurchaseCallback(final Activity context, final String productSKU) {
		return new IabHelper.OnIabPurchaseFinishedListener() {
			// Cancellation is only tracked, other failures also toast the store message, and
			// success stores the pro flag, thanks the user and removes ads.
			public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
				// -1005: purchase canceled by the user
				if (result.getResponse() == -1005) {
					AnalyticsTracker.trackBillingCanceled(context);
				} else if (!result.isSuccess())  {
					AnalyticsTracker.trackBillingError(context, "onIabPurchaseFinished() " + result.getMessage());
					
					message(result.getMessage());
				} else if (result.isSuccess()) {
					UserSettings.setProVersion(context, true);
					AnalyticsTracker.trackPremiumPurchase(context);

					String success = context.getResources().getString(R.string.msg_premium_purchase);
					message(success);

					AdsController.getInstance().destroy(context);
				}
			}
		} ;
	}

	/*
	 * Utils
	 */
	public void message(final String msg) {
		// Long toast used both from onPostExecute and from the purchase callback.
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
		toast.show();
	}
}

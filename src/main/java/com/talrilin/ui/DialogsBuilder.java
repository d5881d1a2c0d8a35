/*
 * Static builders for the app's alert dialogs: a rating prompt, an uninstall notice, a
 * notification on/off choice and a premium purchase menu. Each fills an AlertDialog.Builder from
 * string resources and wires button listeners that change UserSettings, send analytics, or start
 * billing or store activity, then creates and shows the dialog. The rating dialog also ends the
 * caller's activity on every path. The notification dialog restarts a running tap service after
 * saving the choice.
 */
package com.talrilin.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.talrilin.app.AppConfig;
import com.talrilin.app.R;
import com.talrilin.app.TapTapService;
import com.talrilin.billing.BillingConfig;
import com.talrilin.billing.BillingPremiumPurchaseTask;
import com.talrilin.billing.BillingPremiumRecoverTask;
import com.talrilin.billing.samsung.SamsungBillingUtils;
import com.talrilin.app.tracker.AnalyticsTracker;
import com.talrilin.utils.UiUtils;
import com.talrilin.utils.UserSettings;

public class DialogsBuilder {

	/**
	 * Finishes the activity at once when the app is already marked rated. Otherwise it shows a
	 * non-cancelable prompt whose three buttons all end by dismissing it and finishing the
	 * activity, so callers should expect the activity to close.
	 */
	public static void showRateDialog(final Activity context){
		boolean showRates = true;
		if(UserSettings.getAppRated(context)){
			showRates = false;
		}
		
		if (!showRates){
			context.finish();
		}else{	
			AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(context);
			String dlgTitle = context.getResources().getString(R.string.rate_dlg_title);
	 		dlgAlert.setTitle(dlgTitle);
	 		
	 		RelativeLayout contentView = new RelativeLayout(context);
	 		
			RelativeLayout.LayoutParams imageLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			imageLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			// setMargins takes pixels, so the 5 px side gaps are not scaled for screen density.
			imageLp.setMargins(5, 0, 5, 0); 
			ImageView image = new ImageView(context);
			image.setBackgroundResource(R.drawable.rate_dlg);
			image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			contentView.addView(image,imageLp);
			
			dlgAlert.setView(contentView);
			
	 		String btnRateStr = context.getResources().getString(R.string.btn_rate);
	 		dlgAlert.setPositiveButton(btnRateStr, new DialogInterface.OnClickListener() {
	 			public void onClick(DialogInterface dialog, int whichButton) {
	 				try
		            {
	 	 				// The app is marked rated before the tracker and store calls, so the
	 	 				// prompt stays suppressed even if opening the store throws.
	 	 				UserSettings.setAppRated(context, true);
		            	//open the app in play store
	 					EasyTracker easyTracker = EasyTracker.getInstance(context);
	 					easyTracker.send(MapBuilder.createEvent("RATE","RATE", null, null).build());
	 					if(AppConfig.isSamsungInstaller(context)){
	 						UiUtils.openOnSamsungMarket(context);
	 					}else{
	 						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName() ));
		 					context.startActivity(intent);
	 					}
	 					
		            }
		            catch (Exception e)
		            {
		            }
	 				// Dismiss and finish sit outside the try, so they still run when the store
	 				// launch fails and its exception is dropped.
	 				dialog.dismiss();
	 				context.finish();
	 			}
	 		});
	 		String btnLaterStr = context.getResources().getString(R.string.btn_later);
	 		// Later leaves the rated flag unset, so the prompt appears again on the next call.
	 		dlgAlert.setNeutralButton(btnLaterStr, new DialogInterface.OnClickListener() {
	 			public void onClick(DialogInterface dialog, int whichButton) {
	 				dialog.dismiss();
	 				context.finish();
	 			}
	 		});
	 		String btnNeverStr = context.getResources().getString(R.string.btn_never);
	 		// Never sets the same rated flag as Rate but opens no store, which suppresses all
	 		// future prompts.
	 		dlgAlert.setNegativeButton(btnNeverStr, new DialogInterface.OnClickListener() {
	 			public void onClick(DialogInterface dialog, int whichButton) {
	 				UserSettings.setAppRated(context, true);
	 				dialog.dismiss();
	 				context.finish();
	 			}
	 		});  
	 		// Non-cancelable, so back or an outside tap can't bypass the buttons, each of which
	 		// finishes the activity.
	 		dlgAlert.setCancelable(false);
	 		dlgAlert.create().show();
	 		
		 }
		
	 }

	/**
	 * Informational dialog with a single OK button; it changes no state.
	 */
	public static void showUninstallDialog(final Activity context) {

		AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context);
		String dlgTitle = context.getResources().getString(R.string.dlg_uninstall_title);
		dlgAlert.setTitle(dlgTitle);
		String dlgText = context.getResources().getString(R.string.dlg_uninstall_text);
		dlgAlert.setMessage(dlgText);
 		String btnOk = context.getResources().getString(R.string.btn_ok);
 		dlgAlert.setPositiveButton(btnOk, new DialogInterface.OnClickListener() {
 			public void onClick(DialogInterface dialog, int whichButton) {
 				dialog.dismiss();
 			}
 		});
 		dlgAlert.setCancelable(true);
 		dlgAlert.create().show();
 		
	}

	/**
	 * Enable and Disable both track the choice, save it and restart the tap service only if it is
	 * already running; Cancel just dismisses.
	 */
	public static void notificationDialog(final Activity context) {

		AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context);
		String dlgTitle = context.getResources().getString(R.string.dlg_notification_title);
		dlgAlert.setTitle(dlgTitle);
		String dlgText = context.getResources().getString(R.string.dlg_notification_message);
		dlgAlert.setMessage(dlgText);
 		String btnEnable = context.getResources().getString(R.string.dlg_notification_btn_enable);
 		String btnDisable = context.getResources().getString(R.string.dlg_notification_btn_disable);
 		String btnCancel = context.getResources().getString(R.string.dlg_notification_cancel);
 		dlgAlert.setPositiveButton(btnEnable, new DialogInterface.OnClickListener() {
 			public void onClick(DialogInterface dialog, int whichButton) {
 				AnalyticsTracker.trackSettingsNotification(context, true);
 				UserSettings.setNotificationEnabled(context, true);
 				// Stop before start forces a fresh service start after the flag is saved.
 				if (TapTapService.isEnabled){
 					context.stopService(new Intent(context, TapTapService.class));
 					context.startService(new Intent(context, TapTapService.class));
 				}
 				dialog.dismiss();
 			}
 		});  
 		dlgAlert.setNeutralButton(btnDisable, new DialogInterface.OnClickListener() {
 			public void onClick(DialogInterface dialog, int whichButton) {
 				AnalyticsTracker.trackSettingsNotification(context, false);
 				UserSettings.setNotificationEnabled(context, false);
 				if (TapTapService.isEnabled){
 					context.stopService(new Intent(context, TapTapService.class));
 					context.startService(new Intent(context, TapTapService.class));
 				}
 				dialog.dismiss();
 			}
 		});  
 		dlgAlert.setNegativeButton(btnCancel, new DialogInterface.OnClickListener() {
 			public void onClick(DialogInterface dialog, int whichButton) {
 				dialog.dismiss();
 			}
 		});  
 		dlgAlert.setCancelable(true);
 		dlgAlert.create().show();
 		
		
	}
	
	
	/**
	 * Shows a non-cancelable menu holding a message, a purchase button and a recover button, plus
	 * the builder's Cancel button.
	 */
	public static void purchasePremiumDialog(final Activity context){
          
		String title = context.getResources().getString(R.string.dlg_premium_title);
		String message = context.getResources().getString(R.string.msg_premium);
		AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(context);
		dlgAlert.setTitle(title);
		dlgAlert.setCancelable(false);
		
		LinearLayout contentView = new LinearLayout(context);
		contentView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		contentView.setOrientation(LinearLayout.VERTICAL);
		// The layout is attached before create and its children are added afterwards; they still
		// appear because the same view object is displayed when show runs.
		dlgAlert.setView(contentView);
		
		String btnNo = context.getResources().getString(R.string.btn_cancel);
 		dlgAlert.setNegativeButton(btnNo, new DialogInterface.OnClickListener() {
 			public void onClick(DialogInterface dialog, int whichButton) {
 				dialog.dismiss();
 			}
 		});  
 		// Created before the buttons so their listeners can capture this final dialog and dismiss
 		// it.
 		final Dialog dialog = dlgAlert.create();

 		TextView msg = new TextView(context);
 		msg.setTextColor(Color.WHITE);
 		// The one-argument setTextSize uses scaled pixels, so the message is 21 sp and the buttons
 		// are 18 sp.
 		msg.setTextSize(21);
 		msg.setText(message);
 		LinearLayout.LayoutParams textLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Converts 15 dp to pixels, e.g. density 2.0 gives 30 px; the same value is reused for
		// every margin in the menu.
		int margin = (int) (15 * context.getResources().getDisplayMetrics().density);
		textLp.setMargins(margin, margin, margin, margin);
 		contentView.addView(msg,textLp);
 		
 		Button btnUltimate = new Button(context);
 		btnUltimate.setText(R.string.btn_billing_ultimate);
 		btnUltimate.setTextSize(18);
 		btnUltimate.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                // The menu is dismissed before either billing path starts; isSamsungInstaller
                // chooses between that store's purchase helper and a purchase task for the premium
                // SKU.
                dialog.dismiss();
                if(AppConfig.isSamsungInstaller(context)){
    	 			SamsungBillingUtils.samsungPurchasePro(context);
                }else{
                	BillingPremiumPurchaseTask billingTask = new BillingPremiumPurchaseTask(context, BillingConfig.getPremiumProductSku());
                    billingTask.execute();
                }
 				
             }
         });
 		LinearLayout.LayoutParams btnUltimateLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
 		btnUltimateLp.setMargins(margin, 0, margin, 0);
 		contentView.addView(btnUltimate,btnUltimateLp);
 		
 		Button btnRecover = new Button(context);
 		btnRecover.setText(R.string.btn_billing_recover);
 		btnRecover.setTextSize(18);
 		btnRecover.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                // Same order as purchase: dismiss first, then the store-specific recover helper or
                // a recover task.
                dialog.dismiss();
                if(AppConfig.isSamsungInstaller(context)){
    	 			SamsungBillingUtils.samsungRecoverPro(context);
                }else{
                	BillingPremiumRecoverTask recoverTask = new BillingPremiumRecoverTask(context);
                    recoverTask.execute();
				}
 				
             }
         });
 		
 		LinearLayout.LayoutParams btnRecLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
 		// Only the last button gets a bottom margin, closing the column with the same gap as the
 		// message's top.
 		btnRecLp.setMargins(margin, 0, margin, margin);
 		contentView.addView(btnRecover,btnRecLp);

 		dialog.show();

	}
	
}

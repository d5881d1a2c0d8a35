/*
 * Builds a drop-down action menu as a title-less dialog pinned near the top of the screen, holding
 * a single list view. ItemsAdapter fills parallel label and icon lists, and the list's click
 * handler maps each row position to an action: store page, share, uninstall, notification or
 * premium purchase. The premium row exists only when the user has neither the pro nor the promo
 * flag, so positions 0 to 3 are fixed and position 4 appears only conditionally. Every click runs
 * its action, then dismisses the dialog.
 */
package com.talrilin.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrilin.app.AppConfig;
import com.talrilin.app.R;
import com.talrilin.app.tracker.AnalyticsTracker;
import com.talrilin.utils.UiUtils;
import com.talrilin.utils.UserSettings;

import java.util.ArrayList;

public class PopupDialog extends Dialog {

	/**
	 * Held as an Activity rather than a Context because the adapter inflates rows with it and the
	 * click actions start activities and dialogs from it.
	 */
	private Activity context;
	private ItemsAdapter itemsAdapter;
	
	public PopupDialog(Activity activity) {
		super(activity);
		// Android requires window features to be requested before content is set, so this must
		// stay ahead of setContentView.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// The dialog is shown at the top of the window, pushed down by the offset UiUtils computes
		// for this activity.
		WindowManager.LayoutParams windowParams = this.getWindow().getAttributes();
		windowParams.gravity = Gravity.TOP;
		windowParams.y = UiUtils.popupDialogY(activity);
		this.context = activity;
		setCancelable(true);
		setContentView(new DialogActionsView(activity));
	}

	private class DialogActionsView extends ListView {

        public DialogActionsView(final Activity context){
            super(context);

            final Drawable divider = this.getResources().getDrawable(R.drawable.divider);
            this.setDivider(divider);
            this.setDividerHeight(1);

            setDrawingCacheEnabled(true);
            setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            // Assigns the enclosing dialog's field, so the adapter is reachable from the dialog as
            // well as from this list.
            itemsAdapter = new ItemsAdapter(context);
            setAdapter(itemsAdapter);
            itemsAdapter.notifyDataSetChanged();

            setOnItemClickListener(new OnItemClickListener() {
                public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                    // Positions must follow the order in which ItemsAdapter adds rows; reordering
                    // either side sends a tap to the wrong action.
                    if(position == 0) {
						AnalyticsTracker.trackMenuRate(context);
						
						// Installs from that store open its own market page; otherwise a market:
						// URI for this package is handed to whatever app handles it.
						if(AppConfig.isSamsungInstaller(context))
							UiUtils.openOnSamsungMarket(context);
						else {
							Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + context.getPackageName()));
                        	context.startActivity(goToMarket);
						}
                    }
                    else if(position == 1) {
                    	AnalyticsTracker.trackMenuShare(context);
                    	String sharingIntentLabel = context.getResources().getString(R.string.menu_item_share);

						Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    	shareIntent.setType("text/plain");
                    	// Shares a plain-text web link to this package's store page, using the
                    	// share menu label as the chooser title.
                    	shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + context.getPackageName());

                    	context.startActivity(Intent.createChooser(shareIntent, sharingIntentLabel));
                    }
                    else if(position == 2) {
                    	AnalyticsTracker.trackMenuUninstall(context);
						DialogsBuilder.showUninstallDialog(context);
                    }
                    else if(position == 3) {
                    	DialogsBuilder.notificationDialog(context);
                    }
                    else if(position == 4) {
						AnalyticsTracker.trackMenuPremium(context);
						DialogsBuilder.purchasePremiumDialog(context);
                    }

                    // Runs after every branch, including any position without a branch, so any tap
                    // closes the menu.
                    dismiss();
                }
            });
        }

	}

	/**
	 * Serves rows from two lists that must stay the same length and order, because getView indexes
	 * both with the same position.
	 */
	private class ItemsAdapter extends BaseAdapter {

        private ArrayList<Integer> imageIds = new ArrayList<Integer>();
        private ArrayList<String> actions = new ArrayList<String>();

        public ItemsAdapter(final Context context) {
            imageIds.clear();
            actions.clear();

            actions.add(context.getResources().getString(R.string.menu_item_rate));
            actions.add(context.getResources().getString(R.string.menu_item_share));
            actions.add(context.getResources().getString(R.string.menu_uninstall));
            actions.add(context.getResources().getString(R.string.menu_item_notification));

            imageIds.add(R.drawable.menu_rate);
            imageIds.add(R.drawable.menu_share);
            imageIds.add(R.drawable.menu_uninstall);
            imageIds.add(R.drawable.menu_notification);

            // The premium row is appended last, so it always lands at position 4 when present and
            // the count is 5 instead of 4.
            if(!UserSettings.getProVersion(context) && !UserSettings.getPromoVersion(context)) {
                actions.add(context.getResources().getString(R.string.menu_item_premium));

                imageIds.add(R.drawable.menu_premium);
            }
        }

        @Override
        public int getCount() {
            return actions.size();
        }

        @Override
        public Object getItem(int position) {
            return actions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
		public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused as they are; only a missing row is inflated, using the
            // dialog's activity field.
            if(convertView == null)
                convertView = LayoutInflater.from(context).inflate(R.layout.popup_list_row, null);

            // Every field a row shows is set again here, so a recycled row never keeps a previous
            // row's text or icon.
            convertView.setBackgroundColor(Color.WHITE);
            ImageView appIcon = (ImageView)convertView.findViewById(R.id.imgLeft);

            TextView txtLabel = (TextView)convertView.findViewById(R.id.txtLabel);
            txtLabel.setText(actions.get(position));

            appIcon.setBackgroundResource(imageIds.get(position));

            return convertView;
        }
    }

}

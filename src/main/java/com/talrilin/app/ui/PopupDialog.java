/*
 * A menu dialog with no title, anchored near the top of the screen. It lists actions for rating
 * the app, sharing it, uninstall guidance and, before Android O, a notification setting.
 * ItemsAdapter supplies parallel lists of labels and icons, and DialogActionsView shows them in a
 * ListView. Its click handler maps the row position to an action and then dismisses the dialog.
 * Rows are identified only by position, so the adapter's add order and the click handler's
 * branches must stay in step.
 */
package com.talrilin.app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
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

import com.talrilin.app.R;
import com.talrilin.app.tracker.AnalyticsTracker;
import com.talrilin.app.utils.UiUtils;

import java.util.ArrayList;

public class PopupDialog extends Dialog {
	private Activity context;
	private ItemsAdapter itemsAdapter;

	public PopupDialog(Activity context) {
		super(context);

		// The platform requires requestFeature to run before any content is set, so it comes first
		// and setContentView comes last.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams windowParams = this.getWindow().getAttributes();
		// Gravity TOP makes y an offset from the top edge, taken from UiUtils.popupDialogY.
		windowParams.gravity = Gravity.TOP;
		windowParams.y = UiUtils.popupDialogY(context);
		this.context = context;
		setCancelable(true);
		setContentView(new DialogActionsView(context));
	}

	/**
	 * Inner custom adapter class to show the menu actions
	 */
	private class ItemsAdapter extends BaseAdapter {
		/**
		 * imageIds and actions are parallel lists: index i in each describes the same row. Entries
		 * must be added in the same order and under the same version check.
		 */
		private ArrayList<Integer> imageIds = new ArrayList<Integer>();
		private ArrayList<String> actions = new ArrayList<String>();

		public ItemsAdapter(Context context) {
			imageIds.clear();
			actions.clear();
			actions.add(context.getResources().getString(R.string.menu_item_rate));
			actions.add(context.getResources().getString(R.string.menu_item_share));
			actions.add(context.getResources().getString(R.string.menu_uninstall));
			// On O and later the notification entry is left out, giving three rows instead of
			// four, so position 3 never occurs there.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
				actions.add(context.getResources().getString(R.string.menu_item_notification));
			}
			imageIds.add(R.drawable.menu_rate);
			imageIds.add(R.drawable.menu_share);
			imageIds.add(R.drawable.menu_uninstall);
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
				imageIds.add(R.drawable.menu_notification);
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
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, and only a null convertView is inflated, with no parent
			// passed.
			if (convertView == null) {
				final LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(R.layout.popup_list_row, null);
			}

			convertView.setBackgroundColor(Color.WHITE);
			ImageView leftImage = convertView.findViewById(R.id.imgLeft);
			TextView txtMsg = convertView.findViewById(R.id.txtLabel);

			txtMsg.setText(actions.get(position));

			leftImage.setBackgroundResource(imageIds.get(position));
			return convertView;
		}
	}

	/**
	 * Inner class showing the list of menu actions
	 */
	private class DialogActionsView extends ListView {

		public DialogActionsView(Activity context) {
			super(context);
			this.setDivider(getResources().getDrawable(R.drawable.divider));
			this.setDividerHeight(1);
			this.setDrawingCacheEnabled(true);
			this.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
			itemsAdapter = new ItemsAdapter(context);
			this.setAdapter(itemsAdapter);
			itemsAdapter.notifyDataSetChanged();
			this.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (position == 0) {
						AnalyticsTracker.trackMenuRate(context);
						// If no app handles the market URI, the ActivityNotFoundException is
						// ignored and the menu still closes.
						final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
						try {
							context.startActivity(intent);
						} catch (ActivityNotFoundException e) {}
					} else if (position == 1) {
						AnalyticsTracker.trackMenuShare(context);
						final String shareDialogTitle = context.getResources().getString(R.string.menu_item_share);
						final Intent intent = new Intent(Intent.ACTION_SEND);
						intent.setType("text/plain");
						// The share text is the store web link for this package, offered through a
						// chooser titled with the share menu label.
						intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + context.getPackageName());
						context.startActivity(Intent.createChooser(intent, shareDialogTitle));
					} else if (position == 2) {
						AnalyticsTracker.trackMenuUninstall(context);
						DialogsBuilder.showUninstallDialog(context);
					} else if (position == 3) {
						DialogsBuilder.notificationDialog(context);
					}
					// Every row click closes the menu, including clicks that open another dialog.
					dismiss();
				}
				
			});

		}
	}
}

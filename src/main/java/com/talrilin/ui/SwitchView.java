/*
 * Provides a template for one settings row: an icon on the left, a one-line label in the middle
 * and a toggle image on the right, all sized from the height UiUtils gives for action rows.
 * Subclasses supply the icon, the label text, the starting state and the handler for a toggle by
 * overriding the four protected hooks. The constructor calls those hooks, so subclass overrides
 * run before the subclass's own fields are initialized and must not depend on them. Tapping the
 * toggle flips its state, swaps its image and reports the new state to onSwitched.
 */
package com.talrilin.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrilin.app.R;
import com.talrilin.utils.UiUtils;

public class SwitchView extends RelativeLayout {

	protected Activity context;

	protected boolean isSwitchEnabled() { return false; }

	/**
	 * The constructor passes this to setBackgroundResource and getTextId to getString, so
	 * subclasses need to return real resource ids.
	 */
	protected int getLeftIconId() { return -1; }

	protected int getTextId() { return -1; }	
	
	protected void onSwitched(boolean pressed) { }

	@SuppressLint("InflateParams")
	public SwitchView(Activity activity) {
		super(activity);
		context = activity;
		this.setBackgroundColor(Color.WHITE);
		final int preferedHeight = UiUtils.actionsListViewHeight(activity);

		// Read once at construction; the row never re-reads it, so later changes show only through
		// taps.
		final boolean pressed = isSwitchEnabled();
		
		AbstractSwitchButton mSwitch = new AbstractSwitchButton(activity, pressed) {
			public void doAction() {
				onSwitched(isPressed);
			}
		};
		
		// The fixed ids let the label's RIGHT_OF and LEFT_OF rules find the icon and the switch,
		// so they must stay distinct within this layout.
		mSwitch.setId(26);
		mSwitch.setMaxHeight(preferedHeight);
		mSwitch.setMaxWidth(preferedHeight);
		mSwitch.setMinimumHeight(preferedHeight);
		mSwitch.setMinimumWidth(preferedHeight);

		LayoutParams switchLP = new LayoutParams(preferedHeight, preferedHeight);
		switchLP.setMargins(0, 0, 0, 0);
		switchLP.addRule(ALIGN_PARENT_RIGHT);

		addView(mSwitch, switchLP);

        ImageView imgLeft = new ImageView(activity);
		imgLeft.setId(36);
		imgLeft.setBackgroundResource(getLeftIconId());
		imgLeft.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		imgLeft.setMaxHeight(preferedHeight);
		imgLeft.setMaxWidth(preferedHeight);
		imgLeft.setMinimumHeight(preferedHeight);
		imgLeft.setMinimumWidth(preferedHeight);
        LayoutParams imgLP = new LayoutParams(preferedHeight, preferedHeight);
		imgLP.addRule(ALIGN_PARENT_LEFT);
        addView(imgLeft, imgLP);

		// The icon and switch are each one row height square; subtracting 2.2 heights leaves a
		// small gap, e.g. screen 1080 and height 100 give a 860 px label.
		int textViewWidth = (int)(UiUtils.screenWidth(activity) - preferedHeight * 2.2);
		// The size comes from two fixed reference strings rather than this row's label, so rows
		// built this way share one text size.
		float textSize = measureTextSize(activity, preferedHeight, textViewWidth);

        TextView txtLabel = new TextView(activity);
        txtLabel.setId(22);
        txtLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);				
		txtLabel.setTextColor(UiUtils.LABEL_TEXT_COLOR);
		txtLabel.setText(activity.getResources().getString(getTextId()));
		txtLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		txtLabel.setSingleLine(true);
		txtLabel.setAllCaps(true);

        LayoutParams labelLP = new LayoutParams(textViewWidth, preferedHeight);
		labelLP.setMargins(0, 0, 0, 0);
       	labelLP.addRule(RelativeLayout.RIGHT_OF, imgLeft.getId());
		labelLP.addRule(RelativeLayout.LEFT_OF, mSwitch.getId());
		addView(txtLabel, labelLP);
	}

	/**
	 * Grows a paint from 1 px in 0.1 px steps until the longer reference string (by character
	 * count) reaches 80 percent of the label width or its line height reaches half the row height.
	 * The paint is set before the increment, so the value returned is one step past the first size
	 * that failed, e.g. first failing at 20.0 returns about 20.1; repeated float steps make it
	 * approximate.
	 */
	private float measureTextSize(Context context, int dialogBarHeight, int textViewWidth) {
		String baseLabel1 = context.getResources().getString(R.string.home_only);
		String baseLabel2 = context.getResources().getString(R.string.center_only);
		String menu_label = baseLabel1.length() > baseLabel2.length() ? baseLabel1 : baseLabel2;

		Paint textPaint = new Paint();
		textPaint.setTypeface(Typeface.DEFAULT);
		float textSize = 1f;
		textPaint.setTextSize(textSize);
		textPaint.setAntiAlias(true);
		while (textPaint.measureText(menu_label) < textViewWidth * 0.8 && textPaint.descent() - textPaint.ascent() < dialogBarHeight * 0.5) {
			textPaint.setTextSize(textSize);
			textSize += 0.1;
		}

		return textSize;
	}
	
	private abstract class AbstractSwitchButton extends ImageView implements View.OnTouchListener {
		protected boolean isPressed = false;

		public abstract void doAction();
		
		/**
		 * The starting state only picks the image; doAction is not called, so onSwitched fires
		 * only on taps.
		 */
		public AbstractSwitchButton(Context context, boolean pressed) {
			super(context);

			setOnTouchListener(this);
			setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			isPressed = pressed;
			int drawableId = isPressed ? R.drawable.switch_on : R.drawable.switch_off;
			setBackgroundResource(drawableId);
		}

		public boolean onTouch(View view, MotionEvent event) {
			// Toggling on ACTION_DOWN alone means one tap flips once; returning true consumes
			// every event, so no click listener on this view would run.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				isPressed = !isPressed;
				int drawableId = isPressed ? R.drawable.switch_on : R.drawable.switch_off;
				setBackgroundResource(drawableId);
				doAction();
			}
			
			return true;
		}
	}
	
	
}

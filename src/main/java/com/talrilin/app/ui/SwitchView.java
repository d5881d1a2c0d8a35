/*
 * Base class for a settings row made of a left icon, an uppercase single-line label and an on/off
 * switch on the right, all one row height tall. Subclasses supply the label, the icon and the
 * starting state through getTextId, getLeftIconId and isSwitchEnabled, and they receive each
 * toggle through onSwitched. The constructor calls these hooks while the object is still being
 * built. The hooks can therefore rely on the context field, which is assigned first, but not on
 * subclass fields. The label's font size is computed once so that the longer of two known row
 * labels fits.
 */
package com.talrilin.app.ui;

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
import com.talrilin.app.utils.UiUtils;

public class SwitchView extends RelativeLayout {

	/**
	 * Assigned before any hook is called, because the subclasses' hooks read it.
	 */
	protected Activity context;

	@SuppressLint("InflateParams")
	public SwitchView(Activity context) {
		super(context);
		this.context = context;
		setBackgroundColor(Color.WHITE);
		final int actionsListViewHeight = UiUtils.actionsListViewHeight(context);
		boolean switchedOn = isSwitchEnabled();

		// set up switch button
		AbstractSwitchButton switchBtn = new AbstractSwitchButton(context, switchedOn) {
			@Override
			public void doAction() {
				// Passes the button's state, already flipped by onTouch, to the subclass hook.
				onSwitched(isPressed);
			}
		};

		// Ids 26, 36 and 22 let RIGHT_OF and LEFT_OF place the label between the icon and the
		// switch.
		switchBtn.setId(26);

		switchBtn.setMaxHeight(actionsListViewHeight);
		switchBtn.setMaxWidth(actionsListViewHeight);
		switchBtn.setMinimumHeight(actionsListViewHeight);
		switchBtn.setMinimumWidth(actionsListViewHeight);

		RelativeLayout.LayoutParams switchBtnParams = new RelativeLayout.LayoutParams(actionsListViewHeight, actionsListViewHeight);
		switchBtnParams.setMargins(0, 0, 0, 0);
		switchBtnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		addView(switchBtn, switchBtnParams);

		ImageView leftIconIV = new ImageView(context);
		leftIconIV.setId(36);
		leftIconIV.setBackgroundResource(getLeftIconId());
		leftIconIV.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		leftIconIV.setMaxHeight(actionsListViewHeight);
		leftIconIV.setMaxWidth(actionsListViewHeight);
		leftIconIV.setMinimumHeight(actionsListViewHeight);
		leftIconIV.setMinimumWidth(actionsListViewHeight);
		RelativeLayout.LayoutParams leftIconParams = new RelativeLayout.LayoutParams(actionsListViewHeight, actionsListViewHeight);
		leftIconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		addView(leftIconIV, leftIconParams);

		// The label width is the screen width minus 2.2 row heights: one for the icon, one for the
		// switch and 0.2 spare. For example, a 1080 px screen with a 120 px row gives 816 px.
		final int txtLayoutWidth = (int) (UiUtils.screenWidth(context) - actionsListViewHeight * 2.2);
		float optimalTextSize = measureTextSize(context, actionsListViewHeight, txtLayoutWidth);

		TextView textView = new TextView(context);
		textView.setId(22);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, optimalTextSize);
		textView.setTextColor(UiUtils.LABEL_TEXT_COLOR);
		textView.setText(context.getResources().getString(getTextId()).toUpperCase());
		textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		textView.setSingleLine(true);
		RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(txtLayoutWidth, actionsListViewHeight);
		labelParams.setMargins(0, 0, 0, 0);
		labelParams.addRule(RelativeLayout.RIGHT_OF, leftIconIV.getId());
		labelParams.addRule(RelativeLayout.LEFT_OF, switchBtn.getId());
		addView(textView, labelParams);
	}

	/**
	 * Grows a font size from 1 in steps of 0.1 and stops when either limit is reached. The limits
	 * are that the home-only or center-only label, whichever has more characters, reaches 80% of
	 * the width, or that the line height reaches half the row height.
	 */
	private float measureTextSize(Context context, int height, int width) {
		String txt1 = context.getResources().getString(R.string.home_only);
		String txt2 = context.getResources().getString(R.string.center_only);
		String txt = txt1.length() > txt2.length() ? txt1 : txt2;

		Paint txtPaint = new Paint();
		txtPaint.setTypeface(Typeface.DEFAULT);
		float optimalTextSize = 1;

		txtPaint.setTextSize(optimalTextSize);
		txtPaint.setAntiAlias(true);
		// The paint's size lags optimalTextSize by one step, so the value returned is 0.1 above
		// the first size that breaks a limit. If size 1 already breaks a limit, the loop never
		// runs and 1 is returned.
		while (txtPaint.measureText(txt) < width * 0.8 && (txtPaint.descent() - txtPaint.ascent()) < height * 0.5) {
			txtPaint.setTextSize(optimalTextSize);
			optimalTextSize += 0.1;
		}
		return optimalTextSize;
	}

	/**
	 * Defaults for the hooks; CenterOnlySwitchView and HomeOnlySwitchView override all four.
	 */
	protected int getTextId() {
		return -1;
	}

	protected int getLeftIconId() {
		return -1;
	}

	protected boolean isSwitchEnabled() {
		return false;
	}

	protected void onSwitched(boolean switchedOn) {
	}

	private abstract class AbstractSwitchButton extends ImageView implements OnTouchListener {
		protected boolean isPressed = false;

		public AbstractSwitchButton(Context context, boolean isPressed) {
			super(context);
			setOnTouchListener(this);
			setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			this.isPressed = isPressed;
			setBackgroundResource(this.isPressed ? R.drawable.switch_on : R.drawable.switch_off);
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Toggles only on ACTION_DOWN, redraws the switch, then calls doAction. Returning true
			// consumes every event, so the view's own touch handling and click listeners never
			// run.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				isPressed = !isPressed;
				setBackgroundResource(isPressed ? R.drawable.switch_on : R.drawable.switch_off);
				doAction();
			}
			return true;
		}

		public abstract void doAction();
	}
}

/*
 * Builds a title bar of fixed height with the launcher icon pinned left, a menu button pinned
 * right, and the app name drawn centred on the bar's own canvas. The constructor fixes the size
 * and the title font first, and onDraw reuses both.
 */
package com.talrilin.app.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talrilin.app.R;
import com.talrilin.app.utils.UiUtils;

public class TitleBar extends RelativeLayout {

	protected Activity context;
	protected String titleText;
	protected int bar_width;
	protected int bar_height;
	protected Paint textPaint;
	protected float textSize;

	protected ImageView imgLogo;

	/**
	 * Fixed when the bar is built. The width is always MATCH_PARENT, so the bar spans its parent.
	 */
	public int getPreferedHeight() {
		return bar_height;
	}

	public int getPreferedWidth() {
		return LayoutParams.MATCH_PARENT;
	}

    public TitleBar(Activity context) {
        super(context);
        titleText = context.getResources().getString(R.string.app_name);
        setPadding(0, 0, 0, 0);

		// Both bounds must be set before measureText, which scales the title font against them.
		bar_width = UiUtils.screenWidth(context);
		bar_height = UiUtils.menuBarHeight(context);

		this.context = context;

		setBackgroundColor(UiUtils.TITLE_BAR_COLOR);

		measureText();

		imgLogo = new ImageView(context);
		imgLogo.setImageResource(R.mipmap.ic_launcher);
		imgLogo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		imgLogo.setMinimumHeight(bar_height);
		imgLogo.setMaxHeight(bar_height);
		imgLogo.setMinimumWidth(bar_height);
		imgLogo.setMaxWidth(bar_height);

		imgLogo.setFocusable(false);
		imgLogo.setFocusableInTouchMode(false);

		LayoutParams  imgLogoParams = new LayoutParams(bar_height, bar_height);
		imgLogoParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		addView(imgLogo, imgLogoParams);

		MenuButton menuButton = new MenuButton(context);
		menuButton.setMinimumWidth(bar_height);
		menuButton.setMaxWidth(bar_height);
		menuButton.setMinimumHeight(bar_height);
		menuButton.setMaxHeight(bar_height);

		LayoutParams  menuButtonParams = new LayoutParams(bar_height, bar_height);
		menuButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		addView(menuButton, menuButtonParams);

	}

	/**
	 * A square button that opens the popup. Every touch event counts as consumed, so views beneath
	 * it never receive the touch.
	 */
	private class MenuButton extends ImageView implements OnTouchListener {
		public MenuButton(Context context)
		{
			super(context);
			setOnTouchListener(this);
			setScaleType(ScaleType.CENTER_INSIDE);
			setBackgroundResource(R.drawable.menu_dots);
		}

		@Override
		public boolean onTouch(View v, MotionEvent e) {
			// Only the initial press opens a dialog, so moves and the release that follow do not
			// open more.
			if (e.getAction() == MotionEvent.ACTION_DOWN) { doAction(); }
			return true;
		}

		protected void doAction() {
			new PopupDialog(context).show();
		}
	}

	private void measureText() {
		textPaint = new Paint();

		textPaint.setColor(Color.WHITE);
		textSize = 1;
		textPaint.setTypeface(Typeface.DEFAULT);
		textPaint.setTextSize(textSize);
		textPaint.setAntiAlias(true);

		// The loop grows the font from size 1 in 0.1 steps until the title reaches 80% of the
		// width or its line height reaches half the bar. For example, a 1080 x 100 bar caps it at
		// 864 px wide and 50 px tall. The paint keeps the last size applied, one step below
		// textSize.
		float maxTextWidth = bar_width * 0.8F;
		float maxTextHeight = bar_height * 0.5F;

		while (textPaint.measureText(titleText) < maxTextWidth
				&& (textPaint.descent() - textPaint.ascent() < maxTextHeight)) {
			textPaint.setTextSize(textSize);
			textSize += 0.1;
		}
	}

    @Override
    protected void onDraw(Canvas canvas) {

    	// Centres horizontally and places the baseline so the text's middle sits at half height,
    	// then 2% lower. With height 100, ascent -40 and descent 10, y = 50 + 15 + 2 = 67.
    	final int x = (int) ((bar_width - textPaint.measureText(titleText)) / 2);
    	final int y = (int) (bar_height*.5 - (textPaint.ascent() + textPaint.descent()) / 2 + bar_height*.02);

    	canvas.drawText(titleText, x, y, textPaint);

    }
}

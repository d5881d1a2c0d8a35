/*
 * Draws a full-width title bar with the launcher icon on the left, a menu button on the right and
 * the app name painted centered between them. The constructor stores the bar sizes, then
 * measureText sizes the title paint from them, and onDraw uses that paint, so sizing must happen
 * before any drawing. Touching the menu button opens a new PopupDialog on the bar's activity.
 */
package com.talrilin.ui;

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
import com.talrilin.utils.UiUtils;

public class TitleBar extends RelativeLayout { 

	protected float textSize;
	protected Paint textPaint;
	protected int bar_height;
	protected int bar_width;
	protected String titleText;
	protected Activity context;
	protected ImageView imgLogo; 
	
	public int getPreferedHeight() { 
		return bar_height; 
	} 
	public int getPreferedWidth(){ 
		// Returns the MATCH_PARENT layout constant, not a pixel width, so callers must use it as a
		// layout parameter.
		return LayoutParams.MATCH_PARENT;
	} 
	
	public TitleBar( Activity activity ) { 
		super(activity);
		
		titleText = activity.getResources().getString(R.string.app_name);
		setPadding(0,0,0,0);
	
		bar_width = UiUtils.screenWidth(activity); 
		bar_height = UiUtils.menuBarHeight(activity);
		context = activity;
		
		// Besides the color, giving this layout a background keeps the framework from skipping
		// onDraw, which paints the title.
		this.setBackgroundColor(UiUtils.TITLE_BAR_COLOR);
		// Must follow the bar_width and bar_height assignments, because the sizing loop reads
		// both.
		measureText();
		
		imgLogo = new ImageView(activity);
		imgLogo.setImageResource(R.drawable.ic_launcher);
		imgLogo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		imgLogo.setMinimumHeight(bar_height);
		imgLogo.setMaxHeight(bar_height);
		imgLogo.setMinimumWidth(bar_height);
		imgLogo.setMaxWidth(bar_height);
		imgLogo.setFocusable(false);
		imgLogo.setFocusableInTouchMode(false);

		LayoutParams imgLP = new LayoutParams(bar_height, bar_height); 
		imgLP.addRule(ALIGN_PARENT_LEFT);
		addView(imgLogo, imgLP);	
		
		MenuButton menuButton = new TitleBar.MenuButton(activity);
		menuButton.setMinimumWidth(bar_height);
		menuButton.setMaxWidth(bar_height);
		menuButton.setMinimumHeight(bar_height);
		menuButton.setMaxHeight(bar_height);
		LayoutParams menuButtonLP = new LayoutParams(bar_height, bar_height); 
		menuButtonLP.addRule(ALIGN_PARENT_RIGHT);
		addView(menuButton, menuButtonLP); 
	} 
	

	/**
	 * Uses the same growth rule as the switch rows: 0.1 px steps from 1 px until the title reaches
	 * 80 percent of the bar width or half its height, leaving the paint at the first size that
	 * fails.
	 */
	private void measureText() {
		textPaint = new Paint();
		textPaint.setColor(Color.WHITE);
		textSize = 1;
		textPaint.setTypeface(Typeface.DEFAULT);
		textPaint.setTextSize(textSize);
		textPaint.setAntiAlias(true);

		float title_width = bar_width * 0.8f;
		float title_height = bar_height * 0.50f;

		while (textPaint.measureText(titleText) < title_width && textPaint.descent()-textPaint.ascent() < title_height) {		
			textPaint.setTextSize(textSize);
			textSize += 0.1;
		}
	}

	protected void onDraw(Canvas canvas) {
		// Centers horizontally against the screen width stored at construction, not the view's
		// measured width.
		int x_position = (int) ((bar_width - textPaint.measureText(titleText)) / 2);
		// Puts the text's vertical middle at the bar's middle, then shifts down 2 percent; e.g.
		// height 100, ascent -30, descent 8 gives 50 + 11 + 2 = 63.
		int y_position = (int) ( bar_height * 0.5 - (textPaint.ascent() + textPaint.descent()) / 2 + bar_height * 0.02);
		canvas.drawText(titleText, x_position, y_position, textPaint);
	}
	
	private class MenuButton extends ImageView implements View.OnTouchListener {

		public MenuButton(Context context) {
			super(context);

			setOnTouchListener(this);
			setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			setBackgroundResource(R.drawable.menu_dots);
		}

		public boolean onTouch(View view, MotionEvent event) {
			// Opens on ACTION_DOWN and consumes every event, so each new press shows another
			// dialog.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				doAction();
			}
			return true;
		}
		
		protected void doAction() {
			// Uses the bar's activity field, because the dialog's constructor needs an Activity
			// rather than the plain Context this button received.
			final PopupDialog dialog = new PopupDialog(context);
			dialog.show();
		}
	}

}

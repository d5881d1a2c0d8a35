/*
 * Checks the two promo checks under Robolectric: each reads the packages the shadow package
 * manager reports and the pro flag in UserSettings, and may set the promo flag, show a toast or
 * open a dialog. Each test calls a check more than once on one activity, so later assertions
 * depend on the state that earlier calls left.
 */
package com.talrilin.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.talrilin.promo.AppTurbo;
import com.talrilin.promo.MyAppFree;
import com.talrilin.promo.MyAppFreeDialog;
import com.talrilin.utils.UserSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PromoTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void appTurboUnlocksThePromoOnlyWhenItsAppIsInstalled() {
		AppTurbo.promoCheck(activity);
		assertFalse(UserSettings.getPromoVersion(activity));

		// Adding the expected package through the shadow is what turns the check from doing
		// nothing into unlocking.
		shadowOf(activity.getPackageManager()).addPackage("com.appturbo.appofthenight");
		AppTurbo.promoCheck(activity);
		assertTrue(UserSettings.getPromoVersion(activity));
		assertEquals(activity.getString(R.string.msg_promo_unlocked_night), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void myAppFreeShowsItsDialogUnlessProOrPromoIsAlreadySet() {
		shadowOf(activity.getPackageManager()).addPackage("myappfreesrl.com.myappfree");
		// With pro already on, the check must set nothing and open no dialog, even though the
		// package is installed.
		UserSettings.setProVersion(activity, true);
		MyAppFree.promoCheck(activity);
		assertFalse(UserSettings.getPromoVersion(activity));
		assertNull(ShadowDialog.getLatestDialog());

		UserSettings.setProVersion(activity, false);
		MyAppFree.promoCheck(activity);
		assertTrue(UserSettings.getPromoVersion(activity));
		assertTrue(ShadowDialog.getLatestDialog() instanceof MyAppFreeDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		ShadowDialog.getLatestDialog().dismiss();
		// Promo is now set, so this call opens no new dialog and the latest dialog is still the
		// dismissed one.
		MyAppFree.promoCheck(activity);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}

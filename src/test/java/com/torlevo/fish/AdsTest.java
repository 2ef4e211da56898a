/*
 * Checks how the stored ad flag picks and drives the banner. Each case writes the flag into the
 * app's preferences before building MainActivity, so the activity's startup reads it.
 */
package com.torlevo.fish;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdsTest
{
	private static MainActivity startWithAdFlag(int adFlag)
	{
		RuntimeEnvironment.getApplication().getSharedPreferences("com.torlevo.fish", Context.MODE_PRIVATE).edit()
				.putInt("adflag:", adFlag).commit();
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Flag 0 keeps only the Mobclix banner and flag 1 only the AdMob one, and the layout counts
	 * two children either way.
	 */
	@Test
	public void mobclixBannerStaysUnlessAdFlagAsksForAdMob()
	{
		MainActivity activity = startWithAdFlag(0);
		assertNull(activity.adView);
		assertSame(activity.layout, activity.mobclixAdView.getParent());
		assertEquals(2, activity.layout.getChildCount());

		activity = startWithAdFlag(1);
		assertNull(activity.mobclixAdView);
		assertSame(activity.layout, activity.adView.getParent());
		assertEquals(2, activity.layout.getChildCount());
	}

	@Test
	public void hideAndShowAdsUnlessAdsAreOff()
	{
		MainActivity activity = startWithAdFlag(1);
		activity.hideAds();
		// The main looper is idled before each check, so any work that hideAds or showAds posts to
		// it has run.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.INVISIBLE, activity.adView.getVisibility());
		activity.showAds();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, activity.adView.getVisibility());

		// With flag 2, hideAds leaves the Mobclix banner visible.
		activity = startWithAdFlag(2);
		activity.hideAds();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, activity.mobclixAdView.getVisibility());
	}
}

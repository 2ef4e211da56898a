/*
 * Mobclix listener holding a MainActivity: its one-argument a logs and removes the activity's
 * AdMob view from the layout directly, and its two-argument b returns true.
 */
package com.torlevo.fish;

import android.util.Log;

import com.mobclix.android.sdk.MobclixAdView;
import com.mobclix.android.sdk.MobclixAdViewListener;

class MobclixBannerListener implements MobclixAdViewListener
{
	/**
	 * Must be assigned before the one-argument a or b runs, since both dereference it.
	 */
	MainActivity activity;

	public String a()
	{
		return null;
	}

	public void a(MobclixAdView adView)
	{
		Log.d("Mobclix", "onSuccessfulLoad");
		if(activity.adView !=null)
			activity.layout.removeView(activity.adView);
	}

	public void a(MobclixAdView adView, String arg1)
	{
	}

	public void a(MobclixAdView adView, int index)
	{
		Log.d("Mobclix", "ADFail");
	}

	public String b()
	{
		return "";
	}

	public void b(MobclixAdView adView)
	{
		Log.d("Mobclix", "onAdClick:" + (activity.adView != null));
	}

	public boolean b(MobclixAdView adView, int arg1)
	{
		Log.d("Mobclix", "onOpenAllocationLoad");
		return true;
	}

}

/* Stand-in for the Mobclix SDK (no registry here serves it): the 320x50 banner. */
package com.mobclix.android.sdk;

import android.app.Activity;

public class MobclixMMABannerXLAdView extends MobclixAdView
{
	public MobclixMMABannerXLAdView(Activity activity)
	{
		super(activity, 320, 50);
	}
}

/* Stand-in for the Mobclix SDK (no registry here serves it): told when the banner has loaded. */
package com.mobclix.android.sdk;

public interface MobclixAdViewListener
{
	void a(MobclixAdView adView);
}

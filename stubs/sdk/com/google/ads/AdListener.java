/* Stand-in for the AdMob SDK (no registry here serves it): told when the banner has loaded. */
package com.google.ads;

public interface AdListener
{
	void d(Ad ad);
}

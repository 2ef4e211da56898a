/* Stand-in for the AdMob SDK (no registry here serves it): the banner sizes, in pixels. */
package com.google.ads;

public final class AdSize
{
	public static final AdSize BANNER = new AdSize(320, 50);

	public static final AdSize IAB_BANNER = new AdSize(300, 250);

	final int width, height;

	private AdSize(int width, int height)
	{
		this.width = width;
		this.height = height;
	}
}

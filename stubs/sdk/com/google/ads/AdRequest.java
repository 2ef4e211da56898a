/* Stand-in for the AdMob SDK (no registry here serves it): a request for a banner. */
package com.google.ads;

public class AdRequest
{
	public enum ErrorCode
	{
	}
}

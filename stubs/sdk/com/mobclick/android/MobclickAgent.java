/* Stand-in for the MobclickAgent analytics SDK (no registry here serves it): no service behind it. */
package com.mobclick.android;

import android.content.Context;

public class MobclickAgent
{
	public static void onError(Context context)
	{
	}

	public static void onResume(Context context)
	{
	}

	public static void onPause(Context context)
	{
	}
}

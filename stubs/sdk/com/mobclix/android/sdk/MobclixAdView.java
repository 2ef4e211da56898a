/* Stand-in for the Mobclix SDK's banner (no registry here serves it): a solid green placeholder of the
 * banner's size that always loads, with no ad service behind it. */
package com.mobclix.android.sdk;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

public class MobclixAdView extends View
{
	private MobclixAdViewListener listener;

	MobclixAdView(Activity activity, int width, int height)
	{
		super(activity);
		setLayoutParams(new ViewGroup.LayoutParams(width, height));
		setForeground(new ColorDrawable(0xFF43A047));
	}

	public void a(MobclixAdViewListener listener)
	{
		this.listener = listener;
	}

	// Loads the placeholder and tells the listener afterwards on the main thread
	public void d()
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				if (listener != null)
				{
					listener.a(MobclixAdView.this);
				}
			}
		});
	}
}

/* Stand-in for the AdMob SDK's banner (no registry here serves it): a solid blue placeholder of the
 * banner's size that always loads, with no ad service behind it. */
package com.google.ads;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

public class AdView extends View implements Ad
{
	private AdListener listener;

	public AdView(Activity activity, AdSize size, String publisherId)
	{
		super(activity);
		setLayoutParams(new ViewGroup.LayoutParams(size.width, size.height));
		setForeground(new ColorDrawable(0xFF1E88E5));
	}

	public void a(AdListener listener)
	{
		this.listener = listener;
	}

	// Loads the placeholder and tells the listener afterwards on the main thread
	public void a(AdRequest request)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				if (listener != null)
				{
					listener.d(AdView.this);
				}
			}
		});
	}

	// Destroys the banner: it leaves its layout and tells no listener any more
	public void a()
	{
		listener = null;
		if (getParent() != null)
		{
			((ViewGroup) getParent()).removeView(this);
		}
	}
}

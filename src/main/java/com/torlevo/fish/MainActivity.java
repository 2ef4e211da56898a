/*
 * Runs the game screen: onCreate reads the display size, builds a GameView over a screen-sized
 * RGB_565 bitmap, wraps it in a GamePlayer, and stacks it with two banner ad views in an
 * AbsoluteLayout. onStart then loads the packaged game bytes into the player and finishes the
 * activity when loading leaves gameState at 0. A background thread fetches a line-based config and
 * posts it to the handler. On the UI thread, the handler reads the flags on the first line and
 * either shows an update dialog or passes the lines to handleConfigList. handleConfigList persists
 * ad and timeout settings and may show a market, update or app-list dialog. The handler also
 * decides which ad view survives and toggles its visibility for showAds and hideAds.
 */
package com.torlevo.fish;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.torlevo.wrapper.GamePlayer;
import com.torlevo.wrapper.GameView;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.mobclick.android.MobclickAgent;
import com.mobclix.android.sdk.MobclixAdView;
import com.mobclix.android.sdk.MobclixAdViewListener;
import com.mobclix.android.sdk.MobclixMMABannerXLAdView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Locale;

public class MainActivity extends Activity
{
	private GameView gameView;

	/**
	 * Pixel size from the display metrics; it sizes the game bitmap and feeds the 1000-pixel
	 * threshold in isLargeScreen, so it must be read before either is used.
	 */
	private int screenWidth, screenHeight;

	/**
	 * Static and assigned in onCreate; onKeyDown, onPause, onResume and onStart all dereference it
	 * without a null check except the dismiss listener.
	 */
	public static GamePlayer mPlayer = null;

	/**
	 * Zero means no game is loaded: onStart fills it from loadGame and finishes the activity if it
	 * stays zero, and onTouchEvent ignores touches while it is zero.
	 */
	private int gameState;

	public String cachedText = null;

	/**
	 * True between onPause and onResume, so dismissing the back-key dialog does not resume the
	 * player while the activity is in the background.
	 */
	boolean paused = false;

	/**
	 * Filled by loadGameData and handed to the player in onStart, which then nulls both references
	 * so the asset bytes are not kept alive.
	 */
	ByteBuffer gameData = null;
	byte[] gameBytes = null;

	public static String mUserID;

	public static String mLeaderBoardServer = "http://leaderboard.example/clock";

	// Keys of the lines sent by the config server
	final String flagKey = "flag";
	/**
	 * The config lines are matched with startsWith, and the value is the text after the key. The
	 * timeout, showafteropens and adflag keys also serve as SharedPreferences keys for the stored
	 * values.
	 */
	final String titleKey = "title:";
	final String descKey = "desc:";
	final String idKey = "id:";
	final String timeoutKey = "timeout:";
	final String whenKey = "when:";
	final String localeKey = "locale:";
	final String versionCodeKey = "versioncode:";
	final String urlKey = "url:";
	final String cancelableKey = "cancelable:";
	final String showAfterOpensKey = "showafteropens:";
	final String iconKey = "icon:";
	final String adFlagKey = "adflag:";

	/**
	 * Bits of the number on the config's first line. With flags 6, the handler tests bit 2 first,
	 * so bit 4 only matters when the update-dialog case is not taken.
	 */
	final int updateDialogFlag = 2;
	final int marketCheckFlag = 4;
	final int appListFlag = 8;

	/**
	 * Preference key holding the wall-clock milliseconds at which the last fetch was started.
	 */
	final String lastCheckConfigTime = "LastCheckConfigTime";

	final String lastCheckFullAdsDate = "LastCheckFullAdsDate";

	/**
	 * currentAdType records which banner is active, and adProvider records the preferred one.
	 */
	static enum AD_TYPE
	{
		AD_TYPE_NONE, AD_TYPE_ADMOB, AD_TYPE_MOBCLIX, AD_TYPE_PONTIFLEX
	};

	private void addContentView(View v)
	{
		// The base layout must already be inflated, so setContentView has to run before this call.
		RelativeLayout rl = this.findViewById(R.id.MainLayout1);

		android.widget.RelativeLayout.LayoutParams rp = new android.widget.RelativeLayout.LayoutParams(
				android.widget.RelativeLayout.LayoutParams.FILL_PARENT,
				android.widget.RelativeLayout.LayoutParams.FILL_PARENT);
		// Index 0 puts the game layout beneath any views declared in the inflated layout.
		rl.addView(v, 0, rp);
	}

	/**
	 * Carries the parsed config fields to the dialog helpers; packageId is read only by
	 * openMarket.
	 */
	class dialogData
	{
		String title;
		String message;
		String packageId;
		String url;
		boolean cancelable;
		Drawable icon;
	}

	private void showAppList(dialogData ddata)
	{
		// Without a url there is nothing for AppsList to load, so no dialog is shown.
		if (ddata.url == null)
		{
			return;
		}

		Intent intent = new Intent(this, AppsList.class);
		intent.putExtra("url", ddata.url);
		showDialog(ddata, intent);
	}

	private void showDialog(final dialogData ddata, final Intent intent)
	{
		// Shows nothing unless title, message and intent are all present. Any failure to start the
		// intent, such as no activity handling a market URI, is swallowed when OK is pressed.
		if (ddata.title != null && ddata.message != null && intent != null)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(ddata.title).setMessage(ddata.message).setPositiveButton("OK",
					new DialogInterface.OnClickListener()
					{

						public void onClick(DialogInterface arg0, int arg1)
						{
							try
							{
								MainActivity.this.startActivity(intent);
							}
							catch (Exception e)
							{
							}
						}
					});
			// Only cancelable configs get a second button, which just dismisses the dialog.
			if (ddata.cancelable)
			{
				builder.setNegativeButton("Not Now", new android.content.DialogInterface.OnClickListener()
				{

					public void onClick(DialogInterface arg0, int arg1)
					{
					}
				});
			}
			if (ddata.icon != null)
			{
				builder.setIcon(ddata.icon);
			}
			builder.show();
		}
	}

	/**
	 * Walks every line after the first, so a repeated key overwrites the earlier value. Unknown
	 * prefixes and null lines are skipped, and a number that fails to parse leaves the previous
	 * value in place. It then applies the locale filter and picks at most one dialog path from the
	 * flags.
	 */
	private void handleConfigList(ArrayList list, int flags)
	{
		String title = null;
		String message = null;
		String packageId = null;
		int versionCode = 0;
		String url = null;
		Boolean cancelable = true;
		String when = null;
		int showAfterOpens = 0;
		String iconStr = null;
		String locale = null;
		int adFlag = 0;
		// This is the same preferences file, named after the package, that startConfigCheck and
		// onCreate read.
		SharedPreferences pref = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// The first line holds the flags and package id, the config starts at the second one
		for (int i = 1; i < list.size(); i++)
		{
			String str = (String) list.get(i);
			if (str != null)
			{
				if (str.startsWith(adFlagKey))
				{
					try
					{
						adFlag = Integer.parseInt(str.substring(adFlagKey.length()));

						// The ad flag is only stored here; onCreate applies it on the next launch.
						editor.putInt(adFlagKey, adFlag);
					}
					catch (NumberFormatException e)
					{
						e.printStackTrace();
					}
				}
				else if (str.startsWith(titleKey))
				{
					title = str.substring(titleKey.length());
				}
				else if (str.startsWith(descKey))
				{
					message = str.substring(descKey.length());
				}
				else if (str.startsWith(idKey))
				{
					packageId = str.substring(idKey.length());
				}
				else if (str.startsWith(timeoutKey))
				{
					try
					{
						long timeout = Long.parseLong(str.substring(timeoutKey.length()));
						// Stored in milliseconds and added to the last-check time in
						// startConfigCheck.
						editor.putLong(timeoutKey, timeout);
					}
					catch (NumberFormatException e)
					{
						e.printStackTrace();
					}
				}
				else if (str.startsWith(whenKey))
				{
					when = str.substring(whenKey.length());
				}
				else if (str.startsWith(localeKey))
				{
					locale = str.substring(localeKey.length());
				}
				else if (str.startsWith(versionCodeKey))
				{
					try
					{
						versionCode = Integer.parseInt(str.substring(versionCodeKey.length()));
					}
					catch (NumberFormatException e)
					{
						e.printStackTrace();
					}
				}
				else if (str.startsWith(urlKey))
				{
					url = str.substring(urlKey.length());
				}
				else if (str.startsWith(cancelableKey))
				{
					String value = str.substring(cancelableKey.length());
					// Only the literal false, in any case, disables cancelling; any other value
					// keeps the default true.
					if ("false".equalsIgnoreCase(value))
					{
						cancelable = false;
					}
				}
				else if (str.startsWith(showAfterOpensKey))
				{
					try
					{
						showAfterOpens = Integer.parseInt(str.substring(showAfterOpensKey.length()));
						editor.putInt(showAfterOpensKey, showAfterOpens);
					}
					catch (NumberFormatException e)
					{
						e.printStackTrace();
					}
				}
				else if (str.startsWith(iconKey))
				{
					iconStr = str.substring(iconKey.length());
				}
			}

		}
		// Commits before the locale filter, so the stored settings take effect even when this
		// locale gets no dialog.
		editor.commit();

		String localStr = Locale.getDefault().toString();
		// The comparison is exact against strings such as en_US. A config locale of en_US on an
		// en_GB device returns here, while an absent or empty locale matches every device.
		if (locale != null && locale.length() != 0 && !locale.equals(localStr))
		{
			return;
		}

		dialogData ddata = new dialogData();
		ddata.cancelable = cancelable;
		ddata.message = message;
		ddata.packageId = packageId;
		ddata.url = url;
		ddata.title = title;

		// The market-check path needs the Play Store package and a package id. Because of the
		// else-if, flags 12 with both present never reach the app list even though bit 8 is set.
		if ((flags & marketCheckFlag) != 0 && packageId != null && isPackageInstalled("com.android.vending"))
		{
			if (!packageId.equals(getPackageName()))
			{
				// Another app is promoted only when it is not installed yet.
				if (!isPackageInstalled(packageId))
				{
					openMarket(ddata);
				}
			}
			else
			{
				if (versionCode > 0)
				{
					PackageManager pm = getPackageManager();
					try
					{
						PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
						// Example: installed versionCode 5 and config versioncode 7 give 5 < 7, so
						// the update dialog opens. A missing or unparsable versioncode stays 0 and
						// skips this check.
						if (pi.versionCode < versionCode)
						{
							showUpdateDialog(getPackageName());
						}
					}
					catch (Exception e)
					{
					}
				}
			}
		}
		else if ((flags & appListFlag) != 0)
		{
			showAppList(ddata);
		}
	}

	/**
	 * getPackageInfo throws for an unknown package, and any exception counts as not installed.
	 */
	private boolean isPackageInstalled(String packageId)
	{
		boolean retValue = false;
		PackageManager pm = getPackageManager();
		try
		{
			pm.getPackageInfo(packageId, 0);
			retValue = true;
		}
		catch (Exception e)
		{
		}
		return retValue;
	}

	private void openMarket(dialogData ddata)
	{
		String packageId = ddata.packageId;
		if (packageId == null)
		{
			return;
		}
		// A market search by package name; showDialog only fires it if title and message were
		// sent.
		Uri uri = Uri.parse("market://search?q=pname:" + packageId);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		showDialog(ddata, it);
	}

	/**
	 * Always shows; a failure to open the market after Update is swallowed.
	 */
	private void showUpdateDialog(final String pkgName)
	{
		new AlertDialog.Builder(this).setTitle("Update Available")
				.setMessage("New version available,do you want to update?")
				.setPositiveButton("Update", new DialogInterface.OnClickListener()
				{

					public void onClick(DialogInterface dialog, int which)
					{
						try
						{
							Uri uri = Uri.parse("market://search?q=pname:" + pkgName);
							Intent it = new Intent(Intent.ACTION_VIEW, uri);
							MainActivity.this.startActivity(it);
						}
						catch (Exception e)
						{
						}
					}

				}).setNegativeButton("Not Now", new DialogInterface.OnClickListener()
				{

					public void onClick(DialogInterface dialog, int which)
					{
					}

				}).show();
	}

	/**
	 * Blocks on the network, so it must run off the UI thread, as startConfigCheck does. The whole
	 * UTF-8 body is read as lines, and a message is posted only if at least one line arrived. Any
	 * failure is printed and nothing is posted, and the connection is disconnected in finally.
	 */
	final void fetchConfig(String gameid)
	{
		if (gameid == null)
		{
			return;
		}

		try
		{
			String urlStr = "http://config.example/api.php?action=geturl&extra=sample&gameid="
					+ gameid;
			URL aURL = new URL(urlStr);
			HttpURLConnection httpConn = (HttpURLConnection) aURL.openConnection();
			httpConn.setDoInput(true);
			httpConn.setConnectTimeout(10000);
			httpConn.setRequestMethod("GET");
			httpConn.setRequestProperty("accept", "*/*");
			BufferedReader reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), "utf-8"));
			try
			{
				String line = reader.readLine();
				ArrayList list = new ArrayList();
				while (line != null)
				{
					list.add(line);
					line = reader.readLine();
				}
				if (list.size() > 0)
				{
					// The handler belongs to the main looper, so handleMessage and the dialogs it
					// opens run on the UI thread.
					Message msg = handler.obtainMessage(msgUpdateConfig, list);
					handler.sendMessage(msg);
				}

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				httpConn.disconnect();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	// Fetches the config in the background unless the last check is younger than the stored timeout
	private void startConfigCheck()
	{
		try
		{
			SharedPreferences pref = getSharedPreferences(getPackageName(), MODE_PRIVATE);
			long timeout = pref.getLong(timeoutKey, 0L);
			// A timeout of 0, meaning none was ever stored, fetches on every launch. With timeout
			// 3600000 and a last check at time t, launches before t+3600000 return early.
			if (timeout > 0L)
			{
				long lastCheck = pref.getLong(lastCheckConfigTime, 0L);
				if (lastCheck > 0L && timeout + lastCheck > System.currentTimeMillis())
				{
					return;
				}
			}
			// The time is stamped before fetching, so a failed fetch still counts as a check for
			// the timeout.
			SharedPreferences.Editor editor = pref.edit();
			editor.putLong(lastCheckConfigTime, System.currentTimeMillis());
			editor.commit();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Runs fetchConfig on a named background thread so onCreate is not blocked by the request.
		new Thread(null, new Runnable()
		{

			public void run()
			{
				try
				{
					fetchConfig("YOUR_GAME_ID");
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}, "DoJob").start();
	}

	AdView adView;

	AbsoluteLayout layout;

	public static final int MENU_ID_FEEDBACK = 2;

	public static final int MENU_ID_SUBMIT = 3;

	public static final int MENU_ID_QUIT = 4;

	public static final int MENU_ID_REGISTER = 5;

	public MobclixMMABannerXLAdView mobclixAdView;

	/**
	 * Consecutive codes starting at 65537, so msgUpdateConfig is 65541, msgRemoveMobclixAd 65542
	 * and msgRemoveAdMob 65543. Being final constants lets the handler switch on them.
	 */
	public final int msgNewHighScore = 65537;

	public final int msgShowAds = msgNewHighScore + 1;

	public final int msgHideAds = msgShowAds + 1;

	public final int msgReserved = msgHideAds + 1;

	public final int msgUpdateConfig = msgReserved + 1;

	public final int msgRemoveMobclixAd = msgUpdateConfig + 1;

	public final int msgRemoveAdMob = msgRemoveMobclixAd + 1;

	public final int msgUnused = msgRemoveAdMob + 1;

	/**
	 * Adds a transparent Mobclix view to the layout. Its one-argument a callback posts
	 * msgRemoveMobclixAd so the handler can drop the AdMob view. Exceptions are swallowed so an ad
	 * failure does not stop onCreate.
	 */
	private void initMobclixAd()
	{
		try
		{
			mobclixAdView = new MobclixMMABannerXLAdView(this);
			mobclixAdView.setBackgroundColor(0x00FFFFFF);
			mobclixAdView.a(new MobclixAdViewListener()
			{

				public String a()
				{
					return null;
				}

				public void a(MobclixAdView adView)
				{
					Log.d("Mobclix", "onSuccessfulLoad");
					handler.sendEmptyMessage(msgRemoveMobclixAd);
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
					Log.d("Mobclix", "onAdClick:" + (MainActivity.this.adView != null));
				}

				public boolean b(MobclixAdView adView, int arg1)
				{
					Log.d("Mobclix", "onOpenAllocationLoad");
					return false;
				}

			});
			layout.addView(mobclixAdView);

			mobclixAdView.d();
		}
		catch (Exception e)
		{
		}

	}

	/**
	 * Routes the visibility change through the handler so views are touched only on its thread.
	 */
	public void showAds()
	{
		handler.sendEmptyMessage(msgShowAds);
	}

	public void hideAds()
	{
		handler.sendEmptyMessage(msgHideAds);
	}

	/**
	 * Screens with either side at least 1000 pixels get IAB_BANNER, and others get BANNER. The
	 * listener's d callback posts msgRemoveAdMob.
	 */
	private void initAdMob()
	{
		if (isLargeScreen())
		{
			adView = new AdView(this, AdSize.IAB_BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		}
		else
		{
			adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		}
		layout.addView(adView);

		AdRequest adRequest = new AdRequest();
		adView.a(adRequest);
		adView.a(new AdListener()
		{

			public void a(Ad ad)
			{
			}

			public void a(Ad ad, AdRequest.ErrorCode errorCode)
			{
			}

			public void b(Ad ad)
			{
			}

			public void c(Ad ad)
			{
			}

			public void d(Ad ad)
			{
				handler.sendEmptyMessage(msgRemoveAdMob);

			}

		});

	}

	/**
	 * Example: a 800x1280 display gives true because the height reaches 1000.
	 */
	final boolean isLargeScreen()
	{
		return (screenWidth >= 1000 || screenHeight >= 1000);
	}

	/**
	 * Starts as NONE, so showAds and hideAds change nothing until one of the remove messages has
	 * chosen a view.
	 */
	AD_TYPE currentAdType = AD_TYPE.AD_TYPE_NONE;

	AD_TYPE adProvider = AD_TYPE.AD_TYPE_MOBCLIX;

	/**
	 * Cleared by bit 2 of the stored ad flag, after which show and hide return early.
	 */
	boolean adsEnabled = true;

	final Handler handler = new android.os.Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case msgNewHighScore:
				Toast.makeText(MainActivity.this, "New highest score!You can submit score to leaderboard!",
						Toast.LENGTH_LONG).show();
				break;
			case msgShowAds:
				if (!adsEnabled)
				{
					return;
				}
				if (currentAdType == AD_TYPE.AD_TYPE_ADMOB)
				{
					if (adView != null)
					{
						adView.setVisibility(View.VISIBLE);
					}

				}
				else if (currentAdType == AD_TYPE.AD_TYPE_MOBCLIX && mobclixAdView != null)
				{
					mobclixAdView.setVisibility(View.VISIBLE);
				}
				break;

			case msgHideAds:
				if (!adsEnabled)
				{
					return;
				}
				if (currentAdType == AD_TYPE.AD_TYPE_ADMOB)
				{
					if (adView != null)
					{
						adView.setVisibility(View.INVISIBLE);
					}

				}
				else if (currentAdType == AD_TYPE.AD_TYPE_MOBCLIX && mobclixAdView != null)
				{
					mobclixAdView.setVisibility(View.INVISIBLE);
				}
				break;
			// Drops AdMob only on small screens when AdMob is not the provider. This condition is
			// the exact complement of the one in msgRemoveAdMob, so at most one view is ever
			// removed. Nulling the reference makes repeated messages no-ops.
			case msgRemoveMobclixAd:
				try
				{

					if (adView != null && !isLargeScreen() && adProvider != AD_TYPE.AD_TYPE_ADMOB)
					{
						layout.removeView(adView);
						currentAdType = AD_TYPE.AD_TYPE_MOBCLIX;
						adView = null;
					}
				}
				catch (Exception e)
				{
				}

				break;
			// Drops Mobclix on large screens or when AdMob is the provider, and marks AdMob as the
			// active banner.
			case msgRemoveAdMob:
				try
				{

					if (mobclixAdView != null && (isLargeScreen() || adProvider == AD_TYPE.AD_TYPE_ADMOB))
					{
						layout.removeView(mobclixAdView);

						mobclixAdView = null;
						currentAdType = AD_TYPE.AD_TYPE_ADMOB;
					}
				}
				catch (Exception e)
				{
				}

				break;
			// The first line must split into exactly two space-separated tokens, a flag number and
			// a package id. For example, "2 com.other.game" opens the update dialog for that
			// package, while a line naming this app or lacking bit 2 goes to handleConfigList.
			// Malformed input is ignored.
			case msgUpdateConfig:
				try
				{
					ArrayList list = (ArrayList) msg.obj;
					String info = (String) list.get(0);
					String[] strings = info.split(" ");
					if (strings.length == 2)
					{
						int flag = Integer.parseInt(strings[0]);
						String packageId = strings[1];
						if (packageId != null && (flag & updateDialogFlag) != 0 && !packageId.equals(getPackageName()))
						{
							showUpdateDialog(packageId);
						}
						else
						{
							handleConfigList(list, flag);
						}
					}
				}
				catch (Exception e)
				{
				}

				break;

			}
		}
	};

	/**
	 * Initialisation order matters here. The display size must be known before the bitmap and
	 * isLargeScreen are used, the config fetch starts early, and the ad flag comes from
	 * preferences saved by an earlier run's config.
	 */
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);

		DisplayMetrics dm = this.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		Bitmap bitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.RGB_565);

		gameView = new GameView(this, screenWidth, screenHeight, bitmap, PixelFormat.RGB_565);

		mPlayer = new GamePlayer(this, gameView);
		gameState = 0;

		layout = new AbsoluteLayout(this);
		layout.addView(gameView);

		mUserID = GamePlayer.getUniqueId();
		Log.d("GamePlayer", "generate uuid:" + mUserID);
		startConfigCheck();

		SharedPreferences pref = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		try
		{
			// Bit 1 selects AdMob and bit 2 disables ads. Bit 4 sets usLocaleFlag only on a
			// US-locale device. For example, adFlag 5 on a US device gives AdMob and true, while
			// adFlag 4 elsewhere gives false.
			int adFlag = pref.getInt(adFlagKey, 0);
			if ((adFlag & 0x01) != 0)
			{
				adProvider = AD_TYPE.AD_TYPE_ADMOB;
			}
			if ((adFlag & 0x02) != 0)
			{
				adsEnabled = false;
			}
			if ((adFlag & 0x04) != 0 && isUSLocale(this))
			{
				usLocaleFlag = true;
			}
			else if (adFlag != 0)
			{
				usLocaleFlag = false;
			}
		}
		catch (Exception e)
		{
		}

		try
		{
			// In an AbsoluteLayout the view added last is drawn on top, so this order puts the
			// preferred banner above the other.
			if (isLargeScreen() || adProvider == AD_TYPE.AD_TYPE_ADMOB)
			{
				initMobclixAd();
				initAdMob();

			}
			else
			{
				initAdMob();
				initMobclixAd();
			}
		}
		catch (Exception e)
		{
		}

		// Inflating first is required because addContentView looks up MainLayout1 in this layout.
		setContentView(R.layout.main);
		addContentView(layout);

	}

	public boolean onCreateOptionsMenu(Menu menu)
	{
		int groupid = 0;
		int order = groupid;
		// Items are numbered 0, 1 and 2 in order, and their ids are matched in
		// onOptionsItemSelected.
		menu.add(groupid, MENU_ID_FEEDBACK, order, getString(R.string.str_feedback));
		order++;
		menu.add(groupid, MENU_ID_SUBMIT, order, getString(R.string.str_submit_score));
		order++;
		menu.add(groupid, MENU_ID_QUIT, order, getString(R.string.str_quit));
		order++;

		return true;
	}

	public void onDestroy()
	{
		super.onDestroy();
		try
		{
			if (adView != null)
			{
				adView.a();
			}
		}
		catch (Exception e)
		{

		}

	}

	/**
	 * Back opens a Submit, Exit or cancel dialog and pauses the player. Dismissing it resumes the
	 * player unless the activity has been paused, and returning false consumes nothing else. Exit
	 * kills the whole process.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent msg)
	{
		boolean ret = true;

		if (keyCode == KeyEvent.KEYCODE_BACK)
		{

			AlertDialog dlg = new AlertDialog.Builder(this).setTitle("   Submit Score?  ").setPositiveButton(
					"Submit", new DialogInterface.OnClickListener()
					{

						public void onClick(DialogInterface dialog, int which)
						{
							openRanking();
						}
					}).setNeutralButton("Exit", new DialogInterface.OnClickListener()
			{

				public void onClick(DialogInterface dialog, int which)
				{
					android.os.Process.killProcess(android.os.Process.myPid());
				}

			}).setNegativeButton("cancel", new DialogInterface.OnClickListener()
			{

				public void onClick(DialogInterface dialog, int which)
				{
				}
			}).create();
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener()
			{

				public void onDismiss(DialogInterface dialog)
				{
					if (mPlayer != null)
					{
						if (!paused)
						{
							mPlayer.resume();
						}
					}
				}
			});
			dlg.show();
			mPlayer.pause();
			return false;
		}
		else if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			ret = super.onKeyDown(keyCode, msg);
		}
		else
		{
			ret = super.onKeyDown(keyCode, msg);
		}

		return ret;
	}

	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Feedback opens a mail composer with the app name as subject, and a failure is ignored. Quit
	 * kills the process. Every branch returns false.
	 */
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case MENU_ID_FEEDBACK:
			try
			{
				Intent i = new Intent(Intent.ACTION_SENDTO);
				i.setData(Uri.parse("mailto:feedback@games.example"));
				i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.str_app_name));
				startActivity(i);
			}
			catch (Exception e)
			{
			}

			break;
		case MENU_ID_SUBMIT:
			openRanking();

			break;
		case MENU_ID_QUIT:
			android.os.Process.killProcess(android.os.Process.myPid());
		default:

		}

		return false;
	}

	public void onPause()
	{
		super.onPause();
		// Paused before the flag is set, matching the check in the back-dialog dismiss listener.
		mPlayer.pause();
		MobclickAgent.onPause(this);
		paused = true;
	}

	public void onRestart()
	{
		super.onRestart();
	}

	/**
	 * Passes the package name and the stored high-score string, which is null if none was saved,
	 * to Ranking.
	 */
	public void openRanking()
	{
		try
		{
			Intent intent = new Intent();
			SharedPreferences pref = getSharedPreferences(getPackageName(), MODE_PRIVATE);
			String mThisGameHighScore = pref.getString("highScore", null);
			intent.setClass(this, Ranking.class);
			intent.putExtra("mGameID", getPackageName());
			intent.putExtra("mThisGameHighScore", mThisGameHighScore);

			startActivity(intent);

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void onResume()
	{
		super.onResume();
		mPlayer.resume();

		MobclickAgent.onResume(this);
		paused = false;
	}

	/**
	 * Reads the whole raw/myassets asset into a heap ByteBuffer sized by available(), looping over
	 * short reads. If the asset is missing, errors, or yields fewer bytes than expected, both
	 * fields are nulled, the activity is finished and 0 is returned.
	 */
	int loadGameData()
	{
		String[] list = null;
		AssetManager assets = getAssets();
		try
		{
			list = assets.list("raw");
		}
		catch (IOException e)
		{
			list = null;
		}

		Log.d("Fils", list.length + "::" + list);
		InputStream is = null;
		try
		{
			is = assets.open("raw/myassets");
		}
		catch (IOException e)
		{
			is = null;
		}
		int gamelen = 0;
		if (is != null)
		{
			try
			{
				gamelen = is.available();
				gameData = ByteBuffer.allocate(gamelen);
				gameBytes = gameData.array();

				int len = 0;
				int n;
				// Example: with gamelen 1000, reads of 600 then 400 reach 1000 and succeed. If the
				// second read returns -1, len stays 600 and the load is rejected.
				while (len < gamelen && (n = is.read(gameBytes, len, gamelen - len)) > 0)
				{
					len += n;
				}
				if (len != gamelen)
				{
					Log.d("READ", "read:" + len);
					gameData = null;
					gameBytes = null;

				}
			}
			catch (Exception e)
			{
				gameData = null;
				gameBytes = null;
			}
			finally
			{
				try
				{
					is.close();
				}
				catch (IOException e)
				{
				}
			}

		}
		else
		{
			gameData = null;
			gameBytes = null;
		}
		if (gameBytes == null)
		{
			finish();
			return 0;
		}
		return gamelen;
	}

	/**
	 * Loads only while gameState is 0, so a restart after a successful load skips this. The
	 * buffers are dropped once the player has them, and the stored sound setting, defaulting to
	 * on, is applied only after a successful load.
	 */
	public void onStart()
	{
		super.onStart();
		int len = 0;
		if (gameState == 0)
		{
			if (gameBytes == null)
			{
				len = loadGameData();
			}

			gameState = mPlayer.loadGame(gameData, len);
		}
		if (gameData != null)
		{
			gameBytes = null;
			gameData = null;
		}
		if (gameState == 0)
		{
			finish();
		}
		else
		{
			try
			{
				SharedPreferences pref = getSharedPreferences(getPackageName(), MODE_PRIVATE);
				boolean soundFlag = pref.getBoolean("sound", true);
				mPlayer.soundEnabled = soundFlag;
			}
			catch (Exception e)
			{
			}
		}
	}

	public void onStop()
	{
		super.onStop();
	}

	/**
	 * Down, up and move each pass truncated coordinates with their own fixed code; other actions,
	 * and all touches before loading, go to the superclass.
	 */
	public boolean onTouchEvent(MotionEvent event)
	{
		if (gameState != 0)
		{
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				mPlayer.onTouch((int) event.getX(), (int) event.getY(), 32);
				return true;
			}

			if (event.getAction() == MotionEvent.ACTION_UP)
			{
				mPlayer.onTouch((int) event.getX(), (int) event.getY(), 33);
				return true;
			}

			if (event.getAction() == MotionEvent.ACTION_MOVE)
			{
				mPlayer.onTouch((int) event.getX(), (int) event.getY(), 34);
				return true;
			}
		}

		return super.onTouchEvent(event);
	}

	/**
	 * Compares the three-letter ISO country of the configuration locale with USA. Any missing
	 * context, resources, configuration or locale gives false.
	 */
	public static boolean isUSLocale(Context context)
	{
		if (context != null && context.getResources() != null && context.getResources().getConfiguration() != null
				&& context.getResources().getConfiguration().locale != null)
		{
			return context.getResources().getConfiguration().locale.getISO3Country().equals("USA");
		}
		return false;
	}

	/**
	 * Set in onCreate from bit 4 of the stored ad flag. It is left at false when the flag is 0.
	 */
	boolean usLocaleFlag = false;

}

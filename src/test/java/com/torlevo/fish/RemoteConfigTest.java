/*
 * Checks how MainActivity acts on config lines, both from a config served by GameServer at startup
 * and from lines handed straight to the activity's handler. The first line's number and package,
 * and the key:value lines after it, decide three things: whether a dialog shows, what it says and
 * where its positive button leads. They also decide which settings are stored.
 */
package com.torlevo.fish;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest
{
	private HttpServer server;

	/**
	 * The same preferences file the app uses, so values stored from a config can be read back
	 * directly.
	 */
	private final SharedPreferences pref = RuntimeEnvironment.getApplication()
			.getSharedPreferences("com.torlevo.fish", Context.MODE_PRIVATE);

	@After
	public void stopServer()
	{
		StandIn.stop(server);
	}

	// Hands the config lines to the activity as fetchConfig does, and returns the dialog they give, if any
	private static AlertDialog configDialog(MainActivity activity, String... lines)
	{
		// Reset first, so that a null result means this config showed no dialog rather than
		// returning an older one.
		ShadowAlertDialog.reset();
		activity.handler.sendMessage(activity.handler.obtainMessage(activity.msgUpdateConfig,
				new ArrayList<String>(Arrays.asList(lines))));
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void fetchedConfigOffersAppsList() throws Exception
	{
		// The activity fetches this config while starting and the dialog appears later, so the
		// test waits for it.
		server = StandIn.start("8 com.torlevo.fish\ntitle:More games\ndesc:Try these\nurl:http://apps.example/list\n");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		StandIn.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("More games", shadowOf(dialog).getTitle());
		assertEquals("Try these", shadowOf(dialog).getMessage());

		// The positive button starts AppsList with the url: value, and its WebView loads that
		// address.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(AppsList.class.getName(), intent.getComponent().getClassName());
		AppsList appsList = Robolectric.buildActivity(AppsList.class, intent).setup().get();
		ViewGroup content = appsList.findViewById(android.R.id.content);
		assertEquals("http://apps.example/list", shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl());
	}

	@Test
	public void configDialogRules()
	{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("Update Available", shadowOf(configDialog(activity, "2 com.other.game")).getTitle());

		// A package with the market app's name is installed before this case. Its positive button
		// then starts a market search for the package named on the id: line.
		PackageInfo market = new PackageInfo();
		market.packageName = "com.android.vending";
		shadowOf(activity.getPackageManager()).installPackage(market);
		AlertDialog dialog = configDialog(activity, "4 com.torlevo.fish", "id:com.other.game", "title:New game",
				"desc:Get it");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://search?q=pname:com.other.game", shadowOf(activity).getNextStartedActivity().getDataString());

		// Adding locale:xx_YY to an otherwise showing config gives no dialog, while
		// cancelable:false instead hides the negative button.
		assertNull(configDialog(activity, "8 com.torlevo.fish", "title:t", "desc:d", "url:http://apps.example",
				"locale:xx_YY"));
		dialog = configDialog(activity, "8 com.torlevo.fish", "title:t", "desc:d", "url:http://apps.example",
				"cancelable:false");
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
	}

	@Test
	public void storedConfigRules()
	{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// adflag: is stored as an int under its key, colon included.
		configDialog(activity, "0 com.torlevo.fish", "adflag:3", "timeout:3600000");
		assertEquals(3, pref.getInt("adflag:", 0));
		long lastCheck = pref.getLong("LastCheckConfigTime", 0);

		// The next start reads that flag, turning ads off with AdMob as the provider, and it
		// leaves LastCheckConfigTime as it was.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertFalse(activity.adsEnabled);
		assertEquals(MainActivity.AD_TYPE.AD_TYPE_ADMOB, activity.adProvider);
		assertEquals(lastCheck, pref.getLong("LastCheckConfigTime", 0));
	}
}

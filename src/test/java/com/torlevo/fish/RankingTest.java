/*
 * Runs Ranking against a local GameServer and checks the rows it lists, and the toast shown when
 * no server answers.
 */
package com.torlevo.fish;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListAdapter;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RankingTest
{
	private HttpServer server;

	/**
	 * Clears the proxy properties after every test. In the unreachable case server stays null,
	 * which stop allows.
	 */
	@After
	public void stopServer()
	{
		StandIn.stop(server);
	}

	/**
	 * Ranking fills its list from a background thread, so this keeps idling the main looper until
	 * the adapter is set.
	 */
	private static ListAdapter rows(Intent intent) throws Exception
	{
		Ranking ranking = Robolectric.buildActivity(Ranking.class, intent).setup().get();
		StandIn.waitUntil(() -> ranking.getListAdapter() != null);
		return ranking.getListAdapter();
	}

	@Test
	public void submittedScoreIsListedBestFirst() throws Exception
	{
		// The request goes through the proxy whatever its host, so it gives user other 50 points
		// in this game on this server's in-memory board.
		server = StandIn.start("");
		try (InputStream in = new URL("http://leaderboard.example/clock?gameid=com.torlevo.fish&userid=other&score=50")
				.openStream())
		{
			in.readAllBytes();
		}
		RuntimeEnvironment.getApplication().getSharedPreferences("com.torlevo.fish", Context.MODE_PRIVATE).edit()
				.putString("highScore", "120").commit();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.openRanking();
		Intent intent = shadowOf(activity).getNextStartedActivity();

		// GameServer sorts best first, so the stored 120 ranks above 50.
		ListAdapter rows = rows(intent);
		assertEquals(2, rows.getCount());
		assertEquals("1. " + MainActivity.mUserID + " 120", rows.getItem(0));
		assertEquals("2. other 50", rows.getItem(1));

		// Without the score extra, the new user's request adds no row, so the answer keeps the
		// same two rows.
		MainActivity.mUserID = "newcomer";
		intent.removeExtra("mThisGameHighScore");
		assertEquals(2, rows(intent).getCount());
	}

	@Test
	public void unreachableServerIsShown() throws Exception
	{
		// The socket closes when the try ends, which leaves a port that refuses connections, so
		// fetchRanking returns null. The user id is set so the URL can be encoded first.
		try (ServerSocket closed = new ServerSocket(0))
		{
			StandIn.proxyTo(closed.getLocalPort());
		}
		MainActivity.mUserID = "me";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Ranking.class).putExtra("mGameID", "com.torlevo.fish");
		Robolectric.buildActivity(Ranking.class, intent).setup();
		StandIn.waitUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals("Can't reach the leaderboard", ShadowToast.getTextOfLatestToast());
	}
}

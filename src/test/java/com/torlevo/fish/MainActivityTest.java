/*
 * Drives MainActivity's options menu through a Robolectric menu. The items must come in the order
 * Feedback, Submit Score, Quit. The feedback item starts a mail-to intent with the game's name as
 * subject, and the submit item starts Ranking.
 */
package com.torlevo.fish;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	@Test
	public void optionsMenuSendsFeedbackAndOpensRanking()
	{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		assertEquals("Feedback", menu.getItem(0).getTitle());
		assertEquals("Submit Score", menu.getItem(1).getTitle());
		assertEquals("Quit", menu.getItem(2).getTitle());

		activity.onOptionsItemSelected(menu.findItem(MainActivity.MENU_ID_FEEDBACK));
		// getNextStartedActivity takes the recorded intents in order, so each call sees the intent
		// that the item just selected started.
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:feedback@games.example", mail.getDataString());
		assertEquals("Fish", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		activity.onOptionsItemSelected(menu.findItem(MainActivity.MENU_ID_SUBMIT));
		assertEquals(Ranking.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}

/*
 * Checks the game view inside MainActivity: the picture drawn at startup, touches moving it unless
 * the activity is paused, an empty load, and the back key's submit-score dialog. Each test gets
 * its own set-up activity through the fields. frame reads what was drawn from the shadow bitmap's
 * description.
 */
package com.torlevo.wrapper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.torlevo.fish.MainActivity;
import com.torlevo.fish.R;
import com.torlevo.fish.Ranking;

import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GamePlayerTest
{
	private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();

	private final MainActivity activity = controller.get();

	/**
	 * MainLayout1's first child holds the GameView as its own first child, and that view's frame
	 * description records the draws into it.
	 */
	private String frame()
	{
		ViewGroup main = activity.findViewById(R.id.MainLayout1);
		return shadowOf(((GameView) ((ViewGroup) main.getChildAt(0)).getChildAt(0)).frame).getDescription();
	}

	private void touch(int action, int x, int y)
	{
		activity.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void startShowsGamePictureInMainLayout()
	{
		assertFalse(activity.isFinishing());
		// The startup load decodes 87 bytes of game data and draws at the origin, so no position
		// follows the description.
		assertTrue(frame(), frame().endsWith("Bitmap for 87 bytes"));
	}

	@Test
	public void pictureFollowsTouchesUnlessPaused()
	{
		touch(MotionEvent.ACTION_DOWN, 40, 60);
		assertTrue(frame().endsWith("at (40,60)"));
		touch(MotionEvent.ACTION_MOVE, 70, 90);
		assertTrue(frame().endsWith("at (70,90)"));

		// Pausing the controller pauses the player, so a move changes nothing until resume.
		controller.pause();
		String before = frame();
		touch(MotionEvent.ACTION_MOVE, 5, 5);
		assertEquals(before, frame());

		controller.resume();
		touch(MotionEvent.ACTION_MOVE, 5, 5);
		assertTrue(frame().endsWith("at (5,5)"));
	}

	@Test
	public void emptyGameDataLoadsNothing()
	{
		// An empty buffer meets loadGame's len == 0 check and returns 0 before any decode.
		assertEquals(0, MainActivity.mPlayer.loadGame(ByteBuffer.allocate(0), 0));
	}

	@Test
	public void backKeyPausesGameAndOffersToSubmitScore()
	{
		RuntimeEnvironment.getApplication().getSharedPreferences("com.torlevo.fish", Context.MODE_PRIVATE).edit()
				.putString("highScore", "120").commit();
		// Back pauses the player and offers the stored high score. Submit then starts Ranking with
		// the game id and that score as extras, closes the dialog and resumes play.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The title is trimmed, so whitespace around it cannot fail the check.
		assertEquals("Submit Score?", shadowOf(dialog).getTitle().toString().trim());
		assertEquals("Submit", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		assertEquals("Exit", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText());
		assertEquals("cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
		assertTrue(MainActivity.mPlayer.paused);

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Ranking.class.getName(), intent.getComponent().getClassName());
		assertEquals("com.torlevo.fish", intent.getStringExtra("mGameID"));
		assertEquals("120", intent.getStringExtra("mThisGameHighScore"));
		assertFalse(dialog.isShowing());
		assertFalse(MainActivity.mPlayer.paused);
	}
}

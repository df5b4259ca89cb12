/*
 * Drives MainActivity under Robolectric and checks the player screen through its views: the grid,
 * transport buttons, seek bar, time text and quick action popup. Each test gets a fresh activity
 * whose media players all report a LENGTH-millisecond clip. Tests then move the main looper's
 * clock with idle, so time-driven updates such as seek bar progress and the countdown run. The
 * timer list is tested directly, and its result is also fed back through pickTime.
 */
package dordatix.canarinasheed.anachidcanary.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import dordatix.canarinasheed.anachidcanary.R;
import dordatix.canarinasheed.anachidcanary.activities.MainActivity;
import dordatix.canarinasheed.anachidcanary.activities.TimerItemsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PlayerFragmentTest {
	static final int LENGTH = 60000;
	ActivityController<MainActivity> controller;
	MainActivity activity;
	PlayerFragment fragment;
	GridView grid;

	@Before
	public void start() {
		// Every data source gets a 60000 ms duration and a 0 ms preparation delay, so clips are
		// ready at once. This is set before setup so the fragment's first players see it.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(LENGTH, 0));
		// setup() drives create through resume, so the fragment and grid exist for the lines
		// below.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		fragment = (PlayerFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
		grid = activity.findViewById(R.id.grid);
	}

	/**
	 * Runs every main looper task due within the next ms milliseconds; idle(0) runs only tasks
	 * already due.
	 */
	void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	void tap(int id) {
		activity.findViewById(id).performClick();
	}

	int background(int id) {
		return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
	}

	String time() {
		return ((TextView) activity.findViewById(R.id.TimeTextView)).getText().toString();
	}

	void assertPlays(int resource, int position) {
		assertEquals(resource, fragment.resourceId);
		assertTrue(fragment.getM_player().isPlaying());
		// Position is matched within 100 ms, so expecting 2000 accepts anything from 1900 to 2100.
		assertEquals(position, fragment.getM_player().getCurrentPosition(), 100);
	}

	/**
	 * Checks that the timer button launched TimerItemsActivity for a result, then hands resultCode
	 * and data back as the list's answer without running the list.
	 */
	void pickTime(int resultCode, Intent data) {
		tap(R.id.button_set_timer);
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(TimerItemsActivity.class.getName(), intent.getComponent().getClassName());
		shadowOf(activity).receiveResult(intent, resultCode, data);
	}

	@Test
	public void startShowsThePlayer() {
		// Thirty cells, one per clip id from 0 to 29.
		assertEquals(30, grid.getAdapter().getCount());
		ViewGroup cell = (ViewGroup) grid.getChildAt(1);
		assertEquals("Clip 2", ((TextView) cell.findViewById(R.id.name)).getText().toString());
		assertEquals(R.drawable.icon2, shadowOf(((ImageView) cell.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
		assertEquals("00:00", time());
		assertTrue(activity.findViewById(R.id.adView) instanceof AdView);
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
	}

	@Test
	public void tapPlaysTheClipAndTheSeekBarFollows() {
		grid.getChildAt(2).performClick();
		assertPlays(R.raw.s3, 0);
		assertEquals(R.drawable.pause, background(R.id.ButtonPlayStop));
		// Progress tracks milliseconds: max is 60000, and 2000 ms of idling gives progress 2000.
		assertEquals(LENGTH, fragment.seekBar.getMax());
		idle(2000);
		assertEquals(2000, fragment.seekBar.getProgress());
	}

	@Test
	public void anotherClipReleasesThePlayerBefore() {
		// A player already exists before any tap; it and the first clip's player must both reach
		// END once another clip starts.
		MediaPlayer empty = fragment.getM_player();
		grid.getChildAt(0).performClick();
		MediaPlayer first = fragment.getM_player();
		tap(R.id.ButtonPlayStop);
		grid.getChildAt(1).performClick();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(empty).getState());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
	}

	@Test
	public void playPausePausesAndResumes() {
		grid.getChildAt(0).performClick();
		idle(1000);
		tap(R.id.ButtonPlayStop);
		// While paused, 3000 ms of idling leaves the position near 1000; after resume, one more
		// second gives about 2000.
		idle(3000);
		assertFalse(fragment.getM_player().isPlaying());
		assertEquals(1000, fragment.getM_player().getCurrentPosition(), 100);
		assertEquals(R.drawable.play, background(R.id.ButtonPlayStop));
		tap(R.id.ButtonPlayStop);
		idle(1000);
		assertPlays(R.raw.s1, 2000);
	}

	@Test
	public void stopRewindsAndCancelsTheCountdown() {
		grid.getChildAt(0).performClick();
		pickTime(Activity.RESULT_OK, new Intent().putExtra("time", 2));
		idle(2000);
		// Stop must also cancel the countdown started by index 2, so the text stays 00:00
		// afterwards.
		tap(R.id.media_stop);
		idle(2000);
		assertFalse(fragment.getM_player().isPlaying());
		assertEquals(0, fragment.getM_player().getCurrentPosition());
		assertEquals("00:00", time());
	}

	@Test
	public void seekMovesPlaybackOnlyWhilePlaying() {
		grid.getChildAt(0).performClick();
		touchSeekBar(30000);
		assertPlays(R.raw.s1, 30000);
		tap(R.id.ButtonPlayStop);
		// A seek while paused must not move playback, which stays near 30000.
		touchSeekBar(1000);
		assertEquals(30000, fragment.getM_player().getCurrentPosition(), 100);
	}

	/**
	 * Sets progress, then sends a bare ACTION_UP to end the touch as a drag would.
	 */
	void touchSeekBar(int progress) {
		fragment.seekBar.setProgress(progress);
		fragment.seekBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		idle(0);
	}

	@Test
	public void endOfAClipWithoutRepeatRewinds() {
		grid.getChildAt(0).performClick();
		tap(R.id.ButtonPlayStop);
		grid.getChildAt(1).performClick();
		// With repeat mode 0, clip 1 ends stopped at position 0 and shows the play icon.
		idle(LENGTH + 1000);
		assertFalse(fragment.getM_player().isPlaying());
		assertEquals(0, fragment.getM_player().getCurrentPosition());
		assertEquals(R.drawable.play, background(R.id.ButtonPlayStop));
	}

	@Test
	public void repeatModesChooseTheNextClip() {
		grid.getChildAt(0).performClick();
		// Previous from clip 0 wraps to s30. Under repeat-all, its end gives s1 (index 29 wraps to
		// 0), and the next end gives s2.
		tap(R.id.buttonprevious);
		tap(R.id.buttonrepeat);
		assertEquals(R.drawable.repeat_all, background(R.id.buttonrepeat));
		idle(LENGTH);
		assertPlays(R.raw.s1, 0);
		idle(LENGTH);
		assertPlays(R.raw.s2, 0);
		tap(R.id.buttonrepeat);
		assertEquals(R.drawable.repeat_one, background(R.id.buttonrepeat));
		idle(LENGTH);
		assertPlays(R.raw.s2, 0);
		tap(R.id.buttonrepeat);
		assertEquals(R.drawable.shuffle, background(R.id.buttonrepeat));
		// Shuffle may pick any index, so over 20 ends the test only checks that some grid clip is
		// playing.
		for (int i = 0; i < 20; i++) {
			idle(LENGTH);
			assertTrue(Arrays.stream(fragment.getClip_data()).anyMatch(clip -> clip.resource == fragment.resourceId));
			assertTrue(fragment.getM_player().isPlaying());
		}
		tap(R.id.buttonrepeat);
		// A fourth tap cycles back to mode 0.
		assertEquals(0, fragment.STATUS_REPEAT_BUTTON);
		assertEquals(R.drawable.no_repeat, background(R.id.buttonrepeat));
	}

	@Test
	public void nextAndPreviousWrap() {
		grid.getChildAt(0).performClick();
		tap(R.id.buttonprevious);
		assertPlays(R.raw.s30, 0);
		tap(R.id.buttonnext);
		assertPlays(R.raw.s1, 0);
		tap(R.id.buttonnext);
		assertPlays(R.raw.s2, 0);
	}

	@Test
	public void timerListReturnsTheTappedIndex() {
		TimerItemsActivity list = Robolectric.buildActivity(TimerItemsActivity.class).setup().get();
		assertEquals(9, list.getListView().getCount());
		// Position 3 of the nine choices comes back as time 3.
		list.getListView().performItemClick(null, 3, 3);
		assertTrue(list.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		assertEquals(3, shadowOf(list).getResultIntent().getIntExtra("time", -1));
	}

	@Test
	public void sleepTimerCountsDownAndStopsPlayback() {
		grid.getChildAt(0).performClick();
		// Index 0 starts a 30-second countdown. After 31 s in all, playback has stopped and the
		// icon is inactive again.
		pickTime(Activity.RESULT_OK, new Intent().putExtra("time", 0));
		assertEquals("00:30", time());
		assertEquals(1, activity.TIMER);
		assertEquals(R.drawable.timer_actif, background(R.id.button_set_timer));
		idle(1000);
		assertEquals("00:29", time());
		idle(30000);
		assertFalse(fragment.getM_player().isPlaying());
		assertEquals("00:00", time());
		assertEquals(R.drawable.timer_inactif, background(R.id.button_set_timer));
	}

	@Test
	public void leavingReleasesThePlayerAndTheCountdown() {
		grid.getChildAt(0).performClick();
		pickTime(Activity.RESULT_OK, new Intent().putExtra("time", 0));
		TextView text = activity.findViewById(R.id.TimeTextView);
		// After destroy, the detached text keeps 00:30 and progress stays 0 through 2000 ms, so
		// neither updater ran on.
		controller.pause().stop().destroy();
		idle(2000);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(fragment.getM_player()).getState());
		assertEquals("00:30", text.getText().toString());
		assertEquals(0, fragment.seekBar.getProgress());
	}

	@Test
	public void noLimitAndOffStartNoCountdown() {
		grid.getChildAt(0).performClick();
		// Index 7 shows --:-- and index 8 shows 00:00; neither stops playback, which reaches about
		// 4000 ms.
		pickTime(Activity.RESULT_OK, new Intent().putExtra("time", 7));
		idle(2000);
		assertEquals("--:--", time());
		pickTime(Activity.RESULT_OK, new Intent().putExtra("time", 8));
		idle(2000);
		assertEquals("00:00", time());
		assertPlays(R.raw.s1, 4000);
	}

	@Test
	public void backFromTheTimerListChangesNothing() {
		TimerItemsActivity list = Robolectric.buildActivity(TimerItemsActivity.class).setup().get();
		list.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(list).getResultCode());
		// A cancelled result with null data must leave TIMER, the text and the icon unchanged.
		pickTime(Activity.RESULT_CANCELED, null);
		assertEquals("00:00", time());
		assertEquals(0, activity.TIMER);
		assertEquals(R.drawable.timer_inactif, background(R.id.button_set_timer));
	}

	@Test
	public void quickActionSetsTheClipAsDefaultSound() {
		int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
		for (int i = 0; i < 3; i++) {
			// Button i of the popup on cell i+3 makes that clip the default for types[i], through
			// an android.resource URI made of the package name and raw id.
			assertTrue(grid.getChildAt(i + 3).performLongClick());
			assertEquals(1, fragment.adapter.quickAction.isOn);
			ViewGroup actions = (ViewGroup) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
			assertEquals(3, actions.getChildCount());
			actions.getChildAt(i).performClick();
			assertEquals(0, fragment.adapter.quickAction.isOn);
			assertEquals(Uri.parse("android.resource://" + activity.getPackageName() + "/" + fragment.getClip_data()[i + 3].resource),
					RingtoneManager.getActualDefaultRingtoneUri(activity, types[i]));
		}
	}

	@Test
	public void pausingTheScreenClosesTheQuickAction() {
		grid.getChildAt(0).performLongClick();
		// Pausing must dismiss the popup, and the dismiss callback then drops isOn to 0.
		controller.pause();
		assertEquals(0, fragment.adapter.quickAction.isOn);
		assertFalse(shadowOf(activity.getApplication()).getLatestPopupWindow().isShowing());
	}

	@Test
	public void settingsLeavesTheApp() {
		tap(R.id.settings);
		assertTrue(activity.isFinishing());
	}
}

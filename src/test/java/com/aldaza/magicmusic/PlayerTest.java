/*
 * Tests preview playback end to end: a local server serves CLIP, the Device decoder turns its
 * 32000 bytes into 32000 × 8 / 128 = 2000 ms, and the Game shadow records each report. Time moves
 * only by idling the main looper, so each idled second yields one progress tick.
 */
package com.aldaza.magicmusic;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import host.Device;
import host.Game;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest
{
	//两秒的试听片段（128kbit/s）
	private static final byte[] CLIP = new byte[32000];

	@Before
	public void setUp()
	{
		Device.install();
		Robolectric.buildActivity(MagicMusic.class).setup();
		Game.CALLS.clear();
	}

	private static List<Object> report(int event, int position, int duration, int state)
	{
		// Event 1 is a state change with position and duration 0, event 0 a progress report; all
		// are expected for music "7" with tag "s".
		return asList("RingTone", "nativeOnPrelistenListener", event, position, duration, state, "7", "s");
	}

	private static List<Object> state(int state)
	{
		return report(1, 0, 0, state);
	}

	/** startPrelisten plays on a thread of its own: waits until it has reported. */
	private static void startPrelisten(String url) throws InterruptedException
	{
		RingTone.startPrelisten("7", url, 1);
		// Polls up to 100 × 50 ms = 5 s for the first report, PLAYING or ERROR.
		for (int i = 0; i < 100 && Game.CALLS.isEmpty(); i++)
			Thread.sleep(50);
	}

	private static List<Object> last()
	{
		return Game.CALLS.get(Game.CALLS.size() - 1);
	}

	@Test
	public void prelistenReportsStateAndProgressAndObeysTheControls() throws Exception
	{
		try (LocalServer server = new LocalServer(CLIP))
		{
			startPrelisten(server.url("/a.mp3"));
			shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
			// The ticks at 0 and 1000 ms both report the 2000 ms duration.
			assertEquals(asList(state(Player.STATE_PLAYING), report(0, 0, 2000, 0), report(0, 1000, 2000, 0)), Game.CALLS);

			RingTone.pausePrelisten();
			assertEquals(state(Player.STATE_PAUSED), last());
			RingTone.resumePrelisten();
			assertEquals(state(Player.STATE_PLAYING), last());
			RingTone.stopPrelisten();
			assertEquals(state(Player.STATE_STOPPED), last());

			// After stop, further time and repeated controls must add no calls.
			int calls = Game.CALLS.size();
			shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
			RingTone.stopPrelisten();
			RingTone.pausePrelisten();
			assertEquals(calls, Game.CALLS.size());
		}
	}

	@Test
	public void theEndOfTheClipStopsTheReports() throws Exception
	{
		try (LocalServer server = new LocalServer(CLIP))
		{
			startPrelisten(server.url("/a.mp3"));
			shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
			assertEquals(asList(state(Player.STATE_PLAYING), report(0, 0, 2000, 0), report(0, 1000, 2000, 0),
					state(Player.STATE_STOPPED)), Game.CALLS);
		}
	}

	@Test
	public void aUrlThatCannotBePlayedReportsError() throws Exception
	{
		try (LocalServer server = new LocalServer(CLIP))
		{
			startPrelisten(server.url("/none.mp3"));
			// A 404 gives the decoder no length, so prepare fails and only ERROR is reported.
			assertEquals(asList(state(Player.STATE_ERROR)), Game.CALLS);
		}
	}
}

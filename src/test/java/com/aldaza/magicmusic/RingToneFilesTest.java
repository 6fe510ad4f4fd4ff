/*
 * Tests RingTone's file features on the sandbox's external storage: downloads through FileUtils
 * with progress reports, queuing full songs in DownloadManager, making a file the ringtone through
 * the media store and Settings, and sharing through a chooser, then checks that RingTone_Common
 * does the same. Device.install provides the legacy media store first, and CALLS is cleared after
 * the activity is built so only each test's own native calls count.
 */
package com.aldaza.magicmusic;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;

import host.Device;
import host.Game;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RingToneFilesTest
{
	/**
	 * 10000 bytes spans several 4096-byte reads: the first ING report is at 4096 and END at 10000
	 * of 10000.
	 */
	private static final byte[] SONG = new byte[10000];

	private Activity activity;

	@Before
	public void setUp()
	{
		Device.install();
		activity = Robolectric.buildActivity(MagicMusic.class).setup().get();
		Game.CALLS.clear();
	}

	private static File onStorage(String name)
	{
		return new File(Environment.getExternalStorageDirectory(), name);
	}

	@Test
	public void downFileSavesTheServedBytesOnceAndFailsWhereNothingIsServed() throws Exception
	{
		try (LocalServer server = new LocalServer(SONG))
		{
			// downFile answers with a status text, here "download started"; the bytes are checked
			// right after, so the file is complete when it returns.
			assertEquals("开始下载。", RingTone.downFile("7", server.url("/a.mp3"), "music/", "a.mp3"));
			assertArrayEquals(SONG, Files.readAllBytes(onStorage("music/a.mp3").toPath()));
			// total is the HEAD request's Content-Length, which LocalServer sets to the body size.
			assertEquals(asList("RingTone", "nativeOnDownLoadListener", "7", RingTone.DOWNLOAD_STATE_BEGIN, 0, SONG.length),
					Game.CALLS.get(0));
			assertEquals(asList("RingTone", "nativeOnDownLoadListener", "7", RingTone.DOWNLOAD_STATE_ING, 4096, SONG.length),
					Game.CALLS.get(1));
			assertEquals(asList("RingTone", "nativeOnDownLoadListener", "7", RingTone.DOWNLOAD_STATE_END, SONG.length, SONG.length),
					Game.CALLS.get(Game.CALLS.size() - 1));

			// An existing file gives "already exists, no download needed"; an unserved path gives
			// "download failed" and leaves no file.
			assertEquals("文件已存在，无需下载。", RingTone.downFile("7", server.url("/a.mp3"), "music/", "a.mp3"));
			assertEquals("下载失败。", RingTone.downFile("7", server.url("/none.mp3"), "music/", "b.mp3"));
			assertFalse(onStorage("music/b.mp3").exists());
		}
	}

	@Test
	public void downloadFullSongQueuesWhatIsNotSavedYet() throws Exception
	{
		// The JSON carries resCode and the DownloadManager id, used below to find the queued
		// request.
		JSONObject queued = new JSONObject(RingTone.downloadFullSong("8", "http://localhost/8.mp3", "Song"));
		assertEquals("000000", queued.getString("resCode"));
		DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
		ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(queued.getLong("downloadId")));
		assertEquals("大明星下载歌曲:Song", request.getTitle().toString());
		assertEquals(DownloadManager.Request.NETWORK_WIFI, request.getAllowedNetworkTypes());
		// Expected under the storage root in cn.magicbirds.magicmusic/download, named by music id;
		// Device's LegacyRequest lets a public folder be the destination.
		File song = onStorage("cn.magicbirds.magicmusic/download/8.mp3");
		assertEquals(Uri.fromFile(song), request.getDestination());

		// Once the file exists, the call answers 999001 and queues nothing, so the count stays 1.
		assertTrue(song.createNewFile());
		assertEquals("999001", new JSONObject(RingTone.downloadFullSong("8", "http://localhost/8.mp3", "Song")).getString("resCode"));
		assertEquals(1, shadowOf(manager).getRequestCount());
	}

	/** setMyRingtone's new MediaStore row is the ringtone, and the toast says so. */
	private void assertRingtone(String path)
	{
		shadowOf(Looper.getMainLooper()).idle();
		ContentResolver resolver = activity.getContentResolver();
		// The RINGTONE setting holds the media store uri of the new row; LegacyMediaStore answers
		// it with the inserted values, whose _data must be the path.
		Uri uri = Uri.parse(Settings.System.getString(resolver, Settings.System.RINGTONE));
		try (Cursor row = resolver.query(uri, null, null, null, null))
		{
			assertTrue(row.moveToFirst());
			assertEquals(path, row.getString(row.getColumnIndex(MediaStore.MediaColumns.DATA)));
		}
		assertEquals("设置来电铃声成功！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void setMyRingtoneMakesTheFileTheRingtone()
	{
		String path = onStorage("music/a.mp3").getAbsolutePath();
		RingTone.setMyRingtone(path);
		assertRingtone(path);
		// LegacyMediaStore refuses a second row for the same path with null, so the repeat must
		// still end with a ringtone row for it.
		RingTone.setMyRingtone(path);
		assertRingtone(path);
	}

	/** share's chooser, and the ACTION_SEND intent inside it. */
	private Intent assertChooser(String text)
	{
		// getNextStartedActivity consumes the intent, so each call checks the next share.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("大明星", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT));
		return send;
	}

	@Test
	public void shareSendsTheTextWithTheImageIfAny()
	{
		RingTone.share("听听这首", "/sdcard/a.png");
		assertEquals(Uri.fromFile(new File("/sdcard/a.png")), assertChooser("听听这首").getParcelableExtra(Intent.EXTRA_STREAM));
		RingTone.share("听听这首", "");
		assertNull(assertChooser("听听这首").getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void commonFacadeCopiesDoTheSame() throws Exception
	{
		try (LocalServer server = new LocalServer(SONG))
		{
			assertEquals("开始下载。", RingTone_Common.downFile("9", server.url("/a.mp3"), "common/", "a.mp3"));
			assertArrayEquals(SONG, Files.readAllBytes(onStorage("common/a.mp3").toPath()));
		}
		String path = onStorage("common/a.mp3").getAbsolutePath();
		RingTone_Common.setMyRingtone(path);
		assertRingtone(path);
		RingTone_Common.setMyRingtone(path);
		assertRingtone(path);
		RingTone_Common.share("听听这首", "");
		assertChooser("听听这首");
	}
}

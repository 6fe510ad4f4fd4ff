/*
 * Builds the activity, then for each call in the calls property finds a static method by class and
 * name, converts the text arguments, invokes it, lets other threads and the main looper settle,
 * and prints the result and what report finds new. toasts, downloads and ringtone remember what
 * was already printed, so each report shows only what the last call caused.
 */
package com.aldaza.magicmusic;

import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import host.Device;
import host.Game;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

/**
 * Plays the game's part: starts MagicMusic, then makes the calls in -Dcalls, such as
 * "RingTone.getMiguInitStr();SMSPay.pay(3,30000881)", the way JNI does, and prints what each
 * call returns and what followed it.
 */
@RunWith(RobolectricTestRunner.class)
public class MagicMusicExample
{
	private MagicMusic activity;
	private int toasts;
	private int downloads;
	private String ringtone;

	@Test
	public void run() throws Exception
	{
		Device.install();
		activity = Robolectric.buildActivity(MagicMusic.class).setup().get();
		report();
		// With no property, split gives one empty string, which the pattern rejects, so nothing is
		// called.
		for (String call : System.getProperty("calls", "").split(";"))
		{
			Matcher m = Pattern.compile("\\s*(\\w+)\\.(\\w+)\\((.*)\\)\\s*").matcher(call);
			if (!m.matches())
				continue;
			System.out.println("> " + call.trim());
			// Limit -1 keeps empty arguments: "pay(3,30000881)" gives "3" and "30000881", "f(a,)"
			// gives "a" and ""; empty parentheses give none.
			Object[] args = m.group(3).isEmpty() ? new Object[0] : Arrays.asList(m.group(3).split(",", -1)).toArray();
			Object result = find(Class.forName("com.aldaza.magicmusic." + m.group(1)), m.group(2), args)
					.invoke(null, args);
			// The sleep lets threads the call started, such as a download or prepare, post back;
			// idleFor then runs main-looper work due within one second.
			Thread.sleep(500);
			shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
			System.out.println("= " + result);
			report();
		}
	}

	/** The static method of that name and arity; args are turned into its parameters' types. */
	private Method find(Class<?> c, String name, Object[] args) throws NoSuchMethodException
	{
		for (Method method : c.getDeclaredMethods())
		{
			Class<?>[] types = method.getParameterTypes();
			// Only name and arity are matched, so among overloads of equal arity whichever
			// getDeclaredMethods lists first is taken.
			if (!method.getName().equals(name) || types.length != args.length)
				continue;
			for (int i = 0; i < args.length; i++)
				args[i] = types[i] == int.class ? Integer.valueOf((String) args[i])
						: types[i] == Context.class ? activity : args[i];
			method.setAccessible(true);
			return method;
		}
		throw new NoSuchMethodException(c.getSimpleName() + "." + name);
	}

	/** Prints the toasts, started activities, queued downloads and ringtone setting that are new. */
	private void report()
	{
		if (ShadowToast.shownToastCount() > toasts)
			System.out.println("toast " + ShadowToast.getTextOfLatestToast());
		toasts = ShadowToast.shownToastCount();
		for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; )
		{
			Intent inner = i.getParcelableExtra(Intent.EXTRA_INTENT);
			System.out.println("activity " + i + " " + i.getExtras() + (inner == null ? "" : " " + inner.getExtras()));
		}
		ShadowDownloadManager manager = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
		for (; downloads < manager.getRequestCount(); downloads++)
		{
			ShadowDownloadManager.ShadowRequest request = shadowOf(manager.getRequest(downloads));
			System.out.println("download " + request.getTitle() + " to " + request.getDestination()
					+ " networks " + request.getAllowedNetworkTypes());
		}
		String now = Settings.System.getString(activity.getContentResolver(), Settings.System.RINGTONE);
		if (now != null && !now.equals(ringtone))
			System.out.println("ringtone " + now);
		ringtone = now;
	}
}

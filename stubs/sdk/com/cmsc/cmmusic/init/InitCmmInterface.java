package com.cmsc.cmmusic.init;

import android.content.Context;

/**
 * Stand-in for the music SDK's setup, which no registry serves: it only notes that setup ran.
 */
public class InitCmmInterface
{
	private static boolean initialized;

	public static void initCmmEnv(Context context)
	{
		initialized = true;
	}

	public static boolean initCheck(Context context)
	{
		return context != null && initialized;
	}
}

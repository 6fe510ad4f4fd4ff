package com.cmsc.cmmusic.init;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Stand-in for the music SDK's app values, which no registry serves. What Android holds is read
 * from the device; appid and token come only from the music service, so they are null here.
 */
public class GetAppInfoInterface
{
	public static String getAppid(Context context)
	{
		return null;
	}

	public static String getSign(Context context)
	{
		try
		{
			Signature[] signatures = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
			return signatures == null || signatures.length == 0 ? null : signatures[0].toCharsString();
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return null;
		}
	}

	public static String getIMSI(Context context)
	{
		return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
	}

	public static String getPackageName(Context context)
	{
		return context.getPackageName();
	}

	public static String getSDKVersion()
	{
		return "stub-1.0";
	}

	public static String getNetMode(Context context)
	{
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info == null ? null : info.getTypeName();
	}

	/** The device's subscriber id where it differs from currentIMSI, else null. */
	public static String getIMSI2(String currentIMSI, Context context)
	{
		String imsi = getIMSI(context);
		return imsi == null || imsi.equals(currentIMSI) ? null : imsi;
	}

	public static String getToken(Context context)
	{
		return null;
	}
}

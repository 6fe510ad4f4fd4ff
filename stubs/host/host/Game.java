/*
 * Shadows the native methods of SMSPay, RingTone and RingTone_Common so that each one only logs
 * its arguments through record. None of them returns data or calls back into Java, so the facades
 * see no native effect.
 */
package host;

import com.aldaza.magicmusic.RingTone;
import com.aldaza.magicmusic.RingTone_Common;
import com.aldaza.magicmusic.SMSPay;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the game's native side, which has no library here: Robolectric shadows, named in
 * robolectric.properties, implement the facades' native methods. Each call is kept in CALLS, in
 * order, as [class, method, arguments...], and printed as it comes.
 */
public class Game
{
	public static final List<List<Object>> CALLS = Collections.synchronizedList(new ArrayList<List<Object>>());

	static void record(String className, String method, Object... args)
	{
		List<Object> call = new ArrayList<Object>(Arrays.asList(className, method));
		call.addAll(Arrays.asList(args));
		CALLS.add(call);
		System.out.println("native " + call);
	}

	@Implements(SMSPay.class)
	public static class ShadowSMSPay
	{
		@Implementation
		protected static void nativePaySucc(int consumeCode, String paycode, String tradeID)
		{
			record("SMSPay", "nativePaySucc", consumeCode, paycode, tradeID);
		}

		@Implementation
		protected static void nativePayFail(int consumeCode, String paycode, String result)
		{
			record("SMSPay", "nativePayFail", consumeCode, paycode, result);
		}
	}

	@Implements(RingTone.class)
	public static class ShadowRingTone
	{
		@Implementation
		protected static void nativeOnDownLoadListener(String musicid, int state, int downloaded, int total)
		{
			record("RingTone", "nativeOnDownLoadListener", musicid, state, downloaded, total);
		}

		@Implementation
		protected static void nativeOnPrelistenListener(int event, int currentpos, int duration, int state, String musicId, String tag)
		{
			record("RingTone", "nativeOnPrelistenListener", event, currentpos, duration, state, musicId, tag);
		}
	}

	@Implements(RingTone_Common.class)
	public static class ShadowRingTone_Common
	{
		@Implementation
		protected static void nativeOnDownLoadListener(String musicid, int state, int downloaded, int total)
		{
			record("RingTone_Common", "nativeOnDownLoadListener", musicid, state, downloaded, total);
		}

		@Implementation
		protected static void nativeOnPrelistenListener(int event, int currentpos, int duration, int state, String musicId, String tag)
		{
			record("RingTone_Common", "nativeOnPrelistenListener", event, currentpos, duration, state, musicId, tag);
		}
	}
}

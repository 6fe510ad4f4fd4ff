/*
 * Checks that starting MagicMusic wires the facades, that SMS orders hand the game their consume
 * code and outcome, and that the Migu init string depends on initialization. CALLS is cleared
 * before each test and the stub's paid flag reset after, as both are static and would carry across
 * tests.
 */
package com.aldaza.magicmusic;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import host.Game;

import java.util.List;

import mm.sms.purchasesdk.SMSPurchase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MagicMusicTest
{
	@Before
	public void setUp()
	{
		Game.CALLS.clear();
	}

	@After
	public void tearDown()
	{
		SMSPurchase.setPaid(false);
	}

	private MagicMusic start()
	{
		return Robolectric.buildActivity(MagicMusic.class).setup().get();
	}

	@Test
	public void startSetsUpTheFacadesAndShowsTheBillingInitResult()
	{
		MagicMusic activity = start();
		assertSame(activity, SMSPay.magicmusic);
		assertSame(activity, RingTone.context);
		assertSame(activity, RingTone_Common.context);
		assertNotNull(RingTone.player);
		assertNotNull(RingTone_Common.player);
		assertEquals("初始化结果：" + SMSPurchase.getReason(SMSPurchase.INIT_OK), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void payHandsTheKeptConsumeCodeToTheGameInBothOutcomes()
	{
		start();
		SMSPay.pay(3, "30000881");
		// An unpaid order is expected to reach the game with a null paycode and the stub's reason
		// in the message.
		assertEquals(asList("SMSPay", "nativePayFail", 3, null, "订购结果：" + SMSPurchase.getReason(SMSPurchase.UNPAID)),
				Game.CALLS.get(0));

		SMSPurchase.setPaid(true);
		SMSPay.pay(4, "30000882");
		// Two paid orders check that each success carries its own consume code and a distinct
		// trade id, which the stub makes unique with a counter.
		SMSPay.pay(5, "30000883");
		List<Object> first = Game.CALLS.get(1);
		List<Object> second = Game.CALLS.get(2);
		assertEquals(asList("SMSPay", "nativePaySucc", 4, "30000882"), first.subList(0, 4));
		assertEquals(asList("SMSPay", "nativePaySucc", 5, "30000883"), second.subList(0, 4));
		assertNotNull(first.get(4));
		assertNotEquals(first.get(4), second.get(4));
	}

	@Test
	public void miguInitStrAnswersOnlyAfterInit() throws Exception
	{
		// Clearing the static context stands for an uninitialized facade, since an earlier test's
		// activity may still be held.
		RingTone.context = null;
		assertEquals("{\"resCode\":\"999013\",\"resMsg\":\"【OPEN】未完成初始化\"}", RingTone.getMiguInitStr());

		start();
		JSONObject json = new JSONObject(RingTone.getMiguInitStr());
		assertEquals("000000", json.getString("resCode"));
		assertEquals("com.aldaza.magicmusic", json.getString("packageName"));
	}
}

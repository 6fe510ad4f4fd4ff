/*
 * Static relay for SMS payments: init stores the activity, pay forwards an order to it, and
 * paySucc and payFail pass results to native code, so init must run before pay.
 */
package com.aldaza.magicmusic;

public class SMSPay
{
	static SMSPay instance = new SMSPay();
	static MagicMusic magicmusic;
	
	public SMSPay()
	{
	}
	
	public static void init(MagicMusic activity)
	{
		magicmusic = activity;
	}
	
	public static void pay(int consumeCode,String payCodeId)
	{
		magicmusic.smsPayOrder(consumeCode,payCodeId);
	}
	public static native void nativePaySucc(int consumeCode, String paycode, String tradeID);

	public static native void nativePayFail(int consumeCode, String paycode, String result);

	public static void paySucc(int consumeCode, String paycode, String tradeID)
	{
		nativePaySucc(consumeCode,paycode,tradeID);
	}
	public static void payFail(int consumeCode, String paycode, String result)
	{
		nativePayFail(consumeCode,paycode,result);
	}
}

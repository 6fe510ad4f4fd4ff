package mm.sms.purchasesdk;

import android.content.Context;

import java.util.HashMap;

/**
 * Stand-in for the SMS billing SDK, which no registry serves. No SMS is sent and no one is
 * charged: an order ends unpaid, with UNPAID, unless a test has called setPaid(true).
 */
public class SMSPurchase
{
	public static final int INIT_OK = 100;
	public static final int ORDER_OK = 1001;
	public static final int UNPAID = 1201;

	private static SMSPurchase instance = new SMSPurchase();
	private static boolean paid;
	private static int trades;

	public static SMSPurchase getInstance()
	{
		return instance;
	}

	/** For tests only: whether the next orders end paid. */
	public static void setPaid(boolean value)
	{
		paid = value;
	}

	public void smsInit(Context context, OnSMSPurchaseListener listener)
	{
		listener.onInitFinish(INIT_OK);
	}

	public void smsOrder(Context context, String paycode, OnSMSPurchaseListener listener)
	{
		if (!paid)
		{
			listener.onBillingFinish(UNPAID, null);
			return;
		}
		HashMap<String, String> result = new HashMap<String, String>();
		result.put("Paycode", paycode);
		result.put("TradeID", "T" + System.currentTimeMillis() + "-" + ++trades);
		listener.onBillingFinish(ORDER_OK, result);
	}

	public static String getReason(int code)
	{
		switch (code)
		{
		case INIT_OK:
			return "初始化成功（替身）";
		case ORDER_OK:
			return "订购成功";
		case UNPAID:
			return "未付费：计费替身不发短信";
		default:
			return "未知结果 " + code;
		}
	}
}

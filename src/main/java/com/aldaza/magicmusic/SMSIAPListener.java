/*
 * Receives results from the SMS purchase SDK and passes them on: the init result becomes an
 * INIT_FINISH message on the given handler, and a billing result goes to the MagicMusic activity
 * as success or failure.
 */
package com.aldaza.magicmusic;

import android.os.Message;
import android.util.Log;

import java.util.HashMap;

import mm.sms.purchasesdk.OnSMSPurchaseListener;
import mm.sms.purchasesdk.SMSPurchase;

public class SMSIAPListener implements OnSMSPurchaseListener
{
	private final String TAG = "IAPListener";
	private MagicMusic context;
	private SMSIAPHandler iapHandler;
	/**
	 * 构造函数
	 * @param iapHandler
	 */
	public SMSIAPListener(MagicMusic context,SMSIAPHandler iapHandler) 
	{
		this.context = context;
		this.iapHandler = iapHandler;
	}

	@Override
	public void onInitFinish(int code)
	{
		Log.d(TAG, "Init finish, status code = " + code);
		String result = "初始化结果：" + SMSPurchase.getReason(code);
		// Sent as message INIT_FINISH, with the reason text as obj.
		Message message= this.iapHandler.obtainMessage(SMSIAPHandler.INIT_FINISH,result);
		message.sendToTarget();
	}

	@Override
	public void onBillingFinish(int code, HashMap arg1)
	{
		Log.d(TAG, "billing finish, status code = " + code);
		String result = "订购结果：";
		String paycode = null;
		String tradeID = null;
		this.iapHandler.obtainMessage(10001);
		// 1001、1214 为订购成功
		if (code == 1001 || code == 1214)
        {
			
			result += "订购成功";
			// dealPaySucc runs only when the result map is present; with a null map the success
			// text is built but nothing is reported.
			if (arg1 != null)
			{
				paycode = (String) arg1.get("Paycode");
				// A blank Paycode or TradeID is left out of the text but still passed as-is to
				// dealPaySucc.
				if (paycode != null && paycode.trim().length() != 0)
				{
					result += ",Paycode:" + paycode;
				}
				tradeID = (String) arg1.get("TradeID");
				if (tradeID != null && tradeID.trim().length() != 0)
				{
					result += ",tradeID:" + tradeID;
				}
				context.dealPaySucc(paycode, tradeID);
			}
		}
        else
        {
			result += SMSPurchase.getReason(code);
			// paycode is still null here, and result carries the SDK reason text.
			context.dealPayFail (paycode, result);
		}
		System.out.println(result);
	}

}

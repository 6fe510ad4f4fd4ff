package com.aldaza.magicmusic;

import android.app.Activity;
import android.os.Bundle;

import mm.sms.purchasesdk.SMSPurchase;

/**
 * The activity that Android starts. It hands itself to the facades that the game calls through
 * JNI and runs the SMS billing SDK for SMSPay.
 */
public class MagicMusic extends Activity
{
	private SMSIAPListener mListener;
	//当前订单的消费编号，支付结果回传给游戏
	private int consumeCode;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		SMSPay.init(this);
		RingTone.init(this);
		RingTone_Common.init(this);
		mListener = new SMSIAPListener(this, new SMSIAPHandler(this));
		SMSPurchase.getInstance().smsInit(this, mListener);
	}

	/**
	 * 短信订购
	 * @parm 游戏的消费编号
	 * @parm 计费点
	 */
	public void smsPayOrder(int consumeCode, String payCodeId)
	{
		this.consumeCode = consumeCode;
		SMSPurchase.getInstance().smsOrder(this, payCodeId, mListener);
	}

	public void dealPaySucc(String paycode, String tradeID)
	{
		SMSPay.paySucc(consumeCode, paycode, tradeID);
	}

	public void dealPayFail(String paycode, String result)
	{
		SMSPay.payFail(consumeCode, paycode, result);
	}
}

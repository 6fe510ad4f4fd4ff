package mm.sms.purchasesdk;

import java.util.HashMap;

/**
 * Stand-in for the SMS billing SDK's listener, which no registry serves: SMSPurchase answers
 * through it.
 */
public interface OnSMSPurchaseListener
{
	void onInitFinish(int code);

	void onBillingFinish(int code, HashMap arg1);
}

package com.aldaza.magicmusic;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * Made on the main thread; shows the billing SDK's init result (message 10000) as a toast.
 */
public class SMSIAPHandler extends Handler
{
	public static final int INIT_FINISH = 10000;

	private Context context;

	public SMSIAPHandler(Context context)
	{
		this.context = context;
	}

	@Override
	public void handleMessage(Message msg)
	{
		super.handleMessage(msg);
		if (msg.what == INIT_FINISH)
		{
			Toast.makeText(context, (String)msg.obj, Toast.LENGTH_SHORT).show();
		}
	}
}

/*
 * Offers the same static bridge as a second variant built around Player_Common. init stores the
 * shared Context, builds the preview player, starts the Migu SDK environment, runs its init check
 * and logs the app values the SDK reports. Preview start only dispatches by kind to methods that
 * return "fail", while stop, pause and resume drive the player and the singleton's instance
 * methods forward progress and state to native code. It also sets a file as the default ringtone,
 * opens a share chooser, writes downloads through FileUtils and opens HTTP streams, and init must
 * run before any of these.
 */
package com.aldaza.magicmusic;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.cmsc.cmmusic.init.GetAppInfoInterface;
import com.cmsc.cmmusic.init.InitCmmInterface;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class RingTone_Common
{
	//开始下载
	public static final int DOWNLOAD_STATE_BEGIN = 0;
	//下载中
	public static final int DOWNLOAD_STATE_ING = 1;
	//下载完成
	public static final int DOWNLOAD_STATE_END = 2;

	/**
	 * Null until init runs; stop, pause and resume dereference it.
	 */
	static Player_Common player ;

	public final static String TAG = "RingTone Java";

	/**
	 * Eager singleton that init passes to Player_Common and that owns the toast handler.
	 */
	static RingTone_Common ringtone = new RingTone_Common();

	/**
	 * Bound to the Looper of the thread that initializes this class, where every toast sent to it
	 * is shown.
	 */
	public ToastHandler mUIHandler = new ToastHandler();

	static Context context ;

	public class ToastHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			Toast.makeText(context, (String)msg.obj,Toast.LENGTH_SHORT).show();
		}
	}

	public static RingTone_Common getInstance()
	{
		return ringtone;
	}

	/**
	 * 初始化
	 * @parm 传入一个context，用于初始化咪咕sdk   
	 */
	public static void init(Context pcontext )
	{
		//试聆播放器
		context = pcontext;
		player = new Player_Common(ringtone);
		
		
		InitCmmInterface.initCmmEnv(context);
		// The return value of initCheck is not read, and the values below are fetched and logged
		// only, never stored or returned.
		InitCmmInterface.initCheck(context);
		//获取相关信息
		String appid = getAppid(context);
		Log.i(TAG, "appid:"+appid);
		String sign = getSign(context);
		Log.i(TAG, "sign:"+sign);
		String IMSI = getIMSI(context);
		Log.i(TAG, "IMSI:"+IMSI);
		String packageName = getPackageName(context);
		Log.i(TAG, "packageName:"+packageName);
		String sdkVersion = getSDKVersion();
		Log.i(TAG, "sdkVersion:"+sdkVersion);
		String netMode = getNetWork(context);
		Log.i(TAG, "netMode:"+netMode);
		String token = getToken(context);
		// The token's value is never logged, only whether it is null.
		Log.i(TAG, "token:"+(token == null ? "null" : "***"));
	}

	/**
	 * 试听音乐（未实现，总是返回fail）
	 * @parm 音乐id
	 */
	public static String startPrelistenMusic(String musicId)
	{
		return "fail";
	}

	/**
	 * 试听铃声（未实现，总是返回fail）
	 * @parm 铃声id
	 */
	public static String startPrelistenRing(String musicId)
	{
		return "fail";
	}

	/**
	 * 开始试听
	 * @parm 音乐或铃声id
	 * @parm 是音乐还是铃声，0铃声，其他为音乐
	 */
	public static void startPrelisten(String musicId, int musicKind )
	{
		// 0 selects the ring path and any other value, e.g. 1 or 2, the music path; both return
		// "fail", which is discarded here.
		if(musicKind == 0)
		{
			startPrelistenRing(musicId);
		}
		else
		{
			startPrelistenMusic(musicId);
		}

	}

	/**
	 * 停止试听
	 */
	public static void stopPrelisten()
	{
		MyLog.i(TAG,"java stopPrelisten");
		player.stop();
	}

	/**
	 * 暂停试听
	 */
	public static void pausePrelisten()
	{
		MyLog.i(TAG,"java pausePrelisten");
		player.pause();
	}

	/**
	 * 继续播放
	 */
	public static void resumePrelisten()
	{
		MyLog.i(TAG,"java resumePrelisten");
		player.play();
	}

	/**
	 * 更新试听播放进度回调
	 * @parm 更新的时间点 单位毫秒
	 * @parm 歌曲总时间 单位毫秒
	 */
	public void updatePreListenProgress(String musicId,int currentpos, int duration)
	{
		MyLog.i(TAG,"updatePreListenProgress "+currentpos + " "+ duration);
		// Event 0: position and duration in milliseconds, state 0.
		nativeOnPrelistenListener(0,currentpos,duration,0,musicId,"s");
	}

	/**
	 * 更新状态
	 */
	public void updatePreListenState(String musicId,int state)
	{
		MyLog.i(TAG,"updatePreListenState "+state);
		// Event 1: only the state, with position and duration as 0.
		nativeOnPrelistenListener(1,0,0,state,musicId,"s");
	}

	/**
	 * 购买铃声（未实现）
	 * @parm 铃声id
	 */
	public static void buyRing(String musicId)
	{
	}


	/**
	 * 查询CRBT列表（未实现，返回"0"）
	 */
	public static String getCrbtBox()
	{
		return "0";
	}

	/**
	 * 设置默认铃声（未实现，返回"0"）
	 * @parm 铃声cbtid
	 */
	public static String setDefaultCrbt(String crbtid)
	{
		return "0";
	}
	/**
	 * 赠送铃声（未实现）
	 * @parm 铃声id
	 * @parm 目标手机号
	 */
	public static void sendRing(String musicId, String phoneId)
	{
	}
	/**
	 * 下载完整的单曲（未实现）
	 * @parm 歌曲的id
	 */
	public static void downloadFullSong(String musicId)
	{
	}

	/**
	 * 设置为来电铃声
	 * @parm 铃声文件路径
	 */
	public static void setMyRingtone(String path)
	{
		File sdfile = new File(path);
		ContentValues values = new ContentValues();  
		values.put(MediaStore.MediaColumns.DATA, sdfile.getAbsolutePath());  
		values.put(MediaStore.MediaColumns.TITLE, sdfile.getName());  
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");  
		values.put(MediaStore.Audio.Media.IS_RINGTONE, true);  
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);  
		values.put(MediaStore.Audio.Media.IS_ALARM, false);  
		values.put(MediaStore.Audio.Media.IS_MUSIC, false);  
		// The delete and insert target the same audio table chosen from the path, and deleting by
		// DATA first leaves one row for the path after each call.
		Uri uri = MediaStore.Audio.Media.getContentUriForPath(sdfile.getAbsolutePath());  
		context.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[] { sdfile.getAbsolutePath() });
		Uri newUri = context.getContentResolver().insert(uri, values); 

		RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE,  newUri);

		Message m = new Message();
		m.obj = "设置来电铃声成功！";
		// Sent through mUIHandler so the toast appears on the handler's thread.
		ringtone.mUIHandler.sendMessage(m);
	}
	
	/**
	 * 分享
	 * @parm 要分享的内容
	 * @parm 要分享的图片路径
	 */
	public static void share(String str, String imagePath)
	{
		Intent intent=new Intent(Intent.ACTION_SEND);  
        intent.setType("image/*");
        if(imagePath != null && !imagePath.equals(""))
        {
        	File f = new File(imagePath);
    		Uri u=Uri.fromFile(f);
            intent.putExtra(Intent.EXTRA_STREAM, u);
        }
        intent.putExtra(Intent.EXTRA_SUBJECT,"分享");  
        intent.putExtra(Intent.EXTRA_TEXT, str);  
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
        // FLAG_ACTIVITY_NEW_TASK lets the chooser start from the stored Context even when it is
        // not an Activity.
        context.startActivity(Intent.createChooser(intent, "大明星"));
	}

	/**  
	 * 下载文件  
	 * 下载网络文件到path目录下的fileName
	 */  
	public static String downFile(final String musicId,final String urlStr,
			final String path,final String fileName)
	{
		String result = "下载失败。";
		try
		{
			FileUtils fu = new FileUtils();

			// path and fileName are concatenated directly, so path needs a trailing separator.
			if(fu.isFileExist(path +fileName))
			{
				result = "文件已存在，无需下载。";
				return result;
			}
			// A null File means failure, and an exception also maps to the failure message.
			File resultFile = fu.write2SDFromInput(musicId, path, fileName, urlStr);
			if(resultFile == null)  
				result = "下载失败。";
			else  
				result = "开始下载。";
		}
		catch (Exception e)
		{
			e.printStackTrace();
			result = "下载失败。";
		}
		return result;
	}


	/*UTILS START*/
	public static InputStream getInputStreamFromURL(String url)
	{
		// Returns null on a malformed URL or I/O failure; a non-HTTP URL throws at the cast
		// instead.
		InputStream inputstream = null;
		try
		{
			URL u = new URL(url);
			HttpURLConnection urlConn = (HttpURLConnection) u
					.openConnection();

			urlConn.getContentLength();
			inputstream = urlConn.getInputStream();
		} 
		catch (MalformedURLException e)
		{
			e.printStackTrace();
		} 
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return inputstream;
	}
	
    public static native void nativeOnDownLoadListener(String musicid,int state,int downloaded,int total);

	/*UTILS END*/
    
    private static native void nativeOnPrelistenListener(int event,int currentpos,int duration,int state,String musicId,String tag);


    /**
     * Every getter passes the static context from init, not its argument, to GetAppInfoInterface.
     */
    public static String  getAppid(Context sContext) {
        return GetAppInfoInterface.getAppid(context);
    }
 
    public static String getSign(Context sContext) {
        return GetAppInfoInterface.getSign(context);
    }
 
    public static String getIMSI(Context sContext) {
        return GetAppInfoInterface.getIMSI(context);
    }
	
    public static String getPackageName(Context sContext) {
        return GetAppInfoInterface.getPackageName(context);
    }
    
    public static String getSDKVersion() {
        return GetAppInfoInterface.getSDKVersion();
    }
    
    public static String getNetWork(Context sContext) {
        return GetAppInfoInterface.getNetMode(context);
    }
    
    public static String getIMSI2(String currentIMSI) {
        return GetAppInfoInterface.getIMSI2(currentIMSI,context);
    }
    
    public static String getToken(Context sContext) {
        return GetAppInfoInterface.getToken(context);
    }
}

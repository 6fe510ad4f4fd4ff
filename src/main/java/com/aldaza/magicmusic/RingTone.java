/*
 * Bridges native code to Android services for a music app. init stores a Context, builds the
 * preview Player and starts the Migu SDK environment, and every later static call reads those
 * shared static fields, so init must run first. Preview controls go to the Player. Preview
 * progress and state reach native code through the singleton's instance methods. Other calls
 * report Migu SDK values as JSON, queue song downloads with DownloadManager, set a file as the
 * default ringtone, open a share chooser and fetch files over HTTP, while toasts go through a
 * Handler owned by the singleton.
 */
package com.aldaza.magicmusic;

import android.app.DownloadManager;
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

import org.json.JSONObject;

public class RingTone
{
	//开始下载
	public static final int DOWNLOAD_STATE_BEGIN = 0;
	//下载中
	public static final int DOWNLOAD_STATE_ING = 1;
	//下载完成
	public static final int DOWNLOAD_STATE_END = 2;

	/**
	 * Null until init creates it; the start, stop, pause and resume calls below all dereference
	 * it.
	 */
	static Player player ;

	public final static String TAG = "RingTone Java";

	/**
	 * Eagerly created singleton: init hands it to Player and it owns the toast handler, so
	 * getInstance always returns this same object.
	 */
	static RingTone ringtone = new RingTone();

	/**
	 * Shared Context set only by init; every system-service, content-resolver, toast and SDK call
	 * in this class reads it.
	 */
	static Context context ;

	/**
	 * A no-argument Handler binds to the Looper of the thread that constructs it, here the thread
	 * that initializes this class, so toasts sent to it from any thread show on that thread.
	 */
	public ToastHandler mUIHandler = new ToastHandler();

	public class ToastHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// msg.obj must hold a String, or the cast throws.
			Toast.makeText(context, (String)msg.obj,Toast.LENGTH_SHORT).show();
		}
	}

	public static RingTone getInstance()
	{
		return ringtone;
	}

	/**
	 * 获取咪咕相关的值。
	 * @return：json字符串，包含字段（resCode sign IMSI packageName sdkVersion netMode token），未完成初始化时包含（resCode resMsg）
	 */
	public static String getMiguInitStr()
	{
		//字段参数定义
		String appid = "";
		String sign = "";
		String IMSI = "";
		String packageName = "";
		String sdkVersion = "";
		String netMode = ""; 
		String token = "";

		//通过接口检查初始化是否完成
		boolean bInit = InitCmmInterface.initCheck(context);
		//是否完成咪咕sdk的初始化
		if (bInit) //已完成初始化
		{
			//获取相关信息
			appid = getAppid(context);
			Log.i(TAG, "appid:"+appid);
			sign = getSign(context);
			Log.i(TAG, "sign:"+sign);
			IMSI = getIMSI(context);
			Log.i(TAG, "IMSI:"+IMSI);
			packageName = getPackageName(context);
			Log.i(TAG, "packageName:"+packageName);
			sdkVersion = getSDKVersion();
			Log.i(TAG, "sdkVersion:"+sdkVersion);
			netMode = getNetWork(context);
			Log.i(TAG, "netMode:"+netMode);
			token = getToken(context);
			// Only whether the token is null is logged, so its value never reaches the log.
			Log.i(TAG, "token:"+(token == null ? "null" : "***"));
		}

		String jsonStr;
		JSONObject resultjson = new JSONObject(); 
		// When initCheck reported false, none of the getters above ran and the fixed error JSON
		// below is returned instead.
		if(bInit) //初始化成功，返回初始化参数
		{
			try
			{
				resultjson.put("resCode", "000000");
				resultjson.put("sign", sign);
				resultjson.put("IMSI", IMSI);
				resultjson.put("packageName", packageName);
				resultjson.put("sdkVersion", sdkVersion);
				resultjson.put("netMode", netMode); 
				// With org.json, putting a null value removes the key, so a null token or other
				// null field is simply absent from the result.
				resultjson.put("token", token);
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}
			jsonStr = resultjson.toString();
			MyLog.i(TAG, "getMiguInitStr: resCode 000000");
		}
		else //未完成咪咕sdk初始化，返回错误码
		{
			// Returned as a literal string, so the not-initialized case never builds a JSONObject.
			jsonStr = "{\"resCode\":\"999013\",\"resMsg\":\"【OPEN】未完成初始化\"}";
		}

		return jsonStr;
	}


	/**
	 * 初始化
	 * @parm 传入一个context，用于初始化咪咕sdk   
	 */
	public static void init(Context pcontext )
	{
		//试聆播放器
		context = pcontext;
		// The Player is given the singleton, the object whose updatePreListenProgress and
		// updatePreListenState methods forward preview events to native code.
		player = new Player(ringtone);
		// getMiguInitStr later tests this setup with initCheck.
		InitCmmInterface.initCmmEnv(context);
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
	 * 开始试听，在新线程中播放试听地址
	 * @parm 音乐或铃声id
	 * @parm 试听地址
	 * @parm 是音乐还是铃声，0铃声1音乐
	 */
	public static void startPrelisten( final String musicId,final String playUrl , final int musicKind )
	{
		// playUrl runs on a new thread for each call, so this method returns at once, and every
		// call starts another thread.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				player.playUrl(musicId, playUrl);
			}
		}).start();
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
		// Event 0 carries position and duration in milliseconds with state 0, e.g. (0, 15000,
		// 30000, 0, id, "s") halfway through a 30-second clip.
		nativeOnPrelistenListener(0,currentpos,duration,0,musicId,"s");
	}

	/**
	 * 更新状态
	 */
	public void updatePreListenState(String musicId,int state)
	{
		MyLog.i(TAG,"updatePreListenState "+state);
		// Event 1 carries only the state, with position and duration sent as 0.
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
	 * 下载完整的单曲
	 * @parm 歌曲的id
	 * @parm 歌曲下载的URL
	 * @parm 歌曲的名字
	 * @return 返回json字符串，resCode为：
	 *         000000:开始下载，附downloadId
	 *         999001:已下载此歌曲
	 */
	public static String downloadFullSong(String musicId,String downLoadUrl,String songName)
	{
		// The file is <musicId>.mp3 under dirName, e.g. id 42 gives
		// cn.magicbirds.magicmusic/download/42.mp3, and the same directory name is passed to
		// setDestinationInExternalPublicDir below.
		String jsonStr = "";
		//获取downloadManager实例
		DownloadManager downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
		//URI
		Uri uri = Uri.parse(downLoadUrl);
		//下载请求
		DownloadManager.Request request = new DownloadManager.Request(uri);
		
		//目录
		String dirName = "cn.magicbirds.magicmusic/download";  
		//文件名
        String fileName = musicId+".mp3";
        File dir = new File(dirName); 
        if (!dir.exists() || !dir.isDirectory())  
            dir.mkdirs();
        //文件已存在
        FileUtils fu = new FileUtils(); 
        String fullName = dirName +"/"+ fileName;
        // When FileUtils reports the file, the 999001 JSON is returned before any request is
        // queued.
        if(fu.isFileExist(fullName))
        {
        	JSONObject resultjson = new JSONObject(); 
    		try
    		{
    			resultjson.put("resCode", "999001");
    			resultjson.put("resMsg", "已下载此歌曲。");
    		} 
    		catch (Exception e) 
    		{
    			e.printStackTrace();
    		}
    		jsonStr = resultjson.toString();
    		
            return jsonStr;
        }
        
        //允许媒体扫描器扫描下载的文件
		request.allowScanningByMediaScanner();
		//设置下载的UI
		request.setTitle(context.getString(R.string.app_name) + "下载歌曲:"+songName);
		//设置下载UI描述
		request.setDescription("歌曲名称:"+songName);
		//下载中及下载完成后都显示通知
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		//设置下载路径
		request.setDestinationInExternalPublicDir(dirName, fileName);
		//设置仅通过wifi下载
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
		
		//开始下载
		long downloadId = downloadManager.enqueue(request);
		
		// The id returned by enqueue is sent back as downloadId so a caller can follow that
		// download; because the request allows only Wi-Fi, it waits while only mobile data is
		// available.
		JSONObject resultjson = new JSONObject(); 
		try
		{
			resultjson.put("resCode", "000000");
			resultjson.put("downloadId", downloadId);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		jsonStr = resultjson.toString();
		
		return jsonStr;
	}

	/**
	 * 设置为来电铃声
	 */
	public static void setMyRingtone(String path)
	{
		// Each call replaces the path's MediaStore row, if any, with a new row flagged as ringtone
		// only, then makes that row the default ringtone.
		File sdfile = new File(path);
		// DATA holds the absolute path, which is also the key the delete below matches on; TITLE
		// is the bare name, e.g. /sdcard/r/a.mp3 gives a.mp3.
		ContentValues values = new ContentValues();  
		values.put(MediaStore.MediaColumns.DATA, sdfile.getAbsolutePath());  
		values.put(MediaStore.MediaColumns.TITLE, sdfile.getName());  
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");  
		values.put(MediaStore.Audio.Media.IS_RINGTONE, true);  
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);  
		values.put(MediaStore.Audio.Media.IS_ALARM, false);  
		values.put(MediaStore.Audio.Media.IS_MUSIC, false);  
		// getContentUriForPath chooses the internal or external audio table from the path, and
		// both the delete and the insert use that same table.
		Uri uri = MediaStore.Audio.Media.getContentUriForPath(sdfile.getAbsolutePath());  
		context.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[] { sdfile.getAbsolutePath() });
		Uri newUri = context.getContentResolver().insert(uri, values); 

		RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE,  newUri);

		// The toast goes through mUIHandler so it shows on the handler's thread whatever thread
		// calls this.
		Message m = new Message();
		m.obj = "设置来电铃声成功！";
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
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a Context that is not an
        // Activity, which the stored context may be.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
        context.startActivity(Intent.createChooser(intent, "大明星"));
	}

	/**  
	 * 下载文件  
	 * 下载网络文件到path目录下的fileName
	 */  
	public static String downFile(final String musicId,final String urlStr,
			final String path,final String fileName)
	{
		// Returns one of three fixed messages, already present, started or failed, and any
		// exception becomes the failed message.
		String result = "下载失败。";
		try
		{
			FileUtils fu = new FileUtils();

			// path and fileName are joined with no separator, so path must end with one, e.g.
			// "/sdcard/music/" + "a.mp3".
			if(fu.isFileExist(path +fileName))
			{
				result = "文件已存在，无需下载。";
				return result;
			}
			// A null File counts as failure; any other result counts as started.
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
		// Returns null when the URL is malformed or the connection or stream cannot be opened; a
		// non-HTTP URL instead fails the cast with an uncaught ClassCastException.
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
     * Each getter here ignores its Context argument and passes the static context from init to
     * GetAppInfoInterface.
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
    
    /**
     * Passes the given IMSI together with the static context.
     */
    public static String getIMSI2(String currentIMSI) {
        return GetAppInfoInterface.getIMSI2(currentIMSI,context);
    }
    
    public static String getToken(Context sContext) {
        return GetAppInfoInterface.getToken(context);
    }
}

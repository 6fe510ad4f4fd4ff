/*
 * Resolves names against the external storage root and downloads a URL's body into a file there,
 * reporting begin, per-chunk and end progress to the game through RingTone's native listener. The
 * URL is contacted twice: once for the body stream, then by a HEAD request for the length.
 */
package com.aldaza.magicmusic;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 外部存储上的文件，文件名都相对于外部存储的根目录。
 */
public class FileUtils
{
	/**
	 * Names are appended to this as given, so a folder must end with a slash, as in "music/" +
	 * "a.mp3".
	 */
	private String SDPATH = Environment.getExternalStorageDirectory() + "/";

	public boolean isFileExist(String fileName)
	{
		return new File(SDPATH + fileName).exists();
	}

	/**
	 * 把urlStr的内容写到path目录下的fileName，并通知游戏下载的进度
	 * @return 写好的文件，打不开urlStr时为null
	 */
	public File write2SDFromInput(String musicId, String path, String fileName, String urlStr) throws IOException
	{
		InputStream input = RingTone.getInputStreamFromURL(urlStr);
		if (input == null)
			return null;
		//服务器给出的总长度，没有时为-1
		HttpURLConnection head = (HttpURLConnection) new URL(urlStr).openConnection();
		head.setRequestMethod("HEAD");
		// -1 when the reply has no Content-Length; it is passed unchanged as total.
		int total = head.getContentLength();
		head.disconnect();

		new File(SDPATH + path).mkdirs();
		File file = new File(SDPATH + path + fileName);
		try (InputStream in = input; OutputStream output = new FileOutputStream(file))
		{
			int done = 0;
			RingTone.nativeOnDownLoadListener(musicId, RingTone.DOWNLOAD_STATE_BEGIN, done, total);
			byte[] buffer = new byte[4 * 1024];
			int n;
			while ((n = in.read(buffer)) != -1)
			{
				output.write(buffer, 0, n);
				done += n;
				RingTone.nativeOnDownLoadListener(musicId, RingTone.DOWNLOAD_STATE_ING, done, total);
			}
			RingTone.nativeOnDownLoadListener(musicId, RingTone.DOWNLOAD_STATE_END, done, total);
		}
		return file;
	}
}

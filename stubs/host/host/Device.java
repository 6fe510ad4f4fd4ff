package host;

import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-ins for the parts of a device of this app's time that Robolectric at SDK 35 does not
 * give: legacy storage for an app that targets below 29, and a decoder. The example and the tests
 * call install() once the sandbox is up.
 */
public class Device
{
	public static void install()
	{
		ShadowMediaPlayer.setMediaInfoProvider(new Decoder());
		Robolectric.setupContentProvider(LegacyMediaStore.class, MediaStore.AUTHORITY);
	}

	/**
	 * Stand-in for the device's MP3 decoder: it opens the source's URL and gives the length that
	 * its bytes play for at 128 kbit/s, or no length where nothing answers, so playing fails there.
	 */
	public static class Decoder implements ShadowMediaPlayer.MediaInfoProvider
	{
		@Override
		public ShadowMediaPlayer.MediaInfo get(DataSource source)
		{
			String url = ReflectionHelpers.getField(source, "dataSource");
			try (InputStream in = new URL(url).openStream())
			{
				return new ShadowMediaPlayer.MediaInfo((int) (in.readAllBytes().length * 8L / 128), 0);
			}
			catch (IOException e)
			{
				return null;
			}
		}
	}

	/**
	 * Stand-in for DownloadManager.Request on a device with legacy storage: any public folder may be
	 * a destination, and it is made under the external storage root.
	 */
	@Implements(DownloadManager.Request.class)
	public static class LegacyRequest extends ShadowDownloadManager.ShadowRequest
	{
		@RealObject
		DownloadManager.Request request;

		@Implementation
		@Override
		protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath)
		{
			File dir = new File(Environment.getExternalStorageDirectory(), dirType);
			dir.mkdirs();
			setDestinationFromBase(dir, subPath);
			return request;
		}
	}

	/**
	 * Stand-in for the media store of a device with legacy storage: it keeps inserted rows as they
	 * come, _data and any audio type included, and answers a row's uri with its type and values.
	 * As on the device, _data is unique: a second row for a path is refused with null. Delete takes
	 * the selection "_data=?" only.
	 */
	public static class LegacyMediaStore extends ContentProvider
	{
		private final List<ContentValues> rows = new ArrayList<ContentValues>();

		@Override
		public boolean onCreate()
		{
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values)
		{
			if (find(values.getAsString(MediaStore.MediaColumns.DATA)) >= 0)
				return null;
			rows.add(new ContentValues(values));
			return ContentUris.withAppendedId(uri, rows.size());
		}

		private int find(String data)
		{
			for (int i = 0; i < rows.size(); i++)
				if (rows.get(i) != null && data.equals(rows.get(i).getAsString(MediaStore.MediaColumns.DATA)))
					return i;
			return -1;
		}

		private ContentValues row(Uri uri)
		{
			return rows.get((int) ContentUris.parseId(uri) - 1);
		}

		@Override
		public String getType(Uri uri)
		{
			return row(uri).getAsString(MediaStore.MediaColumns.MIME_TYPE);
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
		{
			ContentValues row = row(uri);
			MatrixCursor cursor = new MatrixCursor(row.keySet().toArray(new String[0]));
			List<Object> values = new ArrayList<Object>();
			for (String key : row.keySet())
				values.add(row.get(key));
			cursor.addRow(values);
			return cursor;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
		{
			return 0;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs)
		{
			int i = find(selectionArgs[0]);
			if (i < 0)
				return 0;
			rows.set(i, null);
			return 1;
		}
	}
}

/*
 * Downloads an image over HTTP on a background thread and shows it in an ImageView, tagging the
 * view with the requested URL first. When the task finishes, it sets the bitmap only if the view's
 * tag still equals that URL, so a list row reused for another image keeps the later one. A failed
 * or undecodable download yields null and leaves the view unchanged.
 */
package kr.ac.talvonia.clicker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 이미지를 백그라운드에서 받아서 ImageView에 넣는다.
 * 리스트에서 재사용된 ImageView에는 마지막으로 요청한 url의 이미지만 넣는다.
 */
public class ImageDownloader {

	public void download(String url, ImageView imageView) {
		imageView.setTag(url);
		new BitmapDownloaderTask(imageView).execute(url);
	}

	private class BitmapDownloaderTask extends AsyncTask<String, Integer, Bitmap> {
		ImageView imageView;
		String url;

		BitmapDownloaderTask(ImageView imageView) {
			this.imageView = imageView;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			url = params[0];
			Bitmap bitmap = null;
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setDoInput(true);
				conn.connect();
				bitmap = BitmapFactory.decodeStream(conn.getInputStream());
			} catch (Exception e) {
				Log.e("log_bitmap", "Error parsing data " + e.toString());
			}

			// Reached on both the success and the exception path, so the connection is always
			// released once it was opened.
			if (conn != null)
				conn.disconnect();

			return bitmap;
		}

		protected void onPostExecute(Bitmap bitmap) {
			if (bitmap != null && url.equals(imageView.getTag()))
				imageView.setImageBitmap(bitmap);
		}
	}
}

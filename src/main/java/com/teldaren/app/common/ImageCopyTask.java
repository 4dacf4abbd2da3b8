/*
 * Re-encodes the image in the first params entry as a JPEG at the requested quality and writes it
 * to the destination file. It then copies the source's EXIF orientation tag across. Failures are
 * never thrown; they are logged and stored in the returned ImageCopyResult.
 */
package com.teldaren.app.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;

public final class ImageCopyTask extends ListenableAsyncTask<ImageCopyParams, Void, ImageCopyResult> {
	
	@Override
	protected ImageCopyResult doInBackground(ImageCopyParams... params) {
		// create the result object here in case we need to record any errors
		ImageCopyResult result = new ImageCopyResult();
		
		FileInputStream in = null;
		FileOutputStream out = null;
		try {
			try {
				// open the source stream
				in = new FileInputStream(params[0].source);
				
				// prepare the output stream to the destination file
				out = new FileOutputStream(params[0].destination);
				
				// load the bitmap from the input stream
				Bitmap bm = BitmapFactory.decodeStream(in);
				
				// save it out to the new file
				if (!bm.compress(Bitmap.CompressFormat.JPEG, params[0].quality, out)) {
					// compress reports failure by returning false rather than throwing, so the
					// false is turned into an exception to reach result.error.
					throw new Exception("Bitmap.compress returned false");
				}
				// flush and sync put the JPEG bytes on disk before ExifInterface reopens the
				// destination by path below.
				out.flush();
				out.getFD().sync();
				
				// carry the orientation over to the new file
				ExifInterface sourceExif = new ExifInterface(params[0].source.getPath());
				// The re-encoded JPEG carries no EXIF data, so without this step the copy would
				// lose its rotation; a missing tag leaves the destination untouched.
				String orientation = sourceExif.getAttribute(ExifInterface.TAG_ORIENTATION);
				if (orientation != null) {
					ExifInterface destExif = new ExifInterface(params[0].destination.getPath());
					destExif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
					destExif.saveAttributes();
				}
			} finally {
				try {
					if (in != null) {
						in.close();
					}
					if (out != null) {
						out.close();
					}
				} catch (Exception e) {
					Log.e("FileCopyTask", "Unhandled exception closing file streams", e);
					// If the copy itself failed, the outer catch runs after this and overwrites
					// error with that first exception, so a close failure is kept only when the
					// copy succeeded.
					result.error = e;
				}
			}
		} catch (Exception e) {
			Log.e("FileCopyTask", "Unhandled exception", e);
			result.error = e;
		}
		
		return result;
	}
}

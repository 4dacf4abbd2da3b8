/*
 * Input for ImageCopyTask: the source image file, the destination file, and the JPEG quality
 * passed to Bitmap.compress.
 */
package com.teldaren.app.common;

import java.io.File;

public final class ImageCopyParams {
	public File source;
	public File destination;
	public int quality;
}

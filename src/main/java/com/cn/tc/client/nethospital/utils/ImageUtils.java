/*
 * File and bitmap helpers: find the newest file in a folder, read the EXIF rotation of a photo,
 * and write a bitmap as JPEG. Each helper reports failure by returning null or 0 and does not
 * throw.
 */
package com.cn.tc.client.nethospital.utils;

import android.graphics.Bitmap;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

	/** 目录中最新的文件，没有时返回 null */
	public static File getLastCameraPhoto(String dir) {
		File last = null;
		File[] files = new File(dir).listFiles();
		if (files != null) {
			for (File file : files) {
				// Subfolders are skipped. With equal timestamps the first file listed is kept.
				// listFiles is null for a missing folder, which leads to the null result.
				if (file.isFile() && (last == null || file.lastModified() > last.lastModified())) {
					last = file;
				}
			}
		}
		return last;
	}

	/** 图片 EXIF 中的旋转角度 */
	public static int readPictureDegree(String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Only the three pure rotations are mapped. Mirrored or unknown orientations fall
			// through to 0.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A read error also ends here and gives 0, meaning "do not rotate".
		return 0;
	}

	/** 存为 JPEG，失败时返回 null */
	public static File saveBitmapToFile(Bitmap bitmap, String path) {
		File file = new File(path);
		// Creates any missing parent folders so the stream can open.
		file.getParentFile().mkdirs();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// Quality 100 writes the least-compressed JPEG.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return file;
	}
}

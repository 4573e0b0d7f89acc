/*
 * Starts the system camera, gallery and crop screens for a result, and reads picked images back as
 * bitmaps or file paths. The caller supplies a request code and handles the matching
 * onActivityResult. Cropping writes to desUri and returns no data, so the cropped image is read
 * from that Uri with getBitmapFromUri.
 */
package com.valdavel.doctorQH.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.InputStream;

/**
 * 拍照, 相册选图和裁剪
 */
public class PhotoUtils {

	public static void takePicture(Activity activity, Uri imageUri, int requestCode) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT the camera writes the full photo to imageUri instead of returning a
		// thumbnail in the result.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		activity.startActivityForResult(intent, requestCode);
	}

	public static void openPic(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		activity.startActivityForResult(intent, requestCode);
	}

	public static void cropImageUri(Activity activity, Uri orgUri, Uri desUri, int aspectX, int aspectY, int width, int height, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		// Lets the crop screen read orgUri, which may be a content Uri that only this app can
		// grant.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setDataAndType(orgUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);
		intent.putExtra("outputX", width);
		intent.putExtra("outputY", height);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, desUri);
		// With return-data set to false the bitmap stays out of the result intent; the output goes
		// only to desUri.
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		activity.startActivityForResult(intent, requestCode);
	}

	public static Bitmap getBitmapFromUri(Uri uri, Context context) {
		// Any failure, such as an unreadable Uri, gives null instead of an exception.
		try {
			InputStream in = context.getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			if (in != null) {
				in.close();
			}
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}

	/** 由相册返回的Uri得到文件路径(file:// 形式) */
	public static String getPath(Context context, Uri uri) {
		String path = null;
		// A file Uri already holds the path. Other Uris are looked up through the media DATA
		// column, and with no row or no path the Uri's own text is returned.
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			path = uri.getPath();
		} else {
			Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					path = cursor.getString(0);
				}
				cursor.close();
			}
		}
		return path == null ? uri.toString() : Uri.fromFile(new java.io.File(path)).toString();
	}
}

/*
 * Queries external images from MediaStore, newest first, in one pass, and groups them by bucket
 * (album) id. Both public methods share query and newBucket. The cursor is always closed in
 * finally. A null cursor yields an empty list or an empty bucket.
 */
package com.cn.tc.client.nethospital.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.cn.tc.client.nethospital.entity.ImageBucket;
import com.cn.tc.client.nethospital.entity.ImageItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 从 MediaStore 读取图片，按相册分组（在工作线程调用）。
 */
public class AlbumHelper {

	/**
	 * The cursor reads below use fixed indexes 0–4 in this order: id, path, bucket id, bucket
	 * name, orientation. Reordering this array breaks them.
	 */
	private static final String[] COLUMNS = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
			MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
			MediaStore.Images.Media.ORIENTATION };

	private Context mContext;

	public AlbumHelper(Context context) {
		mContext = context;
	}

	/** 最新的图片在前 */
	public ArrayList<ImageBucket> getImagesBucketList() {
		// Insertion order is kept, and rows arrive newest first, so albums come out ordered by
		// their newest image and each album's list is newest first.
		LinkedHashMap<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
		Cursor cursor = query(null, null);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					// The first row seen for a bucket creates it. Later rows with the same bucket
					// id join that instance.
					ImageBucket bucket = buckets.get(cursor.getString(2));
					if (bucket == null) {
						bucket = newBucket(cursor.getString(2), cursor.getString(3));
						buckets.put(bucket.bucketId, bucket);
					}
					ImageItem item = new ImageItem();
					item.imageId = cursor.getString(0);
					item.fileName = cursor.getString(1);
					item.orientation = cursor.getInt(4);
					bucket.imageList.add(item);
					// count is kept equal to the number of items added to imageList.
					bucket.count++;
				}
			} finally {
				cursor.close();
			}
		}
		return new ArrayList<ImageBucket>(buckets.values());
	}

	/** 图片所在的相册（只含 id 和名称）；查不到时 id 和名称为 "" */
	public ImageBucket getBucketByImagePath(String path) {
		ImageBucket bucket = null;
		// Exact match on the stored file path. If several rows match, only the newest is used.
		Cursor cursor = query(MediaStore.Images.Media.DATA + "=?", new String[] { path });
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					bucket = newBucket(cursor.getString(2), cursor.getString(3));
				}
			} finally {
				cursor.close();
			}
		}
		return bucket != null ? bucket : newBucket("", "");
	}

	private Cursor query(String selection, String[] args) {
		// All queries sort by DATE_MODIFIED descending. The newest-first order of both methods
		// depends on this.
		return mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, COLUMNS,
				selection, args, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
	}

	private ImageBucket newBucket(String id, String name) {
		ImageBucket bucket = new ImageBucket();
		// Null ids or names from the cursor become "", so callers never get null in these fields.
		bucket.bucketId = id == null ? "" : id;
		bucket.bucketName = name == null ? "" : name;
		bucket.imageList = new ArrayList<ImageItem>();
		return bucket;
	}
}

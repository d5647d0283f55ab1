/*
 * Public-field holder grouping ImageItem entries under one bucket name and id.
 */
package com.cn.tc.client.nethospital.entity;

import java.util.ArrayList;

public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public String bucketId;
	public int selectedNum;

	public ArrayList<ImageItem> imageList;
}

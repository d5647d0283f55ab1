/*
 * Mutable image entry filled in directly by AlbumHelper through its public fields. The getters and
 * setters cover only path and orientation.
 */
package com.cn.tc.client.nethospital.entity;

import java.io.Serializable;

/**
 * 相册中的一张图片：MediaStore id、文件路径、是否选中、EXIF 旋转角度
 */
public class ImageItem implements Serializable {

	/**
	 * The MediaStore row id is kept as a String, exactly as read from the cursor.
	 */
	public String imageId;
	public String fileName;
	public boolean isSelected;
	public int orientation;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public int getOrientation() {
		return orientation;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}
}

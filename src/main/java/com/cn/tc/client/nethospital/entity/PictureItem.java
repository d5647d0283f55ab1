/*
 * Parcelable holder for one image path. The name argument is accepted but dropped, so only the
 * path goes through a Parcel.
 */
package com.cn.tc.client.nethospital.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 报告中的一张图片的地址（名称无人读取，不保存）
 */
public class PictureItem implements Parcelable {

	private String path;

	public PictureItem(String name, String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only path is written. createFromParcel must read exactly one string in the same order.
		dest.writeString(path);
	}

	public static final Parcelable.Creator<PictureItem> CREATOR = new Parcelable.Creator<PictureItem>() {
		@Override
		public PictureItem createFromParcel(Parcel source) {
			// The name was never stored, so null is passed for it when rebuilding from the Parcel.
			return new PictureItem(null, source.readString());
		}

		@Override
		public PictureItem[] newArray(int size) {
			return new PictureItem[size];
		}
	};
}

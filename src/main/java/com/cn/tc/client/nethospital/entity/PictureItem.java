package com.cn.tc.client.nethospital.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 报告中的一张图片：名称和地址
 */
public class PictureItem implements Parcelable {

	private String name;
	private String path;

	public PictureItem(String name, String path) {
		this.name = name;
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
		dest.writeString(name);
		dest.writeString(path);
	}

	public static final Parcelable.Creator<PictureItem> CREATOR = new Parcelable.Creator<PictureItem>() {
		@Override
		public PictureItem createFromParcel(Parcel source) {
			return new PictureItem(source.readString(), source.readString());
		}

		@Override
		public PictureItem[] newArray(int size) {
			return new PictureItem[size];
		}
	};
}

/*
 * Immutable tile model holding a drawable resource id, a title and a description, all fixed at
 * construction.
 */
package com.cn.tc.client.nethospital.entity;

/**
 * 首页宫格的一项
 */
public class HomePageItem {

	private int imageRes;
	private String title;
	private String descr;

	public HomePageItem(int imageRes, String title, String descr) {
		this.imageRes = imageRes;
		this.title = title;
		this.descr = descr;
	}

	public int getImageRes() {
		return imageRes;
	}

	public String getTitle() {
		return title;
	}

	public String getDescr() {
		return descr;
	}
}

/*
 * Paging numbers from a response's page_info block. They are written through setters, and this
 * class provides no getters.
 */
package com.cn.tc.client.nethospital.entity;

/**
 * 返回中的 page_info
 */
public class JSONPage {

	private int total_pages;
	private int total_items;
	private int page_size;
	private int cur_page;

	public void setTotal_pages(int total_pages) {
		this.total_pages = total_pages;
	}

	public void setTotal_items(int total_items) {
		this.total_items = total_items;
	}

	public void setPage_size(int page_size) {
		this.page_size = page_size;
	}

	public void setCur_page(int cur_page) {
		this.cur_page = cur_page;
	}
}

package com.ellarel.yicall.domain;

import java.util.List;

/**
 * One page of orders: rows, and page, the number of pages.
 */
public class OrderListEntity {

	private List<FormEntity> rows;
	private int page;

	public List<FormEntity> getRows() {
		return rows;
	}
	public int getPage() {
		return page;
	}
}

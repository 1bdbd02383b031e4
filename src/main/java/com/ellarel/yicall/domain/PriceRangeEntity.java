package com.ellarel.yicall.domain;

import java.io.Serializable;

/**
 * The price of a good for a quantity range; maxCount 0 means no upper bound.
 */
public class PriceRangeEntity implements Serializable {

	private int minCount;
	private int maxCount;
	private double price;

	public int getMinCount() {
		return minCount;
	}
	public int getMaxCount() {
		return maxCount;
	}
	public double getPrice() {
		return price;
	}
}

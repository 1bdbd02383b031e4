/*
 * Plain bean filled either reflectively through the no-argument constructor or all at once through
 * the five-argument one; parentId, imageUrl and remark can be set but have no getters here.
 */
package com.ellarel.yicall.domain;

/**
 * A goods category of the left / second-level / search lists.
 */
public class Category {

	private String id;
	private String name;
	private String parentId;
	private String imageUrl;
	private String remark;

	public Category() {
	}

	public Category(String id, String name, String parentId, String imageUrl, String remark) {
		this.id = id;
		this.name = name;
		this.parentId = parentId;
		this.imageUrl = imageUrl;
		this.remark = remark;
	}

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}

/*
 * Plain bean for one letter; stauts can be set but not read here, and check is kept apart from the
 * server fields.
 */
package com.ellarel.yicall.domain;

/**
 * A letter of the buyer's message box (queryLetter).
 */
public class NewsEntity {

	private String id;
	private String content;
	private String createTime;
	private String stauts;
	/**
	 * Starts false for every new instance.
	 */
	private boolean check;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public void setStauts(String stauts) {
		this.stauts = stauts;
	}
	public boolean isCheck() {
		return check;
	}
	public void setCheck(boolean check) {
		this.check = check;
	}
}

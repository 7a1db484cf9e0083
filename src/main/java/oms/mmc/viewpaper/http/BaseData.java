/*
 * Plain bean with getters and setters for a response's status code and content text.
 */
package oms.mmc.viewpaper.http;

/**
 * 引导页接口返回的数据：status为1表示成功，content为数据（失败时为错误信息）
 */
public class BaseData {
	private int status;
	private String content;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}

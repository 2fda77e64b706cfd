package com.renlevo.tang.db;

/**
 * One entry of the account page's "more" grid: icon image url, title and the page it opens.
 */
public class MoreIcon {
	private String icon;
	private String title;
	private String url;

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}

/*
 * Immutable description of an update offer: version text, link, a force flag and content text, all
 * fixed by the constructor, with no setters and no checks on null values.
 */
package com.syletro.smarttianyu.model;

public class UpdateInfo {
	private String version;
	private String link;
	private boolean forceUpdate;
	private String content;

	public UpdateInfo(String version, String link, boolean forceUpdate, String content) {
		this.version = version;
		this.link = link;
		this.forceUpdate = forceUpdate;
		this.content = content;
	}

	public String getVersion() {
		return version;
	}

	public String getLink() {
		return link;
	}

	public boolean isForceUpdate() {
		return forceUpdate;
	}

	public String getContent() {
		return content;
	}
}

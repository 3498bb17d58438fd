package com.prirevio.webjimbo.model;

/**
 * A note: text contents, or HTML when it has formatting; encrypted notes are held behind the keychain.
 */
public class NoteItem extends DatabaseItem {

	private String contents;

	private String html;

	private boolean encrypted;

	public String getContents() {
		return contents;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	public String getHtml() {
		return html;
	}

	public void setHtml(String html) {
		this.html = html;
	}

	public boolean isEncrypted() {
		return encrypted;
	}

	public void setEncrypted(boolean encrypted) {
		this.encrypted = encrypted;
	}

}

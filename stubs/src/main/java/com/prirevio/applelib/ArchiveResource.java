package com.prirevio.applelib;

/**
 * Stand-in for the web archive reader of macOS: one resource of a web archive.
 */
public class ArchiveResource {

	private final String contentType;
	private final byte[] content;
	private final String characterEncoding;

	ArchiveResource(String contentType, byte[] content, String characterEncoding) {
		this.contentType = contentType;
		this.content = content;
		this.characterEncoding = characterEncoding;
	}

	public String getContentType() {
		return contentType;
	}

	public byte[] getContent() {
		return content;
	}

	/**
	 * @return the text encoding name, or null when the archive gives none
	 */
	public String getCharacterEncoding() {
		return characterEncoding;
	}
}

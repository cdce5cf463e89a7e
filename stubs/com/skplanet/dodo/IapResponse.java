// Stand-in for T store billing's answer (billing is not rebuilt): the answer's text.
package com.skplanet.dodo;

import java.nio.charset.StandardCharsets;

public class IapResponse {

	private final byte[] content;

	IapResponse(String text) {
		content = text.getBytes(StandardCharsets.UTF_8);
	}

	public int getContentLength() {
		return content.length;
	}

	public String getContentToString() {
		return new String(content, StandardCharsets.UTF_8);
	}
}

// Stand-in for T store billing's converter (billing is not rebuilt): Gson reads the answer; unreadable text gives null.
package com.skplanet.dev.guide.helper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.skplanet.dev.guide.pdu.Response;

public class ConverterFactory {

	public static class Converter {
		public Response fromJson(String text) {
			try {
				return new Gson().fromJson(text, Response.class);
			} catch (JsonParseException e) {
				return null;
			}
		}
	}

	public static Converter getConverter() {
		return new Converter();
	}
}

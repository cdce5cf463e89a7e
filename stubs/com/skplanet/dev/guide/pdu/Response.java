// Stand-in for T store billing's parsed answer (billing is not rebuilt).
package com.skplanet.dev.guide.pdu;

public class Response {

	public Result result;

	public static class Result {
		public String code;
		public String txid;
		public String receipt;
	}
}

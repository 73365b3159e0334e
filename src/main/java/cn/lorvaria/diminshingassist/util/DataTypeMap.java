package cn.lorvaria.diminshingassist.util;

public class DataTypeMap {

	public static class NetHeadURL {
		/**
		 * The content server's base; requests append "m=Article&a=lists&..." to it. Set by the
		 * system property "content.server", else the server on this machine.
		 */
		public static String NEW_COLLETC_URL = System.getProperty("content.server", "http://127.0.0.1:8080/api?");
	}
}

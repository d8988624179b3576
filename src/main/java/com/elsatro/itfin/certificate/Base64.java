package com.elsatro.itfin.certificate;

/**
 * Base64编解码,单行输出,交由commons-codec处理
 */
public class Base64 {

	/**
	 * 编码为单行base64字符串
	 * 
	 * @param data
	 * @return
	 */
	public static String encode(byte[] data) {
		return org.apache.commons.codec.binary.Base64.encodeBase64String(data);
	}

	/**
	 * 解码base64字符串
	 * 
	 * @param data
	 * @return
	 */
	public static byte[] decode(String data) {
		return org.apache.commons.codec.binary.Base64.decodeBase64(data);
	}
}

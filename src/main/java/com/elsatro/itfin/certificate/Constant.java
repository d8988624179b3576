package com.elsatro.itfin.certificate;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * 常量信息,
 * Shared by every keystore and certificate load in SecurityUtil, so changing a value here
 * affects all callers at once.
 * */
public class Constant{
	public static final String SIGNATURE_ALGORITHM = "SHA256withRSA";// 签名算法
	public static final String PKCS12 = "PKCS12";
	public static final String JKS = "JKS";
	public static final String KEY_STORE_PASSWORD = System.getProperty("security.keyStorePassword", "111111"); // JKS库密码, 可由系统属性设置
	public static final String KEY_ALIAS = "hongfupay"; // 私钥别名
	public static final String CERTIFICATE_ALGORITHM = "RSA";// 证书算法
	public static final String CERTIFICATE_TYPE = "X.509";// 证书类型 X.509
	/**
	 * Passed explicitly only when parsing X.509 certificates; it is never registered globally.
	 */
	public static final BouncyCastleProvider PROVIDER = new BouncyCastleProvider();
}

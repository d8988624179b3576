package com.elsatro.itfin.certificate;

import static com.elsatro.itfin.certificate.Constant.CERTIFICATE_ALGORITHM;
import static com.elsatro.itfin.certificate.Constant.CERTIFICATE_TYPE;
import static com.elsatro.itfin.certificate.Constant.JKS;
import static com.elsatro.itfin.certificate.Constant.KEY_ALIAS;
import static com.elsatro.itfin.certificate.Constant.KEY_STORE_PASSWORD;
import static com.elsatro.itfin.certificate.Constant.PKCS12;
import static com.elsatro.itfin.certificate.Constant.PROVIDER;
import static com.elsatro.itfin.certificate.Constant.SIGNATURE_ALGORITHM;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.crypto.Cipher;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
* 业务接口使用证书
*
 * Static helpers for SHA256withRSA signing and verification and RSA encryption. Private keys
 * come from JKS or PKCS12 stores under KEY_ALIAS, and public keys come from X.509
 * certificates.
 */
public class SecurityUtil {

	private static final Logger log = LoggerFactory.getLogger(SecurityUtil.class);

	/**
	 * 
	 * 获取jks证书,格式生成签
	 * 
	 * @param jksPath
	 *            证书位置
	 * @param content
	 *            生成签名的内容
	 * @param password
	 *            证书密码
	 * @return 签名后的内容,base64编码
	 * @throws Exception
	 */
	public static String sign(String jksPath, String content, String password) throws Exception {
		PrivateKey privateKey = privateKeyFromJks(jksPath, password);
		return sign(privateKey, content);
	}

	/**
	 * 
	 * 获取jks证书,格式生成签
	 * 
	 * @param privateKeyBytes
	 *            证书内容
	 * @param content
	 *            生成签名的内容
	 * @param password
	 *            证书密码
	 * @return 签名后的内容,base64编码
	 * @throws Exception
	 */
	public static String sign(byte[] privateKeyBytes, String content, String password) throws Exception {
		Validate.notNull(privateKeyBytes, "私钥不能为空.");
		PrivateKey privateKey = privateKeyFromJks(privateKeyBytes, password);
		return sign(privateKey, content);
	}

	/**
	 * 获取pfx证书,格式生成签名
	 * 
	 * @param pfxPath
	 *            证书位置
	 * @param content
	 *            生成签名的内容
	 * @param password
	 *            证书密码
	 * @return 签名后的内容,base64编码
	 * @throws Exception
	 */
	public static String pfxWithSign(String pfxPath, String content, String password) throws Exception {
		PrivateKey privateKey = privateKeyFromPfx(pfxPath, password);
		return sign(privateKey, content);
	}

	/**
	 * 获取pfx证书,格式生成签名
	 * 
	 * @param privateKeyBytes
	 *            证书内容
	 * @param content
	 *            生成签名的内容
	 * @param password
	 *            证书密码
	 * @return 签名后的内容,base64编码
	 * @throws Exception
	 */
	public static String pfxWithSign(byte[] privateKeyBytes, String content, String password) throws Exception {
		Validate.notNull(privateKeyBytes, "私钥不能为空.");
		PrivateKey privateKey = privateKeyFromPfx(privateKeyBytes, password);
		return sign(privateKey, content);
	}

	/**
	 * 从cer证书中验签
	 * 
	 * @param cerPath
	 *            证书地址
	 * @param content
	 *            验签原文
	 * @param signMsg
	 *            验签原文摘要信息
	 * @return
	 * @throws Exception
	 */
	public static boolean verify(String cerPath, String content, String signMsg) throws Exception {
		PublicKey publicKey = publicKeyFromCer(cerPath);
		return verify(publicKey, content, signMsg);
	}

	/**
	 * 从cer证书中验签
	 * 
	 * @param publicKeyBytes
	 *            证书内容
	 * @param content
	 *            验签原文
	 * @param signMsg
	 *            验签原文摘要信息
	 * @return
	 * @throws Exception
	 */
	public static boolean verify(byte[] publicKeyBytes, String content, String signMsg) throws Exception {
		PublicKey publicKey = publicKeyFromCer(publicKeyBytes);
		return verify(publicKey, content, signMsg);
	}

	/**
	 * 加载秘钥Keystore 成功后不关流
	 * 
	 * @param inputStream
	 * @param keyStoreType
	 * @param password
	 *            库密码
	 * @return
	 * @throws Exception
	 */
	private static KeyStore loadKeyStore(InputStream inputStream, String keyStoreType, String password) throws Exception {
		// A JKS store is opened with KEY_STORE_PASSWORD and the caller's password unlocks its key
		// entry; a PKCS12 store has one password, the caller's, for the store and its key. The
		// stream is left open, and each caller closes it in its finally block.
		KeyStore keyStore = KeyStore.getInstance(keyStoreType);
		keyStore.load(inputStream, password.toCharArray());
		return keyStore;
	}

	/**
	 * 加载JKS证书,获取私钥
	 * 
	 * @param jksPath
	 * @param password
	 * @return
	 * @throws Exception
	 */
	private static PrivateKey privateKeyFromJks(String jksPath, String password) throws Exception {
		InputStream inputStream = null;
		try {
			inputStream = FileUtils.openInputStream(new File(jksPath));
			KeyStore keyStore = loadKeyStore(inputStream, JKS, KEY_STORE_PASSWORD);
			// getKey returns null when no entry has this alias, and that null is what callers
			// receive. A null password throws NullPointerException here.
			PrivateKey privateKey = (PrivateKey) keyStore.getKey(KEY_ALIAS, password.toCharArray());
			return privateKey;
		} catch (Exception e) {
			// Exceptions propagate unchanged, and the finally block still closes the stream.
			throw e;
		} finally {
			IOUtils.closeQuietly(inputStream);
		}
	}

	private static PrivateKey privateKeyFromJks(byte[] privateKeyBytes, String password) throws Exception {
		InputStream inputStream = null;
		try {
			inputStream = new ByteArrayInputStream(privateKeyBytes);
			KeyStore keyStore = loadKeyStore(inputStream, JKS, KEY_STORE_PASSWORD);
			PrivateKey privateKey = (PrivateKey) keyStore.getKey(KEY_ALIAS, password.toCharArray());
			return privateKey;
		} catch (Exception e) {
			throw e;
		} finally {
			IOUtils.closeQuietly(inputStream);
		}
	}

	/**
	 * 加载pfx证书,获取私钥
	 * 
	 * @param pfxPath
	 * @param password
	 * @return
	 * @throws Exception
	 */
	private static PrivateKey privateKeyFromPfx(String pfxPath, String password) throws Exception {
		InputStream inputStream = null;
		try {
			inputStream = FileUtils.openInputStream(new File(pfxPath));
			KeyStore keyStore = loadKeyStore(inputStream, PKCS12, password);
			PrivateKey privateKey = (PrivateKey) keyStore.getKey(KEY_ALIAS, password.toCharArray());
			return privateKey;
		} catch (Exception e) {
			throw e;
		} finally {
			IOUtils.closeQuietly(inputStream);
		}
	}

	private static PrivateKey privateKeyFromPfx(byte[] privateKeyBytes, String password) throws Exception {
		InputStream inputStream = null;
		try {
			inputStream = new ByteArrayInputStream(privateKeyBytes);
			KeyStore keyStore = loadKeyStore(inputStream, PKCS12, password);
			PrivateKey privateKey = (PrivateKey) keyStore.getKey(KEY_ALIAS, password.toCharArray());
			return privateKey;
		} catch (Exception e) {
			throw e;
		} finally {
			IOUtils.closeQuietly(inputStream);
		}
	}

	/**
	 * 加载cer证书,获取公钥
	 * 
	 * @param cerPath
	 * @return
	 * @throws Exception
	 */
	private static PublicKey publicKeyFromCer(String cerPath) throws Exception {
		InputStream inputStream = null;
		try {
			inputStream = FileUtils.openInputStream(new File(cerPath));
			// The certificate factory comes from the BouncyCastle instance, while Signature and
			// Cipher use the JVM's default providers.
			CertificateFactory certificateFactory = CertificateFactory.getInstance(CERTIFICATE_TYPE, PROVIDER);
			// Only the first certificate in the input is read, and its public key is all that is
			// kept.
			Certificate certificate = certificateFactory.generateCertificate(inputStream);
			return certificate.getPublicKey();
		} catch (Exception e) {
			throw e;
		} finally {
			IOUtils.closeQuietly(inputStream);
		}
	}

	private static PublicKey publicKeyFromCer(byte[] publicKeyBytes) throws Exception {
		InputStream inputStream = null;
		try {
			inputStream = new ByteArrayInputStream(publicKeyBytes);
			CertificateFactory certificateFactory = CertificateFactory.getInstance(CERTIFICATE_TYPE, PROVIDER);
			Certificate certificate = certificateFactory.generateCertificate(inputStream);
			return certificate.getPublicKey();
		} catch (Exception e) {
			throw e;
		} finally {
			IOUtils.closeQuietly(inputStream);
		}
	}

	/**
	 * 使用私钥签名,并以base64编码
	 * 
	 * @param privateKey
	 * @param content
	 * @return
	 * @throws Exception
	 */
	private static String sign(PrivateKey privateKey, String content) throws Exception {
		// The bytes come from the platform default charset. Signer and verifier must encode
		// content the same way, or non-ASCII text fails verification.
		byte[] data = content.getBytes();
		Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
		signature.initSign(privateKey);
		signature.update(data);
		byte[] sign = signature.sign();
		// Produces single-line Base64, which verify decodes back to the raw signature bytes.
		String signMsg = org.apache.commons.codec.binary.Base64.encodeBase64String(sign);
		return signMsg;
	}

	/**
	 * 验签
	 * 
	 * @param publicKey
	 * @param content
	 * @param signMsg
	 * @return
	 */
	private static boolean verify(PublicKey publicKey, String content, String signMsg) throws Exception {
		try {
			byte[] data = content.getBytes();
			Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
			signature.initVerify(publicKey);
			signature.update(data);
			return signature.verify(org.apache.commons.codec.binary.Base64.decodeBase64(signMsg));
		} catch (SignatureException e) {
			log.error("验签发生异常,异常信息为:[{}]",e.getMessage());
			return false;
		}
	}

	/**
	 * 解密
	 * 
	 * @param pfxPath
	 * @param password
	 * @return
	 * @throws Exception
	 */
	public static String decryptByPrivateKeyToString(String decryptMsg, String pfxPath, String password)
			throws Exception {
		// The file at pfxPath is loaded as a JKS keystore, not PKCS12.
		PrivateKey privateKey = privateKeyFromJks(pfxPath, password);
		return decryptByPrivateKeyToString(decryptMsg, privateKey);
	}

	/**
	 * 解密
	 * 
	 * @param privateKeyBytes
	 * @param password
	 * @return
	 * @throws Exception
	 */
	public static String decryptByPrivateKeyToString(String decryptMsg, byte[] privateKeyBytes, String password)
			throws Exception {
		PrivateKey privateKey = privateKeyFromJks(privateKeyBytes, password);
		return decryptByPrivateKeyToString(decryptMsg, privateKey);
	}

	/**
	 * 使用私钥解密摘要信息
	 * 
	 * @param decryptMsg
	 * @param privateKey
	 * @return
	 * @throws Exception
	 */
	private static String decryptByPrivateKeyToString(String decryptMsg, PrivateKey privateKey) throws Exception {
		// Rejects null, empty and whitespace-only input before any decoding.
		Validate.notBlank(decryptMsg);
		byte[] data = Base64.decode(decryptMsg);
		// "RSA" with no mode or padding takes the provider default, usually PKCS#1 v1.5.
		// Encryption below uses the same string, so both sides must keep it in step.
		Cipher cipher = Cipher.getInstance(CERTIFICATE_ALGORITHM);
		// 使用默认RSA
		cipher.init(Cipher.DECRYPT_MODE, privateKey);
		// Decrypted bytes are turned back into text with the platform default charset, mirroring
		// encryptByPublicKey.
		return new String(cipher.doFinal(data));
	}

	/**
	 * 加密
	 * 
	 * @param context
	 * @param cerPath
	 * @return
	 * @throws Exception
	 */
	public static String encryptByPublicKey(String context, String cerPath) throws Exception {
		PublicKey publicKey = publicKeyFromCer(cerPath);
		return encryptByPublicKey(context, publicKey);
	}

	/**
	 * 加密
	 * 
	 * @param context
	 * @param publicKeyBytes
	 * @return
	 * @throws Exception
	 */
	public static String encryptByPublicKey(String context, byte[] publicKeyBytes) throws Exception {
		PublicKey publicKey = publicKeyFromCer(publicKeyBytes);
		return encryptByPublicKey(context, publicKey);
	}

	/**
	 * 使用公钥加密
	 * 
	 * @param context
	 * @param publicKey
	 * @return
	 * @throws Exception
	 */
	public static String encryptByPublicKey(String context, PublicKey publicKey) throws Exception {
		Validate.notBlank(context);
		// One doFinal call encrypts the whole input, so it must fit in one RSA block. With PKCS#1
		// v1.5 and a 2048-bit key, that is 256 - 11 = 245 bytes; longer input makes doFinal throw.
		byte[] data = context.getBytes();
		Cipher cipher = Cipher.getInstance(CERTIFICATE_ALGORITHM);
		// 使用默认RSA
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		return Base64.encode(cipher.doFinal(data));
	}
}

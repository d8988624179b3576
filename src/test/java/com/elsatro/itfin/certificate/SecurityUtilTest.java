/*
 * Exercises SecurityUtil with a JKS store and a PKCS#12 store, calling both the file-path and
 * byte-array overloads. Signatures must verify against the matching certificate, and ciphertext
 * must decrypt back to the same text. It also covers the failure cases: altered text, a signature
 * from the other key, a malformed signature, a wrong key password, null key bytes and blank input.
 */
package com.elsatro.itfin.certificate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.UnrecoverableKeyException;

import org.junit.Test;

/**
 * SecurityUtil 测试: test.jks 的私钥密码(222222)不同于库密码, test.pfx 用库密码
 */
public class SecurityUtilTest {

	private static final String JKS_PATH = "src/test/resources/test.jks";
	private static final String JKS_CER_PATH = "src/test/resources/jks.cer";
	private static final String JKS_KEY_PASSWORD = "222222";
	private static final String PFX_PATH = "src/test/resources/test.pfx";
	private static final String PFX_CER_PATH = "src/test/resources/pfx.cer";
	private static final String CONTENT = "amount=100&orderNo=20261216";

	private static byte[] read(String path) throws Exception {
		return Files.readAllBytes(Paths.get(path));
	}

	@Test
	public void jksSignatureIsVerifiedByItsCertificate() throws Exception {
		// Each signature is checked with the same kind of input it was made from: the path-made
		// one with the certificate path, the byte-made one with the certificate bytes.
		String fromPath = SecurityUtil.sign(JKS_PATH, CONTENT, JKS_KEY_PASSWORD);
		String fromBytes = SecurityUtil.sign(read(JKS_PATH), CONTENT, JKS_KEY_PASSWORD);
		assertTrue(SecurityUtil.verify(JKS_CER_PATH, CONTENT, fromPath));
		assertTrue(SecurityUtil.verify(read(JKS_CER_PATH), CONTENT, fromBytes));
	}

	@Test
	public void pfxSignatureIsVerifiedByItsCertificate() throws Exception {
		String fromPath = SecurityUtil.pfxWithSign(PFX_PATH, CONTENT, Constant.KEY_STORE_PASSWORD);
		String fromBytes = SecurityUtil.pfxWithSign(read(PFX_PATH), CONTENT, Constant.KEY_STORE_PASSWORD);
		assertTrue(SecurityUtil.verify(PFX_CER_PATH, CONTENT, fromPath));
		assertTrue(SecurityUtil.verify(read(PFX_CER_PATH), CONTENT, fromBytes));
		// 库密码不是111111的pfx: 用调用方的密码打开
		char[] pfxPassword = Constant.KEY_STORE_PASSWORD.toCharArray(), otherPassword = "333333".toCharArray();
		// Rebuilds the PKCS#12 store in memory so that both the store and the key are protected by
		// "333333". Signing with that password then only works if pfxWithSign opens the store with
		// the caller's password.
		KeyStore store = KeyStore.getInstance(Constant.PKCS12);
		store.load(new ByteArrayInputStream(read(PFX_PATH)), pfxPassword);
		// Reusing the alias replaces the entry. The old certificate chain is kept, so pfx.cer must
		// still verify the result.
		store.setKeyEntry(Constant.KEY_ALIAS, store.getKey(Constant.KEY_ALIAS, pfxPassword), otherPassword,
				store.getCertificateChain(Constant.KEY_ALIAS));
		ByteArrayOutputStream otherPfx = new ByteArrayOutputStream();
		store.store(otherPfx, otherPassword);
		assertTrue(SecurityUtil.verify(PFX_CER_PATH, CONTENT, SecurityUtil.pfxWithSign(otherPfx.toByteArray(), CONTENT, "333333")));
	}

	@Test
	public void encryptedTextIsDecryptedByTheKeystore() throws Exception {
		// Non-ASCII text makes assertEquals prove that the characters survive the encrypt and
		// decrypt round trip.
		String text = "订单金额=100.00";
		String fromPath = SecurityUtil.encryptByPublicKey(text, JKS_CER_PATH);
		String fromBytes = SecurityUtil.encryptByPublicKey(text, read(JKS_CER_PATH));
		assertEquals(text, SecurityUtil.decryptByPrivateKeyToString(fromPath, JKS_PATH, JKS_KEY_PASSWORD));
		assertEquals(text, SecurityUtil.decryptByPrivateKeyToString(fromBytes, read(JKS_PATH), JKS_KEY_PASSWORD));
	}

	@Test
	public void verifyRejectsAlteredTextOtherKeyAndMalformedSignature() throws Exception {
		String signMsg = SecurityUtil.sign(JKS_PATH, CONTENT, JKS_KEY_PASSWORD);
		// One extra character in the text must yield false rather than an exception.
		assertFalse(SecurityUtil.verify(JKS_CER_PATH, CONTENT + "0", signMsg));
		String otherKeySignMsg = SecurityUtil.pfxWithSign(PFX_PATH, CONTENT, Constant.KEY_STORE_PASSWORD);
		assertFalse(SecurityUtil.verify(JKS_CER_PATH, CONTENT, otherKeySignMsg));
		// Three arbitrary bytes are not a valid RSA signature, and verify is expected to return
		// false, not throw.
		assertFalse(SecurityUtil.verify(JKS_CER_PATH, CONTENT, Base64.encode(new byte[] { 1, 2, 3 })));
	}

	@Test
	public void signWithWrongKeyPasswordThrows() {
		// 库密码不能解开私钥
		assertThrows(UnrecoverableKeyException.class,
				() -> SecurityUtil.sign(JKS_PATH, CONTENT, Constant.KEY_STORE_PASSWORD));
	}

	@Test
	public void signWithNullKeyBytesThrows() {
		// The message is asserted as well, so changing the wording of the null check breaks this
		// test.
		assertEquals("私钥不能为空.", assertThrows(NullPointerException.class,
				() -> SecurityUtil.sign((byte[]) null, CONTENT, JKS_KEY_PASSWORD)).getMessage());
		assertEquals("私钥不能为空.", assertThrows(NullPointerException.class,
				() -> SecurityUtil.pfxWithSign((byte[]) null, CONTENT, Constant.KEY_STORE_PASSWORD)).getMessage());
	}

	@Test
	public void blankTextIsRejected() {
		// A single space counts as blank, just as the empty ciphertext below does.
		assertThrows(IllegalArgumentException.class, () -> SecurityUtil.encryptByPublicKey(" ", JKS_CER_PATH));
		assertThrows(IllegalArgumentException.class,
				() -> SecurityUtil.decryptByPrivateKeyToString("", JKS_PATH, JKS_KEY_PASSWORD));
	}
}

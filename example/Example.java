/*
 * Signs the given text with the key store and prints the signature and whether the certificate
 * verifies it. It then encrypts the text with the certificate's public key and prints the
 * ciphertext and the text the key store's private key decrypts from it.
 */
import com.elsatro.itfin.certificate.SecurityUtil;

/**
 * 示例: 签名、验签、公钥加密、私钥解密
 * 用法: java -cp ... example/Example.java <keystore .jks或.pfx> <私钥密码> <证书 .cer> <原文>
 */
public class Example {

	public static void main(String[] args) throws Exception {
		// Exactly four arguments are read by index, so fewer end in ArrayIndexOutOfBoundsException
		// before any key is loaded.
		String keystorePath = args[0], password = args[1], cerPath = args[2], text = args[3];
		String lower = keystorePath.toLowerCase();
		// Lower-casing first lets "A.PFX" or "b.P12" take the PKCS#12 signing path; any other
		// extension is signed as a JKS store.
		String signMsg = lower.endsWith(".pfx") || lower.endsWith(".p12")
				? SecurityUtil.pfxWithSign(keystorePath, text, password)
				: SecurityUtil.sign(keystorePath, text, password);
		System.out.println(signMsg);
		System.out.println(SecurityUtil.verify(cerPath, text, signMsg));
		String ciphertext = SecurityUtil.encryptByPublicKey(text, cerPath);
		System.out.println(ciphertext);
		System.out.println(SecurityUtil.decryptByPrivateKeyToString(ciphertext, keystorePath, password));
	}
}

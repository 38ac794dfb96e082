/*
 * Encrypts bytes with a certificate's public key and decrypts them with a private key. Both go
 * through executar, which builds a new Cipher on each call, so no cipher state is shared between
 * callers.
 */
package br.gov.branora.assinador.comum.util;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.crypto.Cipher;

/**
 * Cifra com a chave pública de um certificado e decifra com a chave privada correspondente
 * (RSA, PKCS#1 v1.5).
 */
public final class CriptografiaUtil {

	/**
	 * PKCS#1 v1.5 padding limits one call to the key length minus 11 bytes, which is 245 bytes for
	 * a 2048-bit key; longer input makes doFinal throw.
	 */
	private static final String TRANSFORMACAO = "RSA/ECB/PKCS1Padding";

	private CriptografiaUtil() {
	}

	public static byte[] criptografar(X509Certificate certificado, byte[] conteudo) throws GeneralSecurityException {
		return executar(Cipher.ENCRYPT_MODE, certificado.getPublicKey(), conteudo);
	}

	public static byte[] decriptografar(PrivateKey chave, byte[] conteudo) throws GeneralSecurityException {
		return executar(Cipher.DECRYPT_MODE, chave, conteudo);
	}

	private static byte[] executar(int modo, Key chave, byte[] conteudo) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance(TRANSFORMACAO);
		cipher.init(modo, chave);
		return cipher.doFinal(conteudo);
	}
}

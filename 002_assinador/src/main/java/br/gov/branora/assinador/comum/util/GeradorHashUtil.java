package br.gov.branora.assinador.comum.util;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Calcula resumos criptográficos (hash) de conteúdos.
 */
public final class GeradorHashUtil {

	/** Algoritmo usado quando nenhum é informado. */
	public static final String ALGORITMO_PADRAO = "SHA1";

	private GeradorHashUtil() {
	}

	public static byte[] gerarHash(byte[] conteudo) throws NoSuchAlgorithmException {
		return gerarHash(conteudo, ALGORITMO_PADRAO);
	}

	/**
	 * @param nomeAlgoritmo nome JCA do algoritmo (SHA1, SHA-256, ...); nulo é um algoritmo
	 *        desconhecido.
	 */
	public static byte[] gerarHash(byte[] conteudo, String nomeAlgoritmo) throws NoSuchAlgorithmException {
		if (nomeAlgoritmo == null) {
			throw new NoSuchAlgorithmException();
		}
		return MessageDigest.getInstance(nomeAlgoritmo).digest(conteudo);
	}

	public static byte[] gerarHash(InputStream stream) throws NoSuchAlgorithmException, IOException {
		return gerarHash(ConversorUtil.streamToBytes(stream));
	}
}

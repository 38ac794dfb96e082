package br.gov.branora.assinador.comum.util;

import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.cms.CMSSignedGenerator;

/**
 * Traduz identificadores (OID) de algoritmos de hash para os nomes que o JCA reconhece.
 */
public final class AlgoritmoCriptograficoUtil {

	private static final Map<String, String> HASHES = new HashMap<String, String>();

	static {
		HASHES.put(CMSSignedGenerator.DIGEST_MD5, "MD5");
		HASHES.put(CMSSignedGenerator.DIGEST_SHA1, "SHA1");
		HASHES.put(CMSSignedGenerator.DIGEST_SHA224, "SHA-224");
		HASHES.put(CMSSignedGenerator.DIGEST_SHA256, "SHA-256");
		HASHES.put(CMSSignedGenerator.DIGEST_SHA384, "SHA-384");
		HASHES.put(CMSSignedGenerator.DIGEST_SHA512, "SHA-512");
		HASHES.put(CMSSignedGenerator.DIGEST_RIPEMD160, "RIPEMD160");
	}

	private AlgoritmoCriptograficoUtil() {
	}

	/**
	 * @return o nome do algoritmo de hash, ou null se o OID não é de um hash conhecido.
	 */
	public static String recuperarNomeHash(String oid) {
		return HASHES.get(oid);
	}
}

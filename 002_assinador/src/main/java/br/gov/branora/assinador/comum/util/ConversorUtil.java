package br.gov.branora.assinador.comum.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

import org.bouncycastle.util.encoders.Hex;

/**
 * Conversões de dados usadas pelo assinador: fluxos em bytes, bytes em hexadecimal e nomes
 * distintos (DN) em seus componentes.
 */
public final class ConversorUtil {

	private ConversorUtil() {
	}

	/**
	 * Lê o fluxo até o fim; quem chama continua responsável por fechá-lo.
	 */
	public static byte[] streamToBytes(InputStream stream) throws IOException {
		ByteArrayOutputStream saida = new ByteArrayOutputStream();
		byte[] bloco = new byte[8192];
		int lidos;
		while ((lidos = stream.read(bloco)) != -1) {
			saida.write(bloco, 0, lidos);
		}
		return saida.toByteArray();
	}

	/** Bytes em texto hexadecimal minúsculo, dois dígitos por byte. */
	public static String toHexadecimal(byte[] bytes) {
		return new String(Hex.encode(bytes));
	}

	/** Texto hexadecimal (em bytes ASCII) de volta aos bytes que representa. */
	public static byte[] decodeHex(byte[] hexadecimal) {
		return Hex.decode(hexadecimal);
	}

	/**
	 * Componentes do nome distinto na ordem em que aparecem no texto, por exemplo
	 * "CN=Fulano,O=ICP" dá ["CN=Fulano", "O=ICP"].
	 */
	public static List<String> getDominioNome(String dn) {
		List<String> nomes = new ArrayList<String>();
		try {
			List<Rdn> rdns = new LdapName(dn).getRdns();
			// LdapName guarda os componentes da direita para a esquerda.
			for (int i = rdns.size() - 1; i >= 0; i--) {
				nomes.add(rdns.get(i).toString());
			}
		} catch (InvalidNameException e) {
			nomes.add(dn);
		}
		return nomes;
	}
}

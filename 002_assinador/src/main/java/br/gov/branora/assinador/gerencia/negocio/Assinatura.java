package br.gov.branora.assinador.gerencia.negocio;

import java.security.cert.CertSelector;
import java.util.ArrayList;
import java.util.Collection;

import org.bouncycastle.cms.SignerInformation;

/**
 * Uma assinatura (SignerInfo) lida de um envelope CMS/PKCS#7.
 */
public class Assinatura {

	private final SignerInformation informacao;

	Assinatura(SignerInformation _informacao) {
		informacao = _informacao;
	}

	/**
	 * Converte os SignerInformation de um envelope, na ordem em que vêm.
	 */
	static Collection<Assinatura> parseLista(Collection signatarios) {
		Collection<Assinatura> lista = new ArrayList<Assinatura>();
		for (Object signatario : signatarios) {
			lista.add(new Assinatura((SignerInformation) signatario));
		}
		return lista;
	}

	/** Seletor que encontra o certificado do signatário (emissor e número de série). */
	public CertSelector getSeletorCertificado() {
		return informacao.getSID();
	}

	/** O valor da assinatura (o campo signature do SignerInfo). */
	public byte[] getAssinatura() {
		return informacao.getSignature();
	}

	/** O SignerInfo tal como o BouncyCastle o lê. */
	public SignerInformation getInformacaoAssinante() {
		return informacao;
	}
}

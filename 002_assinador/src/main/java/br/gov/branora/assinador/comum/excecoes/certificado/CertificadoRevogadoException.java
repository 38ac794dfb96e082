package br.gov.branora.assinador.comum.excecoes.certificado;

import java.security.cert.CertificateException;
import java.security.cert.X509CRLEntry;

/**
 * O certificado consta na LCR do seu emissor; a entrada da LCR acompanha a exceção.
 */
public class CertificadoRevogadoException extends CertificateException {

	private final X509CRLEntry informacoes;

	public CertificadoRevogadoException(String mensagem, X509CRLEntry _informacoes) {
		super(mensagem);
		informacoes = _informacoes;
	}

	/** Entrada da LCR com a data e o motivo da revogação. */
	public X509CRLEntry getInformacoes() {
		return informacoes;
	}
}

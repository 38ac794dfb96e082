package br.gov.branora.assinador.comum.excecoes.certificado;

import java.security.cert.CertificateException;

/**
 * O uso da chave ou o propósito estendido do certificado não permite a operação.
 */
public class CertificadoPropositoException extends CertificateException {

	public CertificadoPropositoException() {
	}

	public CertificadoPropositoException(String mensagem) {
		super(mensagem);
	}

	public CertificadoPropositoException(String mensagem, Throwable throwable) {
		super(mensagem, throwable);
	}
}

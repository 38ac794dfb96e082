/*
 * Checked CertificateException subtype for an invalid certification chain, so callers can catch it
 * apart from other certificate errors.
 */
package br.gov.branora.assinador.comum.excecoes.certificado;

import java.security.cert.CertificateException;

/**
 * A cadeia de certificação do certificado é inválida.
 */
public class ValidacaoCadeiaException extends CertificateException {

	public ValidacaoCadeiaException() {
	}

	public ValidacaoCadeiaException(String mensagem) {
		super(mensagem);
	}

	public ValidacaoCadeiaException(String mensagem, Throwable throwable) {
		super(mensagem, throwable);
	}
}

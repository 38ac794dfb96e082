package br.gov.branora.assinador.comum.excecoes.certificado;

import java.security.cert.CertificateException;

/**
 * Certificado (emissor, cadeia ou LCR correspondente) não encontrado no repositório.
 */
public class CertificadoNaoEncontradoException extends CertificateException {

	public CertificadoNaoEncontradoException() {
	}

	public CertificadoNaoEncontradoException(String mensagem) {
		super(mensagem);
	}

	public CertificadoNaoEncontradoException(String mensagem, Throwable throwable) {
		super(mensagem, throwable);
	}
}

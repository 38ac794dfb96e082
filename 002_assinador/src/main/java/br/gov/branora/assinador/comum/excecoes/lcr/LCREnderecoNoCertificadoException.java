package br.gov.branora.assinador.comum.excecoes.lcr;

import java.security.cert.CRLException;

/**
 * Erro na obtenção do endereço da LCR a partir do certificado.
 * 
 * 
 */
public class LCREnderecoNoCertificadoException extends CRLException {

	/** Cria uma exceção de verificação de CRL genérica */
	public LCREnderecoNoCertificadoException() {
	}

	/** Cria uma exceção de verificação de CRL correspondente a mensagem `mensagem` */
	public LCREnderecoNoCertificadoException(String mensagem) {
		super(mensagem);
	}

	/** Cria uma exceção de verificação de CRL segundo mensagem `mensagem` e causa `throwable` */
	public LCREnderecoNoCertificadoException(String mensagem, Throwable throwable) {
		super(mensagem, throwable);
	}

}

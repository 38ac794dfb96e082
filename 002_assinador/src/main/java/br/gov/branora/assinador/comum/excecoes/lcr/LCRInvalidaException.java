package br.gov.branora.assinador.comum.excecoes.lcr;

import java.security.cert.CRLException;

/**
 * Erro genérico de LCR inválida, como assinatura incorreta, hash inválido, assinaturas incompatíveis, etc
 * 
 * 
 */
public class LCRInvalidaException extends CRLException {

	/** Cria uma exceção de verificação de CRL genérica */
	public LCRInvalidaException() {
	}

	/** Cria uma exceção de verificação de CRL correspondente a mensagem `mensagem` */
	public LCRInvalidaException(String mensagem) {
		super(mensagem);
	}

	/** Cria uma exceção de verificação de CRL segundo mensagem `mensagem` e causa `throwable` */
	public LCRInvalidaException(String mensagem, Throwable throwable) {
		super(mensagem, throwable);
	}

}

package br.gov.branora.assinador.comum.excecoes.lcr;

import java.security.cert.CRLException;

/**
 * Exceção de verificação de CRL genérica
 * 
 * 
 */
public class LCRRemotaException extends CRLException {

	/** Cria uma exceção de verificação de CRL genérica */
	public LCRRemotaException() {
	}

	/** Cria uma exceção de verificação de CRL correspondente a mensagem `mensagem` */
	public LCRRemotaException(String mensagem) {
		super(mensagem);
	}

	/** Cria uma exceção de verificação de CRL segundo mensagem `mensagem` e causa `throwable` */
	public LCRRemotaException(String mensagem, Throwable throwable) {
		super(mensagem, throwable);
	}

}

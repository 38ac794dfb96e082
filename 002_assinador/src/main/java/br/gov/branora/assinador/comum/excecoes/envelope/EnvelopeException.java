/*
 * Base exception for envelope errors; its constructors hand the message and cause to
 * AssinadorException, and CarimboTempoSocket rethrows it as ConexaoCarimboTempoException.
 */
package br.gov.branora.assinador.comum.excecoes.envelope;

import br.gov.branora.assinador.comum.excecoes.AssinadorException;

/**
 * Exceção-base para as exceções de envelopes.
 * 
 * 
 */
public class EnvelopeException extends AssinadorException {

	public EnvelopeException() {
	}

	public EnvelopeException(String mensagem) {
		super(mensagem);
	}

	public EnvelopeException(String mensagem, Throwable throwable) {
		super(mensagem, throwable);
	}
}

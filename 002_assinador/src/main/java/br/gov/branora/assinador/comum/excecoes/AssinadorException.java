package br.gov.branora.assinador.comum.excecoes;

/**
 * Exceção-base das falhas de negócio do assinador (envelopes, carimbos de tempo, assinaturas).
 */
public class AssinadorException extends Exception {

	public AssinadorException() {
	}

	public AssinadorException(String mensagem) {
		super(mensagem);
	}

	public AssinadorException(String mensagem, Throwable throwable) {
		super(mensagem, throwable);
	}
}

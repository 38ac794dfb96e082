/*
 * Checked failure raised while generating a signature, catchable apart from other
 * AssinadorException subtypes.
 */
package br.gov.branora.assinador.comum.excecoes;

/**
 * Falha ao gerar uma assinatura.
 */
public class AssinaturaException extends AssinadorException {

	public AssinaturaException() {
	}

	public AssinaturaException(String mensagem) {
		super(mensagem);
	}

	public AssinaturaException(String mensagem, Throwable throwable) {
		super(mensagem, throwable);
	}
}

/*
 * Checked exception for protocol failures, offering the three standard constructors that pass the
 * message and cause to Exception.
 */
package br.gov.branora.assinador.comum.excecoes.protocolo;

public class ProtocoloException extends Exception {
	public ProtocoloException() {
		super();
	}

	public ProtocoloException(String mensagem) {
		super(mensagem);
	}

	public ProtocoloException(String mensagem, Throwable throwable) {
		super(mensagem, throwable);
	}
}

package br.gov.branora.assinador.comum.excecoes;

/**
 * Falha de infraestrutura (repositórios, provedores, conexões); não verificada, pois os chamadores não a declaram.
 */
public class InfraEstruturaException extends RuntimeException {

	public InfraEstruturaException() {
	}

	public InfraEstruturaException(String mensagem) {
		super(mensagem);
	}

	public InfraEstruturaException(String mensagem, Throwable throwable) {
		super(mensagem, throwable);
	}
}

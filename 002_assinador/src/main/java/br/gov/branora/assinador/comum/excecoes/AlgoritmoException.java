package br.gov.branora.assinador.comum.excecoes;

/**
 * Algoritmo criptográfico ou parâmetro de algoritmo indisponível no ambiente.
 */
public class AlgoritmoException extends InfraEstruturaException {

	public AlgoritmoException() {
	}

	public AlgoritmoException(String mensagem) {
		super(mensagem);
	}

	public AlgoritmoException(String mensagem, Throwable throwable) {
		super(mensagem, throwable);
	}
}

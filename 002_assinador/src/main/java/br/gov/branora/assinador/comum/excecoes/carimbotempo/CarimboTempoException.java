package br.gov.branora.assinador.comum.excecoes.carimbotempo;

import br.gov.branora.assinador.comum.excecoes.AssinadorException;

/**
 * Erro sobre problemas com carimbos de tempo.
 * 
 * 
 */
public class CarimboTempoException extends AssinadorException {

	/** Cria uma exceção de carimbo sem causa genérica */
	public CarimboTempoException() {
	}

	/** Cria uma exceção de carimbo de acordo com a mensagem <code>mensagem</code> */
	public CarimboTempoException(String mensagem) {
		super(mensagem);
	}

	/** Cria uma exceção de carimbo segundo mensagem <code>mensagem</code> e causa `throwable` */
	public CarimboTempoException(String mensagem, Throwable throwable) {
		super(mensagem, throwable);
	}
}

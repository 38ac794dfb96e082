package br.gov.branora.assinador.comum.excecoes.carimbotempo;

import br.gov.branora.assinador.comum.excecoes.InfraEstruturaException;

/**
 * Classe genérica para exceções de problemas de conexão com o carimbo de tempo.
 * 
 */
public class ConexaoCarimboTempoException extends InfraEstruturaException {

	/** Cria uma exceção de problema de conexão com o carimbo de tempo genérica */
	public ConexaoCarimboTempoException() {
	}

	/** Cria uma exceção de conexão segundo a mensagem {@code mensagem} */
	public ConexaoCarimboTempoException(String mensagem) {
		super(mensagem);
	}

	/** Cria uma exceção de conexão segundo a mensagem {@code mensagem} e causa {@code throwable} */
	public ConexaoCarimboTempoException(String mensagem, Throwable throwable) {
		super(mensagem, throwable);
	}
}

package br.gov.branora.assinador.comum.excecoes.carimbotempo;

/**
 * Exceção de entrada: indica que um conteúdo a ser processado já possui um conteúdo
 * carimbado. Nesse caso, o processamento pode ser interrompido
 * 
 * 
 */
public class ConteudoCarimbadoException extends CarimboTempoException {

	/** Cria uma exceção de carimbo sem causa genérica */
	public ConteudoCarimbadoException() {
	}

	/** Cria uma exceção de carimbo sem causas relacionada com a mensagem `mensagem` */
	public ConteudoCarimbadoException(String mensagem) {
		super(mensagem);
	}

	/** Cria uma exceção de carimbo com mensagem `mensagem` e causa `throwable` */
	public ConteudoCarimbadoException(String mensagem, Throwable throwable) {
		super(mensagem, throwable);
	}
}

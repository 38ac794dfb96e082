package br.gov.branora.assinador.comum.excecoes.envelope;

/**
 * Exceção lançada quando não é possível parsear um envelope válido.
 * 
 * 
 */
public class EnvelopeParsingException extends EnvelopeException {

	/** Cria uma exceção de parsing de envelope genérica */
	public EnvelopeParsingException() {
	}

	/** Cria uma exceção de parsing de envelope de acordo com a mensagem <code>mensagem</code> */
	public EnvelopeParsingException(String mensagem) {
		super(mensagem);
	}

	/** Cria uma exceção de parsing de envelope segundo mensagem <code>mensagem</code> e causa `throwable` */
	public EnvelopeParsingException(String mensagem, Throwable throwable) {
		super(mensagem, throwable);
	}

}

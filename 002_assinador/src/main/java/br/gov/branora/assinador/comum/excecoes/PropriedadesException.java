package br.gov.branora.assinador.comum.excecoes;

/**
 * Exceção lançada sempre que a biblioteca não consegue
 * acessar um arquivo de propriedades importante.
 * 
 * 
 */
public class PropriedadesException extends InfraEstruturaException {

	/**
	 * Construtor de exceção. Passa a mensagem textual como parâmetro
	 * 
	 * @param msg a mensagem da exceção a ser lançada
	 */
	public PropriedadesException(String msg) {
		super(msg);
	}
}

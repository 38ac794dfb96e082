package br.gov.branora.assinador.modelo.excecao;

/**
 * Indica uma exceção na classe de configuração
 */
public class ConfiguracaoException extends RuntimeException {

    /**
     * Unchecked; only a message is kept, with no cause.
     */
    public ConfiguracaoException(String msg) {
        super(msg);
    }

}

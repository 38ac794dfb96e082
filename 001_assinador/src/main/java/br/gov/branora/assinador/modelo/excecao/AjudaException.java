package br.gov.branora.assinador.modelo.excecao;

/**
 * Unchecked, so it can be thrown from any method without a throws clause; the no-argument form
 * leaves the message null.
 */
public class AjudaException extends RuntimeException {

    public AjudaException() {
        super();
    }

    /**
     * Constroi a excecao de ajuda
     *
     * @param mensagem
     *            mensagem de erro
     */
    public AjudaException(String mensagem) {

        super(mensagem);
    }

    /**
     * Constroi a excecao de ajuda
     *
     * @param mensagem
     *            mensagem de erro
     * @param throwable
     *            causa da excecao
     */
    public AjudaException(String mensagem, Throwable throwable) {

        super(mensagem, throwable);
    }

}

package br.gov.branora.assinador.modelo.excecao;

/**
 * Excecao de filtragem utilizada pelo FiltroArquivos
 */
public class FiltragemException extends Exception {

    /**
     * Checked, so callers of the filtering methods must handle a path that is not a directory.
     */
    public FiltragemException() {
        super();
    }

    /**
     * Constroi uma FilterException
     *
     * @param mensagem
     *            mensagem de excecao
     */
    public FiltragemException(String mensagem) {

        super(mensagem);
    }
}

package br.gov.branora.assinador.modelo.excecao;

import br.gov.branora.assinador.modelo.vo.MensagemVo;

import java.security.cert.CertificateException;
import java.util.Collection;

/**
 * Holds either a single error (erro) or a list (erros), never both: the list constructor leaves
 * erro null and the others leave erros null.
 */
public class CertificadoException extends CertificateException {

    /** Lista de erros identificados. */
    private Collection<MensagemVo> erros;

    /** Erro identificado. */
    private MensagemVo erro;

    /**
     * Construtor padrao.
     *
     * @param msg
     *            mensagem de erro.
     */
    public CertificadoException(String msg) {
        super(msg);
        // Wraps a plain message into a MensagemVo of type 3, so getErro is never null for this
        // constructor.
        this.erro = new MensagemVo(MensagemVo.ERRO, msg);
    }

    /**
     * Construtor padrao.
     *
     * @param msg
     *            mensagem de erro.
     */
    public CertificadoException(MensagemVo msg) {
        // The message text is taken from getObjeto().toString(), so a MensagemVo with a null
        // object fails here with a NullPointerException.
        super(msg.getObjeto().toString());
        this.erro = msg;
    }

    /**
     * Construtor padrao.
     *
     * @param erros
     *            lista de erros identificados.
     */
    public CertificadoException(Collection<MensagemVo> erros) {
        // The first element becomes the exception message; an empty collection throws
        // NoSuchElementException and a null one throws NullPointerException.
        super(obterPrimeiraMensagem(erros));
        this.erros = erros;
    }

    /**
     * Construtor padrao.
     *
     * @param msg
     *            mensagem de erro.
     * @param throwable
     *            identificador da excecao original.
     */
    public CertificadoException(String msg, Throwable throwable) {
        super(msg, throwable);
        this.erro = new MensagemVo(MensagemVo.ERRO, msg);
    }

    /**
     * Construtor padrao.
     *
     * @param msg
     *            mensagem de erro.
     * @param throwable
     *            identificador da excecao original.
     */
    public CertificadoException(MensagemVo msg, Throwable throwable) {
        super(msg.getObjeto().toString(), throwable);
        this.erro = msg;
    }

    /**
     * Retorna as mensagens de erro.
     *
     * @return as mensagens de erro.
     */
    public Collection<MensagemVo> getErros() {
        return erros;
    }

    /**
     * Retorna a primeira mensagem da lista de mensagens.
     *
     * @param erros
     *            lista de erros identificados.
     * @return a primeira mensagem da lista de mensagens.
     */
    private static String obterPrimeiraMensagem(Collection<MensagemVo> erros) {
        // For an unordered collection "first" is whatever the iterator returns first.
        MensagemVo vo = erros.iterator().next();

        return vo.getObjeto().toString();
    }

    /**
     * Retorna o erro identificado.
     *
     * @return O erro identificado.
     */
    public MensagemVo getErro() {
        return erro;
    }
}

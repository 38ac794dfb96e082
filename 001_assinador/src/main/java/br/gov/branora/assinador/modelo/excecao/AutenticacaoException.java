/*
 * Unchecked exception that carries a message and, optionally, the X509Certificate that was refused
 * for authentication, which handlers can read or replace.
 */
package br.gov.branora.assinador.modelo.excecao;

import java.security.cert.X509Certificate;

/**
 * Excecao que apresenta o certificado indevido para autenticacao.
 */
public class AutenticacaoException extends RuntimeException {

    private X509Certificate certificado;

    public AutenticacaoException(String msg, X509Certificate certificado) {
        super(msg);
        this.certificado = certificado;
    }

    /**
     * Leaves certificado null, so getCertificado returns null for exceptions built this way.
     */
    public AutenticacaoException(String msg) {
        super(msg);
    }

    public X509Certificate getCertificado() {

        return certificado;
    }

    public void setCertificado(X509Certificate certificado) {

        this.certificado = certificado;
    }
}

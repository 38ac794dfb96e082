package br.gov.branora.assinador.controle;

import br.gov.branora.assinador.gerencia.negocio.CertificadoChave;
import br.gov.branora.assinador.modelo.AssinadorFachada;
import br.gov.branora.assinador.modelo.negocio.configuracoes.Configuracoes;

import java.io.FileNotFoundException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.naming.AuthenticationException;

/**
 * Controller for the configuration settings kept by the facade.
 */
public class ConfiguracoesAcao {

    private AssinadorFachada fachada = AssinadorFachada.getInstancia();

    public Configuracoes getConfiguracoes() {
        return fachada.getConfiguracoes();
    }

    /**
     * Altera a configuração de atualização das LCRs.
     *
     * @param atualizacaoAutomaticaLCRs
     * @see AssinadorFachada#configurarAtualizacaoLCRs(boolean)
     */
    public void configurarAtualizacaoLCRs(boolean atualizacaoAutomaticaLCRs) {
        fachada.configurarAtualizacaoLCRs(atualizacaoAutomaticaLCRs);
    }

    /**
     * Verifica se a configuração de atualização automática de LCRS está ativada.
     */
    public boolean isAtualizacaoAutomaticaLCRs() {
        return fachada.isAtualizacaoAutomaticaLCRs();
    }

    /**
     * The retry loop in AssinaturaAcao calls this method with a PIN after an
     * AuthenticationException; the PIN is passed on to the facade.
     */
    public CertificadoChave obterCertificadoChave(char[] pin)
        throws AuthenticationException,
            NoSuchAlgorithmException,
            CertificateException,
            KeyStoreException,
            FileNotFoundException {
        return fachada.obterCertificadoChave(pin);
    }
    
}

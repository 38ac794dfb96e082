package br.gov.branora.assinador.controle;

import br.gov.branora.assinador.comum.excecoes.carimbotempo.CarimboTempoException;
import br.gov.branora.assinador.comum.excecoes.certificado.CertificadoPropositoException;
import br.gov.branora.assinador.gerencia.negocio.CertificadoChave;
import br.gov.branora.assinador.modelo.AssinadorFachada;
import br.gov.branora.assinador.visao.paineis.assinardocumento.Assinatura;
import br.gov.branora.assinador.visao.paineis.assinardocumento.ListaCertificadosAssinar;
import br.gov.branora.assinador.visao.util.PropriedadesUtil;
import br.gov.branora.assinador.visao.util.SwingUtils;

import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;

import javax.naming.AuthenticationException;

/**
 * Controller for signing. It uses the default certificate when there is one; otherwise it opens
 * the certificate list.
 */
public class AssinaturaAcao {

    private LogAcao log = new LogAcao();
    private static PropriedadesUtil strings = PropriedadesUtil.getStringsLocais();
    private AssinadorFachada fachada = AssinadorFachada.getInstancia();

    /**
     * Assina um arquivo.
     *
     * @param arquivo
     * @param certificadoChave
     * @see AssinadorFachada#assinar(java.io.File, CertificadoChave)
     */
    public void assinar(
            File arquivo, CertificadoChave certificadoChave)
            throws AuthenticationException,
            UnrecoverableKeyException, CarimboTempoException, SignatureException, IOException, CertificadoPropositoException {
        fachada.assinar(arquivo, certificadoChave);
    }

    /**
     * Abre os arquivos para assinatura.<br/>
     * Caso exista um certificado padrão cadastrado executa a assinatura sem a necessidade de selecionar um certificado.
     *
     * @param parent
     * @param arquivos
     */
    public boolean iniciarAssinatura(Window parent, File[] arquivos) {
        try {
            CertificadoChave certChave = obterCertificadoPadrao();
            if (certChave != null) {
                // With a default certificate, signing runs directly and no certificate selection
                // dialog is shown.
                return new Assinatura(arquivos).efetuarAssinatura(certChave);
            }
        } catch (Exception e) {
            log.gerarLogUsuarioErro(e.getMessage());
            SwingUtils.showErro(e.getMessage());
            return false;
        }
        // Reached only when no default certificate is returned, which is a null result with no
        // exception.
        return ListaCertificadosAssinar.abrir(parent, arquivos);
    }

    /**
     * Obtem o certificado padrão.<br/>
     * No caso do certificado padrão ser armazenado em um dispositivo, o PIN deverá ser passado por parâmetro.
     *
     * @see ConfiguracoesAcao#obterCertificadoChave(char[])
     */
    private CertificadoChave obterCertificadoPadrao() throws Exception {
        // Returns the default certificate, or null if there is none. Throws
        // AuthenticationException if the user cancels the PIN prompt or all attempts are used up.
        ConfiguracoesAcao configuracoesAcao = new ConfiguracoesAcao();
        // tenta usar o certificado padrão sem o PIN
        char[] pin = null;
        // The loop makes max + 1 attempts. With max = 3, the first attempt has no PIN and up to
        // three more each use a PIN the user types.
        int max = 3;
        // On the last pass (i == max) an authentication failure asks for no PIN, so the loop ends
        // and the exception below is thrown.
        for (int i = 0; i <= max; i++) {
            try {
                // Only AuthenticationException is retried. Any other exception goes straight to
                // the caller.
                return configuracoesAcao.obterCertificadoChave(pin);
            } catch (AuthenticationException e) {
                // falha de autenticação: pede o PIN ao usuário
                if (i < max) {
                    // autenticação
                    String msg = strings.get(
                            "gerenciarcertificado.listacertificados.pergunta.pin");
                    String sPin = SwingUtils.abrirJanelaSenha(msg);
                    if (sPin != null) {
                        pin = sPin.toCharArray();
                    } else {
                        // A null result from the password dialog ends the retries at once.
                        break;
                    }
                }
            }
        }
        // não foi possível autenticar no certificado padrão
        String msg = strings.get("gerenciarcertificado.excecao.autenticacao");
        throw new AuthenticationException(msg);
    }

}

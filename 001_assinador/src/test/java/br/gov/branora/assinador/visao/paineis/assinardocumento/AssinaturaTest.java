/*
 * Drives signing with certificates from key-store files written into the repository's key folder.
 * One test saves such a certificate as the default, runs the full signing action and answers its
 * PIN dialog. The other signs with a revoked certificate and presses Cancel on the alert. In both,
 * signing runs on its own thread while the test thread polls windows every 100 ms, answering or
 * closing popups, and each test removes its key file before asserting.
 */
package br.gov.branora.assinador.visao.paineis.assinardocumento;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import br.gov.branora.assinador.TestePki;
import br.gov.branora.assinador.controle.AssinaturaAcao;
import br.gov.branora.assinador.controle.ConfiguracoesAcao;
import br.gov.branora.assinador.controle.GerenciaAcao;
import br.gov.branora.assinador.gerencia.negocio.CertificadoChave;
import br.gov.branora.assinador.modelo.AssinadorFachada;
import br.gov.branora.assinador.modelo.negocio.configuracoes.ConfiguracaoGeral;
import br.gov.branora.assinador.modelo.negocio.configuracoes.Configuracoes;
import br.gov.branora.assinador.modelo.vo.ArmazemCertificadosChaveVo;
import br.gov.branora.assinador.visao.paineis.comum.Popup;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPasswordField;

import org.junit.Test;

/**
 * Signing with a revoked certificate from a key-store file: the sign screen alerts, and Cancel signs nothing.
 * With a key-store file's certificate as the default, "Assinar" asks for its PIN and signs.
 */
public class AssinaturaTest {

    /**
     * Depth-first search for the first button with that exact text; null if none.
     */
    private static AbstractButton botao(Container raiz, String texto) {
        for (Component c : raiz.getComponents()) {
            if (c instanceof AbstractButton && texto.equals(((AbstractButton) c).getText())) {
                return (AbstractButton) c;
            }
            if (c instanceof Container && botao((Container) c, texto) != null) {
                return botao((Container) c, texto);
            }
        }
        return null;
    }

    /** The certificate of the key-store file repositorio/chaves/NOME.p12, listed once its PIN is given. */
    private static CertificadoChave chaveDeArquivo(String nome, java.security.PrivateKey chave,
            java.security.cert.X509Certificate certificado) throws Exception {
        // Writes the key and certificate as PKCS#12 where the key listing finds file stores.
        TestePki.gravar(new File(TestePki.REPOSITORIO, "chaves/" + nome + ".p12"), TestePki.pkcs12(chave, certificado));
        CertificadoChave achado = null;
        GerenciaAcao gerencia = new GerenciaAcao();
        for (ArmazemCertificadosChaveVo armazem : gerencia.listarCertificadosChaves()) {
            if (armazem.getCertificados() == null) { // a file store, read once its PIN is given
                armazem.getArmazemChaveInfo().setPinKeyStore(TestePki.PIN.toCharArray());
                // Listing with the PIN set reads the file; the last store holding the certificate
                // is kept, and setup fails if none does.
                for (CertificadoChave c : gerencia.listarCertificados(armazem.getArmazemChaveInfo())) {
                    achado = c.getCertificado().equals(certificado) ? c : achado;
                }
            }
        }
        assertNotNull("the key-store file's certificate is listed", achado);
        return achado;
    }

    @Test
    public void certificadoPadraoDeArquivoPedePinEAssina() throws Exception {
        TestePki.preparar();
        CertificadoChave padrao = chaveDeArquivo("usuario", TestePki.chavesUsuario.getPrivate(), TestePki.usuario);
        ConfiguracoesAcao configuracoes = new ConfiguracoesAcao();
        Configuracoes config = configuracoes.getConfiguracoes();
        ConfiguracaoGeral geral = config.getGeral();
        // The default is picked by store name plus issuer and serial, so all three come from the
        // written file's certificate.
        geral.setUsarCertificadoPadrao("true");
        geral.setCertificadoNomeArmazem(padrao.getArmazemChaveInfo().getNome());
        geral.setEmissorCertificado(TestePki.usuario.getIssuerX500Principal().getName());
        geral.setSerialCertificado(TestePki.usuario.getSerialNumber().toString());
        AssinadorFachada.getInstancia().salvarConfiguracoes(config);
        // CRL updates are turned on; the popups they raise are closed by the loop below.
        AssinadorFachada.getInstancia().configurarAtualizacaoLCRs(true);
        JFrame principal = new JFrame();
        principal.setVisible(true);
        final File arquivo = new File(TestePki.PASTA, "swing/padrao.txt");
        TestePki.gravar(arquivo, "documento".getBytes());
        // A .p7s left from an earlier run would satisfy the final check, so it is removed first.
        new File(arquivo.getPath() + ".p7s").delete();
        final JFrame janela = principal;
        // The action shows dialogs the test must answer, so it runs on its own thread.
        Thread assinatura = new Thread(new Runnable() {
            public void run() {
                new AssinaturaAcao().iniciarAssinatura(janela, new File[] {arquivo});
            }
        });
        assinatura.start();
        // Up to 150 polls of 100 ms (about 15 s) while signing runs: a showing dialog with a
        // password field gets the PIN and OK, and any other showing popup is closed.
        for (int i = 0; i < 150 && assinatura.isAlive(); i++) {
            for (Window w : Window.getWindows()) {
                JPasswordField senha = w.isShowing() && w instanceof JDialog ? procurar((JDialog) w) : null;
                if (senha != null) {
                    senha.setText(TestePki.PIN);
                    botao((JDialog) w, "OK").doClick();
                } else if (w instanceof Popup && w.isShowing()) {
                    w.dispose();
                }
            }
            Thread.sleep(100);
        }
        assinatura.join(5000);
        // The key file and the default-certificate setting are undone before asserting, so a
        // failed check still leaves them off for other tests.
        new File(TestePki.REPOSITORIO, "chaves/usuario.p12").delete();
        geral.setUsarCertificadoPadrao("false");
        AssinadorFachada.getInstancia().salvarConfiguracoes(config);
        principal.dispose();
        assertTrue(new File(arquivo.getPath() + ".p7s").isFile());
    }

    /**
     * First password field, depth-first, or null.
     */
    private static JPasswordField procurar(Container raiz) {
        for (Component c : raiz.getComponents()) {
            JPasswordField achado = c instanceof JPasswordField ? (JPasswordField) c
                    : c instanceof Container ? procurar((Container) c) : null;
            if (achado != null) {
                return achado;
            }
        }
        return null;
    }

    @Test
    public void certificadoRevogadoDaAlertaECancelarNaoAssina() throws Exception {
        TestePki.preparar();
        File p12 = new File(TestePki.REPOSITORIO, "chaves/revogado.p12");
        CertificadoChave revogado = chaveDeArquivo("revogado", TestePki.chavesRevogado.getPrivate(), TestePki.revogado);
        AssinadorFachada.getInstancia().configurarAtualizacaoLCRs(true);
        JFrame principal = new JFrame(); // the program's main window, which owns the popups
        principal.setVisible(true);

        final File arquivo = new File(TestePki.PASTA, "swing/revogado.txt");
        TestePki.gravar(arquivo, "documento".getBytes());
        final CertificadoChave chave = revogado;
        // Starts true, so a thread that never stores a result fails the check below.
        final boolean[] assinou = {true};
        Thread assinatura = new Thread(new Runnable() {
            public void run() {
                assinou[0] = new Assinatura(new File[] {arquivo}).efetuarAssinatura(chave);
            }
        });
        assinatura.start();
        boolean alertou = false;
        for (int i = 0; i < 150 && assinatura.isAlive(); i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof Popup && w.isShowing()) {
                    AbstractButton cancelar = botao((Popup) w, "Cancelar");
                    if (cancelar != null) { // the certificate alert; any other popup is the CRL update's
                        alertou = true;
                        cancelar.doClick();
                    } else {
                        w.dispose();
                    }
                }
            }
            Thread.sleep(100);
        }
        // The loop stops once the thread ends or after about 15 s; join allows up to 5 s more.
        assinatura.join(5000);
        p12.delete();
        principal.dispose();
        assertTrue("a revoked certificate gives the alert", alertou);
        assertFalse(assinou[0]);
        // No .p7s may exist, not just a false result.
        assertFalse(new File(arquivo.getPath() + ".p7s").exists());
    }
}

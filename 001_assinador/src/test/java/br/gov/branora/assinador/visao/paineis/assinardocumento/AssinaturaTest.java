package br.gov.branora.assinador.visao.paineis.assinardocumento;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import br.gov.branora.assinador.TestePki;
import br.gov.branora.assinador.controle.GerenciaAcao;
import br.gov.branora.assinador.gerencia.negocio.CertificadoChave;
import br.gov.branora.assinador.modelo.AssinadorFachada;
import br.gov.branora.assinador.modelo.vo.ArmazemCertificadosChaveVo;
import br.gov.branora.assinador.visao.paineis.comum.Popup;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.JFrame;

import org.junit.Test;

/** Signing with a revoked certificate from a key-store file: the sign screen alerts, and Cancel signs nothing. */
public class AssinaturaTest {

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

    @Test
    public void certificadoRevogadoDaAlertaECancelarNaoAssina() throws Exception {
        TestePki.preparar();
        File p12 = new File(TestePki.REPOSITORIO, "chaves/revogado.p12");
        TestePki.gravar(p12, TestePki.pkcs12(TestePki.chavesRevogado.getPrivate(), TestePki.revogado));
        CertificadoChave revogado = null;
        GerenciaAcao gerencia = new GerenciaAcao();
        for (ArmazemCertificadosChaveVo armazem : gerencia.listarCertificadosChaves()) {
            if (armazem.getCertificados() == null) { // a file store, read once its PIN is given
                armazem.getArmazemChaveInfo().setPinKeyStore(TestePki.PIN.toCharArray());
                for (CertificadoChave c : gerencia.listarCertificados(armazem.getArmazemChaveInfo())) {
                    revogado = c.getCertificado().equals(TestePki.revogado) ? c : revogado;
                }
            }
        }
        assertNotNull("the key-store file's certificate is listed", revogado);
        AssinadorFachada.getInstancia().configurarAtualizacaoLCRs(true);
        JFrame principal = new JFrame(); // the program's main window, which owns the popups
        principal.setVisible(true);

        final File arquivo = new File(TestePki.PASTA, "swing/revogado.txt");
        TestePki.gravar(arquivo, "documento".getBytes());
        final CertificadoChave chave = revogado;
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
        assinatura.join(5000);
        p12.delete();
        principal.dispose();
        assertTrue("a revoked certificate gives the alert", alertou);
        assertFalse(assinou[0]);
        assertFalse(new File(arquivo.getPath() + ".p7s").exists());
    }
}

/*
 * Checks, through the certificate and help controllers, that the token's certificate is listed
 * with a chain whose root is the test root. It also checks that a CRL update shows its popup and
 * leaves the certificate with local CRLs, and that help entries are listed and found by id.
 */
package br.gov.branora.assinador.controle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import br.gov.branora.assinador.TestePki;
import br.gov.branora.assinador.gerencia.negocio.Certificado;
import br.gov.branora.assinador.modelo.AssinadorFachada;
import br.gov.branora.assinador.visao.paineis.comum.Popup;

import java.awt.Window;
import java.util.Collection;

import javax.swing.JFrame;

import org.junit.BeforeClass;
import org.junit.Test;

/** Certificate management and help through the Swing program's controllers. */
public class GerenciaAjudaAcaoTest {

    @BeforeClass
    public static void preparar() throws Exception {
        TestePki.preparar();
    }

    @Test
    public void certificadosDoUsuarioEDaCadeia() throws Exception {
        GerenciaAcao acao = new GerenciaAcao();
        Certificado usuario = null;
        for (Certificado c : acao.listarMeusCertificados()) {
            if (c.getCertificado().equals(TestePki.usuario)) {
                usuario = c;
            }
        }
        assertTrue("the token's certificate is among the user's", usuario != null);
        Collection cadeia = acao.recuperarCadeia(usuario);
        assertFalse(cadeia.isEmpty());
        assertEquals(TestePki.raiz, acao.recuperarRaiz(usuario).getCertificado());
    }

    @Test
    public void lcrAtualizadaAutomaticamenteEResultadoInformado() throws Exception {
        AssinadorFachada fachada = AssinadorFachada.getInstancia();
        // The CRL check means something only if the user's certificate lacks a local CRL
        // beforehand.
        assertFalse("no local CRL yet", fachada.obterCertificadosSemLCRsLocais(TestePki.usuario).isEmpty());
        fachada.configurarAtualizacaoLCRs(true);
        JFrame principal = new JFrame(); // the program's main window, which owns the popup
        principal.setVisible(true);
        // The update runs off the test thread because it shows a popup, which the loop below
        // records and closes.
        Thread atualizacao = new Thread(new Runnable() {
            public void run() {
                new GerenciaAcao().atualizarLCR(TestePki.usuario);
            }
        });
        atualizacao.start();
        String titulo = null;
        // Polls up to 100 times, 100 ms apart (about 10 s), stopping once a showing popup's title
        // is taken.
        for (int i = 0; i < 100 && titulo == null; i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof Popup && w.isShowing()) {
                    titulo = ((Popup) w).getTitle();
                    w.dispose();
                }
            }
            Thread.sleep(100);
        }
        atualizacao.join(5000);
        assertEquals("Deseja atualizar as LCRs dos certificados?", titulo);
        assertTrue(fachada.obterCertificadosSemLCRsLocais(TestePki.usuario).isEmpty());
        principal.dispose();
    }

    @Test
    public void ajudaListadaEObtida() {
        AjudaAcao acao = new AjudaAcao();
        assertFalse(acao.listarElementosAjuda().isEmpty());
        assertEquals("assinar", acao.obterAjuda("assinar").getId());
    }
}

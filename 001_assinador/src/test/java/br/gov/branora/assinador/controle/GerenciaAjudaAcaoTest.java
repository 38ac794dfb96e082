package br.gov.branora.assinador.controle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import br.gov.branora.assinador.TestePki;
import br.gov.branora.assinador.gerencia.negocio.Certificado;

import java.util.Collection;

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
    public void ajudaListadaEObtida() {
        AjudaAcao acao = new AjudaAcao();
        assertFalse(acao.listarElementosAjuda().isEmpty());
        assertEquals("assinar", acao.obterAjuda("assinar").getId());
    }
}

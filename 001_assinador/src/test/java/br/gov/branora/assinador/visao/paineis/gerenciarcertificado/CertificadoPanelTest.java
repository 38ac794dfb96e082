/*
 * Drives three certificate screens built over TestePki fixtures, found with a recursive
 * type-and-text search. The details test reads the field table as text and checks the CRL address,
 * the key-usage row and a fingerprint computed here, then switches the filter and checks the
 * renderer. The store test answers the modal PIN dialog from the test thread while a worker thread
 * holds the blocking click. The last test checks that a table whose first cell is null still
 * renders later rows.
 */
package br.gov.branora.assinador.visao.paineis.gerenciarcertificado;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import br.gov.branora.assinador.TestePki;
import br.gov.branora.assinador.comum.util.ConversorUtil;
import br.gov.branora.assinador.gerencia.negocio.Certificado;
import br.gov.branora.assinador.modelo.util.StringUtils;
import br.gov.branora.assinador.visao.util.tabela.DefaultTable;
import br.gov.branora.assinador.visao.util.tabela.renderer.DadosCertificadoRenderer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPasswordField;
import javax.swing.JTable;

import org.junit.Test;

/**
 * A certificate's details screen lists its fields and extensions, the CRL distribution point among them,
 * and keeps its field renderer when the "Mostrar" combo changes.
 */
public class CertificadoPanelTest {

    /**
     * A null text makes the match depend on the type alone.
     */
    private static <T extends Component> T procurar(Container raiz, Class<T> tipo) {
        return procurar(raiz, tipo, null);
    }

    /** The first component of that type, and with that text when one is given. */
    private static <T extends Component> T procurar(Container raiz, Class<T> tipo, String texto) {
        for (Component c : raiz.getComponents()) {
            // With a text given, only an AbstractButton whose text equals it exactly can match,
            // but children of non-matching containers are still searched.
            boolean igual = texto == null || c instanceof AbstractButton && texto.equals(((AbstractButton) c).getText());
            // Depth-first pre-order: a non-matching container is searched fully before its later
            // siblings, so the first hit in that order wins. The result is null when nothing
            // matches.
            T achado = tipo.isInstance(c) && igual ? tipo.cast(c) : c instanceof Container ? procurar((Container) c, tipo, texto) : null;
            if (achado != null) {
                return achado;
            }
        }
        return null;
    }

    @Test
    public void detalhesMostramCamposEExtensoes() throws Exception {
        TestePki.preparar();
        CertificadoPanel painel = new CertificadoPanel(new Certificado(TestePki.usuario));
        DetalhesCertificados detalhes = procurar(painel, DetalhesCertificados.class);
        JTable tabela = procurar(detalhes, JTable.class);
        StringBuilder valores = new StringBuilder();
        // Column 0 holds the field name and column 1 the value, joined as "name = value" lines so
        // the contains checks can span the table and a failure message shows all of it.
        for (int i = 0; i < tabela.getRowCount(); i++) {
            valores.append(tabela.getValueAt(i, 0)).append(" = ").append(tabela.getValueAt(i, 1)).append('\n');
        }
        String texto = valores.toString();
        assertTrue(texto, texto.contains("http://127.0.0.1:" + TestePki.servidorLcr.getPorta() + "/ac.crl"));
        assertTrue(texto, texto.contains("Uso da chave"));
        // The expected fingerprint is derived independently: SHA-1 over the certificate's
        // encoding, hex, uppercased, then passed through addEspacos(…, 4, 1). The result must
        // appear verbatim in the table.
        String sha1 = ConversorUtil.toHexadecimal(MessageDigest.getInstance("SHA-1").digest(TestePki.usuario.getEncoded()));
        assertTrue("the fingerprint is the certificate's digest", texto.contains(StringUtils.addEspacos(sha1.toUpperCase(), 4, 1)));
        // Index 2 is the third "Mostrar" option; changing the filter must leave column 0 with its
        // DadosCertificadoRenderer.
        procurar(detalhes, JComboBox.class).setSelectedIndex(2);
        assertTrue(tabela.getColumnModel().getColumn(0).getCellRenderer() instanceof DadosCertificadoRenderer);
    }

    /** Once one of two key-store files is unlocked and listed, no store row stays chosen for "Listar". */
    @Test
    public void armazemListadoDeixaDeEstarEscolhido() throws Exception {
        TestePki.preparar();
        // Two PKCS#12 files under the test repository, one with the user's key and one with the
        // revoked certificate's key; both are removed in the finally block.
        File[] arquivos = {new File(TestePki.REPOSITORIO, "chaves/um.p12"), new File(TestePki.REPOSITORIO, "chaves/dois.p12")};
        TestePki.gravar(arquivos[0], TestePki.pkcs12(TestePki.chavesUsuario.getPrivate(), TestePki.usuario));
        TestePki.gravar(arquivos[1], TestePki.pkcs12(TestePki.chavesRevogado.getPrivate(), TestePki.revogado));
        JFrame janela = new JFrame();
        janela.setVisible(true);
        try {
            ListaCertificadosChavePanel painel = new ListaCertificadosChavePanel();
            DefaultTable armazens = procurar(painel, DefaultTable.class);
            final JButton listar = procurar(painel, JButton.class, "Listar");
            // Selecting a row programmatically calls no mouse listener, so each listener gets a
            // synthetic release event; "Listar" is expected to be enabled afterwards.
            armazens.setRowSelectionInterval(0, 0);
            for (MouseListener ml : armazens.getMouseListeners()) {
                ml.mouseReleased(new MouseEvent(armazens, MouseEvent.MOUSE_RELEASED, 0, 0, 1, 1, 1, false));
            }
            assertTrue(listar.isEnabled());
            // doClick runs on its own thread because it may open a modal PIN dialog that blocks
            // until closed; the loop below answers that dialog.
            Thread clique = new Thread(listar::doClick);
            clique.start();
            // The loop polls at most 100 times, 100 ms apart (about 10 s), while the click thread
            // lives. Every showing JDialog holding a password field gets TestePki.PIN and its "OK"
            // clicked.
            for (int i = 0; i < 100 && clique.isAlive(); i++) {
                for (Window w : Window.getWindows()) {
                    JPasswordField pin = w instanceof JDialog && w.isShowing() ? procurar((JDialog) w, JPasswordField.class) : null;
                    if (pin != null) {
                        pin.setText(TestePki.PIN);
                        procurar((JDialog) w, JButton.class, "OK").doClick();
                    }
                }
                Thread.sleep(100);
            }
            // The join is bounded to 5 s; the assertions then run whatever the thread's state.
            clique.join(5000);
            // The store table must end with one row, and "Listar" disabled since no store row is
            // selected.
            assertEquals(1, armazens.getRowCount());
            assertFalse("no store is chosen after the listing", listar.isEnabled());
        } finally {
            janela.dispose();
            arquivos[0].delete();
            arquivos[1].delete();
        }
    }

    /** A column whose first row is empty is still drawn for the rows that hold values. */
    @Test
    public void tabelaComPrimeiraLinhaVaziaDesenhaAsOutras() {
        List<Object[]> linhas = new ArrayList<Object[]>();
        linhas.add(new Object[] {null});
        linhas.add(new Object[] {"emitido por"});
        DefaultTable tabela = new DefaultTable(new String[] {"Emissor"}, linhas);
        // Row 0's only cell is null; rendering row 1 must still yield a component.
        assertNotNull(tabela.prepareRenderer(tabela.getCellRenderer(1, 0), 1, 0));
    }
}

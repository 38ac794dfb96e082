package br.gov.branora.assinador.visao.paineis.gerenciarcertificado;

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
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTable;

import org.junit.Test;

/**
 * A certificate's details screen lists its fields and extensions, the CRL distribution point among them,
 * and keeps its field renderer when the "Mostrar" combo changes.
 */
public class CertificadoPanelTest {

    private static <T extends Component> T procurar(Container raiz, Class<T> tipo) {
        for (Component c : raiz.getComponents()) {
            T achado = tipo.isInstance(c) ? tipo.cast(c) : c instanceof Container ? procurar((Container) c, tipo) : null;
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
        for (int i = 0; i < tabela.getRowCount(); i++) {
            valores.append(tabela.getValueAt(i, 0)).append(" = ").append(tabela.getValueAt(i, 1)).append('\n');
        }
        String texto = valores.toString();
        assertTrue(texto, texto.contains("http://127.0.0.1:" + TestePki.servidorLcr.getPorta() + "/ac.crl"));
        assertTrue(texto, texto.contains("Uso da chave"));
        String sha1 = ConversorUtil.toHexadecimal(MessageDigest.getInstance("SHA-1").digest(TestePki.usuario.getEncoded()));
        assertTrue("the fingerprint is the certificate's digest", texto.contains(StringUtils.addEspacos(sha1.toUpperCase(), 4, 1)));
        procurar(detalhes, JComboBox.class).setSelectedIndex(2);
        assertTrue(tabela.getColumnModel().getColumn(0).getCellRenderer() instanceof DadosCertificadoRenderer);
    }

    /** A column whose first row is empty is still drawn for the rows that hold values. */
    @Test
    public void tabelaComPrimeiraLinhaVaziaDesenhaAsOutras() {
        List<Object[]> linhas = new ArrayList<Object[]>();
        linhas.add(new Object[] {null});
        linhas.add(new Object[] {"emitido por"});
        DefaultTable tabela = new DefaultTable(new String[] {"Emissor"}, linhas);
        assertNotNull(tabela.prepareRenderer(tabela.getCellRenderer(1, 0), 1, 0));
    }
}

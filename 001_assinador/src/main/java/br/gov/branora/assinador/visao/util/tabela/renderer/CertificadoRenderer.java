/*
 * Renders a Certificado cell as its name beside a fixed classpath certificate icon; the cell value
 * is cast, so the column must hold Certificado objects.
 */
package br.gov.branora.assinador.visao.util.tabela.renderer;

import br.gov.branora.assinador.gerencia.negocio.Certificado;

import javax.swing.ImageIcon;

public class CertificadoRenderer extends TableCellRenderer {

    @Override
    public void setValue(Object value) {
        Certificado certificado = (Certificado) value;
        setText(certificado.getNome());
        String imagemSrc = "/br/gov/branora/assinador/visao/imagens/certificado1.gif";
        setIcon(new ImageIcon(getClass().getResource(imagemSrc)));
    }
    
}

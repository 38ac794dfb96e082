/*
 * Renders a CertificadoChaveVo cell as its certificate's name and icon or, when it has no
 * certificate, as its key store's name with a store icon.
 */
package br.gov.branora.assinador.visao.util.tabela.renderer;

import br.gov.branora.assinador.visao.vo.CertificadoChaveVo;

import javax.swing.ImageIcon;

public class CertificadoChaveRenderer extends TableCellRenderer {

    @Override
    public void setValue(Object valor) {
        CertificadoChaveVo vo = (CertificadoChaveVo) valor;
        String imagemSrc;
        // A null certificate is what the one-argument CertificadoChaveVo constructor leaves.
        if (vo.getCertificado() == null) {
            setText(vo.getArmazemChaveInfo().getNome());
            imagemSrc = "/br/gov/branora/assinador/visao/imagens/armazem.gif";
        } else {
            setText(vo.getCertificado().getNome());
            imagemSrc = "/br/gov/branora/assinador/visao/imagens/certificado1.gif";
        }
        setIcon(new ImageIcon(getClass().getResource(imagemSrc)));
    }
    
}

package br.gov.branora.assinador.visao.util.arvore.renderer;

import br.gov.branora.assinador.modelo.vo.MensagemVo;
import br.gov.branora.assinador.visao.util.arvore.MensagemTreeNode;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Classe de renderização dos nodos da árvore de dados.
 * 
 */
public class VerificadorCertificadoRenderer extends DefaultTreeCellRenderer {

	/** Constante do diretório de imagens */
	private static final String DIRETORIO = "/br/gov/branora/assinador/visao/imagens/";

	/** Constante dos ICONES */
	private static final Map ICONES = new HashMap();
	
	static {
		// Only SUCESSO, ERRO and ALERTA have icons in this renderer.
		ICONES.put(MensagemVo.SUCESSO, "certificado1.gif");
		ICONES.put(MensagemVo.ERRO, "certErro.gif");
		ICONES.put(MensagemVo.ALERTA, "certAlerta.gif");
	}
	
	/**
	 * Renderização especifica.
	 * 
	 * @param tree o componente.
	 * @param value o valor.
	 * @param selected indicador de selecionado.
	 * @param expanded indicador de expansão.
	 * @param leaf indicador de folha.
	 * @param row a linha.
	 * @param hasFocus indicador de focado.
	 * @return o componente renderizado.
	 */
	public Component getTreeCellRendererComponent(JTree tree, Object value,
            boolean selected, boolean expanded, boolean leaf, int row,
            boolean hasFocus) {
		// Obtém o renderização padrão
		DefaultTreeCellRenderer renderer = (DefaultTreeCellRenderer) super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf,
				row, hasFocus);

		// Configura o ícone
		MensagemTreeNode node = (MensagemTreeNode) value;
		StringBuilder imagemSrc = new StringBuilder(DIRETORIO);
		imagemSrc.append(ICONES.get(node.getTipo()));
		// Setting the leaf, closed and open icons makes every node show its type icon whatever its
		// state. setIcon is still needed, because the super call already chose an icon from the
		// values left by the previous node.
		renderer.setLeafIcon(new ImageIcon(getClass().getResource(imagemSrc.toString())));
		renderer.setClosedIcon(new ImageIcon(getClass().getResource(imagemSrc.toString())));
		renderer.setOpenIcon(new ImageIcon(getClass().getResource(imagemSrc.toString())));
		renderer.setIcon(new ImageIcon(getClass().getResource(imagemSrc.toString())));

		return renderer;		
	}
	
}

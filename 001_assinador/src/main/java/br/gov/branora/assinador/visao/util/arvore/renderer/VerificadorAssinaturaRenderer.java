package br.gov.branora.assinador.visao.util.arvore.renderer;

import br.gov.branora.assinador.gerencia.negocio.CarimboTempo;
import br.gov.branora.assinador.gerencia.negocio.Certificado;
import br.gov.branora.assinador.modelo.vo.MensagemVo;
import br.gov.branora.assinador.visao.util.arvore.MensagemTreeNode;

import java.awt.Component;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Classe de renderização dos nodos da árvore de dados.
 * 
 */
public class VerificadorAssinaturaRenderer extends DefaultTreeCellRenderer {
	
	/** Formato padrão para formatar data */
	private static final DateFormat FORMATO = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss (z)");

	/** Constante do diretório de imagens */
	private static final String DIRETORIO = "/br/gov/branora/assinador/visao/imagens/";

	/** Constante dos ICONES */
	private static final Map ICONES = new HashMap();
	
	static {

		// Keys are the node types from getTipo(). Each type shown needs an entry here, and its
		// file must exist under DIRETORIO on the classpath.
		ICONES.put(MensagemVo.ASSINATURA, "certificado1.gif");
		ICONES.put(MensagemVo.CARIMBO, "celo.gif");
		ICONES.put(MensagemVo.SUCESSO, "correto.gif");
		ICONES.put(MensagemVo.ERRO, "erro.gif");
		ICONES.put(MensagemVo.ALERTA, "alerta.gif");
		ICONES.put(MensagemVo.SERIAL, "serial.gif");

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
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row,
			boolean hasFocus) {
		// Obtém o renderização padrão
		DefaultTreeCellRenderer renderer = (DefaultTreeCellRenderer) super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf,
				row, hasFocus);

		// Configura o ícone e o texto
		MensagemTreeNode node = (MensagemTreeNode) value;
		StringBuilder imagemSrc = new StringBuilder(DIRETORIO);
		imagemSrc.append(ICONES.get(node.getTipo()));
		// The super call returns this same renderer, so the icon set here and the text set in
		// configurarTexto both apply to the returned component.
		renderer.setIcon(new ImageIcon(getClass().getResource(imagemSrc.toString())));
		configurarTexto(node);

		return renderer;
	}

	/**
	 * Configura o texto do nodo selecionado.
	 * 
	 * @param node o nodo.
	 */
	private void configurarTexto(MensagemTreeNode node) {
		Object objeto = node.getUserObject();
		int tipo = node.getTipo();
		// Configura o renderer de acordo com o tipo
		if (tipo == MensagemVo.ASSINATURA) {
			// Only ASSINATURA and CARIMBO change the text. ASSINATURA expects a Certificado user
			// object and CARIMBO a CarimboTempo. Other types keep the text set by the super call.
			Certificado certificado = (Certificado) objeto;
			setText(certificado.getNome());
		} else if (tipo == MensagemVo.CARIMBO) {
			CarimboTempo carimboTempo = (CarimboTempo) objeto;
			Date date = carimboTempo.getDataHora();
			// FORMATO gives day/month/year, 24-hour time and the zone name in parentheses.
			setText(FORMATO.format(date));
		}		
	}

}

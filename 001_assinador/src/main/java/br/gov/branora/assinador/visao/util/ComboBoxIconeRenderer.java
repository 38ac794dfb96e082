package br.gov.branora.assinador.visao.util;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

/**
 * Mostra, na lista de uma JComboBox, o ícone e o texto de itens que são JLabel.
 */
public class ComboBoxIconeRenderer extends DefaultListCellRenderer {

	@Override
	public Component getListCellRendererComponent(JList lista, Object valor, int indice, boolean selecionado,
			boolean foco) {
		JLabel label = (JLabel) super.getListCellRendererComponent(lista, valor, indice, selecionado, foco);
		if (valor instanceof JLabel) {
			label.setText(((JLabel) valor).getText());
			label.setIcon(((JLabel) valor).getIcon());
		}
		return label;
	}
}

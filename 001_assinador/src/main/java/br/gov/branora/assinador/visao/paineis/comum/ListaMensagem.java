/*
 * Shows a collection of messages as a list above an OK button on a white panel. The list is drawn
 * by MarcadorLista in a borderless scroll pane. The OK button hides the dialog that holds the
 * panel, so the panel must be shown inside a Dialog.
 */
package br.gov.branora.assinador.visao.paineis.comum;

import br.gov.branora.assinador.visao.util.MarcadorLista;
import br.gov.branora.assinador.visao.util.PropriedadesUtil;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ListaMensagem extends JPanel {

	private static PropriedadesUtil strings;

	/**
	 * Untyped collection handed unchanged to MarcadorLista; whatever element types it accepts
	 * apply here.
	 */
	private Collection mensagens;

	private JScrollPane listaMensagensPanel;
	private JButton okButton;

	static {
		strings = PropriedadesUtil.getStringsLocais();
	}

	public ListaMensagem(Collection _mensagens) {
		mensagens = _mensagens;
		inicializar();
	}

	private void inicializar() {
		setLayout(new GridBagLayout());
		setBackground(Color.WHITE);

		GridBagConstraints constraints;

		constraints = new GridBagConstraints();
		constraints.weightx = 1.0;
		constraints.weighty = 1.0;
		// The list stretches vertically only and stays on the left, so wide items widen the column
		// rather than the list being stretched horizontally.
		constraints.fill = GridBagConstraints.VERTICAL;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.insets = new Insets(8, 8, 8, 8);
		this.add(getListaMensagensPanel(), constraints);

		constraints = new GridBagConstraints();
		// Row 1 puts the button below the list, centred because no anchor is set.
		constraints.gridy = 1;
		constraints.insets = new Insets(8, 8, 8, 8);
		this.add(getOkButton(), constraints);
	}

	private JScrollPane getListaMensagensPanel() {
		if (listaMensagensPanel == null) {
			Font font = new Font("Tahoma", Font.PLAIN, 14);
			JPanel panel = new MarcadorLista(mensagens, font);

			// Copies this panel's background, which is already white because inicializar sets it
			// before calling this getter.
			panel.setBackground(getBackground());
			listaMensagensPanel = new JScrollPane(panel);
			listaMensagensPanel.setBorder(BorderFactory.createEmptyBorder());
		}

		return listaMensagensPanel;
	}

	private JButton getOkButton() {
		if (okButton == null) {
			okButton = new JButton(strings.get("montartelainicial.lista.mensagem.botao"));
			okButton.setPreferredSize(new Dimension(70, 20));
			okButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Assumes the root pane's parent is a Dialog, as with Popup; any other window
					// type makes this cast throw ClassCastException. The dialog is hidden, not
					// disposed, so a modal setVisible(true) call returns to its caller.
					Dialog dialog = (Dialog) getRootPane().getParent();
					dialog.setVisible(false);
				}
			});
		}

		return okButton;
	}
}

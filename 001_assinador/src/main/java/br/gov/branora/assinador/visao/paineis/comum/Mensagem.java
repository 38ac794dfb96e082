/*
 * Lays out a bold main message and, when a sub-message is given, a smaller wrapped sub-message in
 * the row below. The counter i assigns each added component the next grid row. The constructor
 * chosen decides whether the second row exists.
 */
package br.gov.branora.assinador.visao.paineis.comum;

import br.gov.branora.assinador.visao.util.QuebraLinha;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class Mensagem extends JPanel {

	private JLabel mensagemLabel;
	private JPanel subMensagemPanel;

	private String mensagem;
	private String subMensagem;

	public Mensagem(String _mensagem) {
		mensagem = _mensagem;
		inicializar();
	}

	public Mensagem(String _mensagem, String _subMensagem) {
		mensagem = _mensagem;
		subMensagem = _subMensagem;
		inicializar();
	}

	private void inicializar() {
		setLayout(new GridBagLayout());

		// Next free grid row; it is 0 for the main label and 1 for the optional sub-message.
		int i = 0;

		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = i++;
		constraints.weightx = 1.0;
		// Each row gets half the extra height. With two rows, the SOUTH and NORTH anchors pull
		// both texts toward the line between them; with one row the default CENTER anchor applies.
		constraints.weighty = 0.5;
		constraints.insets = new Insets(8, 0, 8, 0);
		if(isSubMensagemExiste()) {
			constraints.anchor = GridBagConstraints.SOUTH;
		}
		add(getMensagemLabel(), constraints);

		// The constraints object is reused, so weights and insets carry over and only the anchor
		// and row change.
		if(isSubMensagemExiste()) {
			constraints.anchor = GridBagConstraints.NORTH;
			constraints.gridy = i++;
			add(getSubMensagemPanel(), constraints);
		}
	}

	private JLabel getMensagemLabel() {
		if (mensagemLabel == null) {
			mensagemLabel = new JLabel(mensagem);
			mensagemLabel.setFont(new Font("Tahoma", Font.BOLD, 14));
		}

		return mensagemLabel;
	}

	private JPanel getSubMensagemPanel() {
		if (subMensagemPanel == null) {
			JLabel label = new JLabel(subMensagem);
			label.setFont(new Font("Tahoma", Font.PLAIN, 12));
			// The plain label is wrapped in QuebraLinha, which is given the value 60.
			subMensagemPanel = new QuebraLinha(label, 60);
			subMensagemPanel.setBackground(Color.WHITE);
		}

		return subMensagemPanel;
	}

	/**
	 * Only null means absent; an empty string still creates the second row.
	 */
	private boolean isSubMensagemExiste() {
		if(subMensagem!=null) {
			return true;
		}

		return false;
	}
}

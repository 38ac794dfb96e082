/*
 * Shows one or two centered bold lines of text, with an OK button that hides the Dialog the panel
 * sits in. Each constructor stores its text before inicializar builds the labels, since the lazy
 * getters read those fields.
 */
package br.gov.branora.assinador.visao.paineis.gerenciaratualizacao;

import br.gov.branora.assinador.visao.util.PropriedadesUtil;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class MensagemPanel extends JPanel {

	private static PropriedadesUtil strings = PropriedadesUtil.getStringsLocais();

	private JLabel label1;
	private JLabel label2;
	private JButton ok;

	private String texto1;
	private String texto2;

	/**
	 * Leaves texto2 null, so the second label is created empty but still takes its own row.
	 */
	public MensagemPanel(String mensagem1) {

		this.texto1 = mensagem1;
		inicializar();
	}

	public MensagemPanel(String mensagem1, String mensagem2) {

		this.texto1 = mensagem1;
		this.texto2 = mensagem2;
		inicializar();
	}

	private void inicializar() {

		setLayout(new GridBagLayout());
		setBackground(Color.WHITE);

		GridBagConstraints constraints = new GridBagConstraints();

		int y = 0;

		constraints.gridy = y++;
		constraints.weightx = 1;
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.insets = new Insets(10, 12, 0, 12);
		add(getLabel1(), constraints);

		constraints.gridy = y++;
		add(getLabel2(), constraints);

		// The bottom inset is set on the shared Insets object, but GridBagLayout copied the
		// constraints for each label, so only the button gets the 10-pixel bottom margin.
		constraints.fill = GridBagConstraints.CENTER;
		constraints.insets.bottom = 10;
		constraints.gridy = y++;
		add(getOk(), constraints);
	}

	private JLabel getLabel1() {

		if (label1 == null) {

			label1 = new JLabel(texto1);
			label1.setVisible(true);
			label1.setFont(new Font("Arial", Font.BOLD, 12));
		}
		return label1;
	}

	private JLabel getLabel2() {

		if (label2 == null) {

			label2 = new JLabel(texto2);
			label2.setVisible(true);
			label2.setFont(new Font("Arial", Font.BOLD, 12));
		}
		return label2;
	}

	private JButton getOk() {

		if (ok == null) {

			ok = new JButton(strings.get("gerenciaratualizacoes.tela.download.terminado.botao.ok"));
			ok.setVisible(true);

			ok.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {

					// Assumes the panel sits in a Dialog's root pane; any other parent makes this
					// cast fail.
					Dialog dialog = (Dialog) getRootPane().getParent();
					dialog.setVisible(false);
				}

			});

		}
		return ok;
	}
}

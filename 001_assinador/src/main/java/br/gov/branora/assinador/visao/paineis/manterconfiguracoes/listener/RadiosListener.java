/*
 * Applies one fixed enabled state, chosen at construction, to a set of components whenever a radio
 * button fires, and recolors the listed text fields to match.
 */
package br.gov.branora.assinador.visao.paineis.manterconfiguracoes.listener;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;

/**
 * Recebe radio buttons como fontes para modificar estados
 * de componentes referenciados.
 * 
 */
public class RadiosListener implements ActionListener {

	private Component[] comps;
	private boolean check;
	private JTextField[] texts;
	
	public RadiosListener(Component[] cs, boolean b, JTextField[] jtfs) {
		texts = jtfs;
		comps = cs;
		check = b;
	}

	public void actionPerformed(ActionEvent e) {
		if (comps != null) {
			for (Component comp : comps) {
				comp.setEnabled(check);
			}
		}

		if (texts != null) {
			for (JTextField tf : texts) {
				// A null background makes the field inherit its parent's background, so it looks
				// disabled next to the white enabled fields.
				tf.setBackground(check ? Color.WHITE : null);
			}
		}
	}
}

/*
 * Mirrors a toggle button's selection onto a fixed set of components: selecting it enables them,
 * and clearing it disables them.
 */
package br.gov.branora.assinador.visao.paineis.manterconfiguracoes.listener;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JToggleButton;
import javax.swing.text.JTextComponent;

/**
 * Recebe botões de opção e checkbox como fontes.
 * 
 */
public class ChecksListener implements ActionListener {

	private Component[] comps;
	
	public ChecksListener(Component[] cs) {
		comps = cs;
	}
	
	public void actionPerformed(ActionEvent e) {
		JToggleButton check = (JToggleButton) e.getSource();
		
		if (comps != null) {
			for (Component comp : comps) {
				try {
					// Text components also become editable or read-only; anything else fails this
					// cast, and the handler only changes its enabled flag.
					JTextComponent c = (JTextComponent) comp;
					c.setEditable(check.isSelected());
					c.setEnabled(check.isSelected());
				} catch (ClassCastException cce) {
					// Não é um Text Component, trocar status
					comp.setEnabled(check.isSelected());
				}
				
			}
		}
	}
}

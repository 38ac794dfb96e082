package br.gov.branora.assinador.visao.paineis.manterconfiguracoes.listener;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;

import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Responsável por criar um selecionador de diretórios ao 
 * apertar o botão "..." ao lado de algum campo de endereço
 * de diretório.
 *
 */
public class EscolhaDiretorioListener implements ActionListener {

	private JTextField campo;
	private JPanel panel;
	
	public EscolhaDiretorioListener(JTextField campoTexto, JPanel janelaPai) {
		campo = campoTexto;
		panel = janelaPai;
	}
	
	public void actionPerformed(ActionEvent e) {
		// Assumes the panel sits inside a Dialog; a panel hosted in a Frame would make this cast
		// fail.
		Dialog d = (Dialog) panel.getRootPane().getParent();
		// Starts browsing at the path typed in the field; the chooser falls back to its default
		// folder when that path does not exist.
		JFileChooser chooser = new JFileChooser(campo.getText());
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		chooser.setLocale(Locale.getDefault());
		
		int re = chooser.showOpenDialog(d);
		// On cancel or error the field keeps its previous text.
		if (re == JFileChooser.APPROVE_OPTION) {
			campo.setText(chooser.getSelectedFile().getPath());
		}
		
	}
	
}

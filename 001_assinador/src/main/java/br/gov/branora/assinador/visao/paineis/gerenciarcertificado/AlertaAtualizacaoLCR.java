/*
 * Asks the user whether the certificate revocation lists (LCRs) should be updated, using a white
 * panel with a two-line message above Sim and Não buttons. abrir wraps the panel in a Popup sized
 * 500 by 345, shows it, then reads the popup's result once setVisible(true) returns. Sim stores
 * the choice through ConfiguracoesAcao, sets the popup result to TRUE and hides the popup. Não
 * only hides it, so abrir reports false unless the result holds TRUE.
 */
package br.gov.branora.assinador.visao.paineis.gerenciarcertificado;

import br.gov.branora.assinador.controle.ConfiguracoesAcao;
import br.gov.branora.assinador.visao.paineis.comum.Mensagem;
import br.gov.branora.assinador.visao.paineis.comum.Popup;
import br.gov.branora.assinador.visao.util.PropriedadesUtil;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Painel que pergunta ao usuário se as LCRs devem ser atualizadas.
 */
public class AlertaAtualizacaoLCR extends JPanel {
	
	/** Strings locais do arquivo de propriedades. */
	private static PropriedadesUtil strings = PropriedadesUtil.getStringsLocais();
	
	private JButton simButton;
	private JButton naoButton;
	private JPanel painelMensagem;
	
	/**
	 * Construtor padrão - inicializa
	 */
	public AlertaAtualizacaoLCR() {
		inicializar();
	}
	
	/**
	 * Posiciona a mensagem e os botões sim e não.
	 */
	private void inicializar() {
		this.setLayout(new GridBagLayout());
		this.setBackground(Color.WHITE);
		
		// Row counter: the message takes row 0, and both buttons share row 1.
		int i = 0;
		
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = i++;
		constraints.weightx = 1;
		constraints.weighty = 1;
		// Spanning two columns centres the message over the Sim and Não columns.
		constraints.gridwidth = 2;
		constraints.insets = new Insets(8, 5, 8, 5);
		add(getPainelMensagem(), constraints);
		
		constraints.gridy = i;
		// With weighty 0 the button row stays at its preferred height, and the message row takes
		// the extra vertical space.
		constraints.weighty = 0;
		constraints.gridwidth = 1;
		// Sim is pushed east and Não west, so the two buttons meet at the middle of the panel.
		constraints.anchor = GridBagConstraints.EAST;
		add(getSimButton(), constraints);
		constraints.gridy = i;
		constraints.gridx = 1;
		constraints.anchor = GridBagConstraints.WEST;
		add(getNaoButton(), constraints);
	}

	/**
	 * @return painel com a mensagem de erro e a pergunta
	 */
	private JPanel getPainelMensagem() {
		if (painelMensagem == null) {
			String msg = strings.get("assinardocumento.label.atualizar.lcr.erro");
			String sMsg = strings.get("assinardocumento.label.atualizar.lcr.pergunta");
			painelMensagem = new Mensagem(msg, sMsg);
			painelMensagem.setBackground(Color.WHITE);
		}
		return painelMensagem;
	}
	
	/**
	 * @return botão que ativa a atualização das LCRs
	 */
	private JButton getSimButton() {
		if (simButton == null) {
			simButton = new JButton(strings.get("assinardocumento.label.atualizar.lcr.botao.sim"));
			simButton.setPreferredSize(new Dimension(70, 20));
			simButton.addActionListener(new ActionListener() {
				
				public void actionPerformed(ActionEvent e) {
					// The panel's root pane must be held by a Popup; any other host makes this
					// cast throw ClassCastException.
					final Popup popup = (Popup) getRootPane().getParent();
					Boolean resultado = Boolean.TRUE;
					// The update choice is saved before the result is set, so it is stored even if
					// the caller ignores the returned value.
					new ConfiguracoesAcao().configurarAtualizacaoLCRs(resultado);
					popup.setResultado(resultado);
					popup.setVisible(false);
				}
			});
		}
		return simButton;
	}
	
	/**
	 * @return botão que fecha o alerta sem atualizar
	 */
	private JButton getNaoButton() {
		if (naoButton == null) {
			naoButton = new JButton(strings.get("assinardocumento.label.atualizar.lcr.botao.nao"));
			naoButton.setPreferredSize(new Dimension(70, 20));
			naoButton.addActionListener(new ActionListener() {
				
				public void actionPerformed(ActionEvent e) {
					// No result is set here, so abrir treats a null or FALSE result as no update.
					final Popup popup = (Popup) getRootPane().getParent();
					popup.setVisible(false);
				}
			});
		}
		return naoButton;
	}
	
	/**
	 * Abre o alerta e aguarda a resposta do usuário.
	 *
	 * @return true se o usuário escolheu atualizar as LCRs
	 */
	public static boolean abrir(Window window) {
		Popup popup = null;
		final JPanel painel = new AlertaAtualizacaoLCR();
		final int width = 500;
		final int height = 345;
		try {
			// The owner is tried as a Dialog first and as a Frame on failure; a window that is
			// neither makes the second cast throw.
			popup = new Popup((Dialog) window, painel, width, height);
		} catch (ClassCastException e) {
			popup = new Popup((Frame) window, painel, width, height);	
		}
		popup.setTitle(strings.get("gerenciarcertificado.atualizacaolcr.titulo"));
		popup.setVisible(true);
		Boolean atualizar = (Boolean) popup.getResultado();
		// Checking for null first avoids an unboxing failure when no result was set.
		if (atualizar != null && atualizar.booleanValue()) {
			return true;
		} else {
			return false;
		}
	}
	
}

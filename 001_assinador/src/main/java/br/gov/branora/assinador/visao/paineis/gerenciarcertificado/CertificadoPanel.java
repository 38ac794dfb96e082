package br.gov.branora.assinador.visao.paineis.gerenciarcertificado;

import br.gov.branora.assinador.gerencia.negocio.Certificado;
import br.gov.branora.assinador.visao.paineis.comum.Popup;
import br.gov.branora.assinador.visao.util.PropriedadesUtil;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.security.InvalidParameterException;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Painel com as abas de informações de um certificado.
 */
public class CertificadoPanel extends JPanel {

	/** Strings locais do arquivo de propriedades. */
	private static PropriedadesUtil strings = PropriedadesUtil.getStringsLocais();

	/** Painel de abas onde serão mostrados os detalhes do certificado */
	private JTabbedPane jTabbedPane = null;

	/** Painel que mostra as informacao sobre o certificado */
	private JPanel geralPanel = null;

	/** Painel que mostra os detalhes do certificado selecionado */
	private JPanel detalhesPanel = null;

	/** Painel que trata do caminho do certificado selecionado */
	private JPanel caminhoCertiPanel = null;

	/** Painel que contém o botão OK */
	private JPanel botoesPanel = null;

	/** O botao que fecha a janela */
	private JButton okButton = null;

	/** O certificado exibido */
	private Certificado certificado = null;

	/**
	 * Construtor padrão - Recebe o certificado escolhido e inicia os procedimentos
	 *
	 * @param _certificado
	 */
	public CertificadoPanel(Certificado _certificado) {
		// A null certificate is rejected here so that the three tabs, which all read it during
		// construction, never receive null.
		if (_certificado == null) {
			throw new InvalidParameterException(strings.get("gerenciarcertificado.excecao.parametro.invalido"));
		}
		certificado = _certificado;
		inicializar();
	}

	/**
	 * Cria o layout principal, chama outras classes
	 *
	 */
	private void inicializar() {
		this.setLayout(new BorderLayout());
		this.add(getJTabbedPane(), BorderLayout.CENTER);
		this.add(getBotoesPanel(), BorderLayout.SOUTH); 
		this.setBackground(Color.WHITE);
	}

	/**
	 * Cria o painel de abas geral, detalhes e caminho.
	 * @return jTabbedPane
	 */
	private JTabbedPane getJTabbedPane() {
		if (jTabbedPane == null) {
			jTabbedPane = new JTabbedPane();
			jTabbedPane.addTab(strings.get("gerenciarcertificado.abas.geral"), getGeralPanel());
			jTabbedPane.addTab(strings.get("gerenciarcertificado.abas.detalhes"), getDetalhesPanel());
			// The chain tab is built eagerly along with the others, so validating every
			// certificate in the chain happens while the panel is being opened.
			jTabbedPane.addTab(strings.get("gerenciarcertificado.abas.caminho"), getCaminhoCertiPanel());
		}
		return jTabbedPane;
	}

	/**
	 * Cria o Panel "Geral", chama o layout
	 * @return geralPanel
	 */
	private JPanel getGeralPanel() {
		if (geralPanel == null) {
			geralPanel = new JPanel();
			// Each tab wraps its content in a CardLayout with a single card, used only to get a
			// 20-pixel margin on every side.
			geralPanel.setLayout(new CardLayout(20, 20));
			geralPanel.add(new GeralCertificado(certificado), "geral");
		}
		return geralPanel;
	}

	/**
	 * Painel e layout da segunda Tab, que possui os detalhes do certificado
	 * @return detalhesPanel
	 */
	private JPanel getDetalhesPanel() {
		if (detalhesPanel == null) {
			detalhesPanel = new JPanel();
			detalhesPanel.setLayout(new CardLayout(20, 20));
			detalhesPanel.add(new DetalhesCertificados(certificado), "detalhes");
		}
		return detalhesPanel;
	}

	/**
	 * Painel da terceira Tab, com a cadeia do certificado
	 * @return caminhoCertiPanel
	 */
	private JPanel getCaminhoCertiPanel() {
		if (caminhoCertiPanel == null) {
			caminhoCertiPanel = new JPanel();
			caminhoCertiPanel.setLayout(new CardLayout(20, 20));
			caminhoCertiPanel.add(new CadeiaCertificado(certificado), "cadeia");
		}
		return caminhoCertiPanel;
	}

	/**
	 * Painel inferior com o botão OK
	 * @return botoesPanel
	 */
	private JPanel getBotoesPanel() {
		if (botoesPanel == null) {
			botoesPanel = new JPanel();
			botoesPanel.add(getOkButton(), null);
			botoesPanel.setBackground(Color.WHITE);
		}
		return botoesPanel;
	}

	/**
	 * Botão que fecha a janela
	 * @return okButton
	 */
	private JButton getOkButton() {
		if (okButton == null) {
			okButton = new JButton();
			okButton.setText(strings.get("gerenciarcertificado.label.botao.ok"));
			okButton.setPreferredSize(new Dimension(70, 20));
			okButton.addActionListener(new ActionListener() {

				public void actionPerformed(final ActionEvent e) {
					// The window is disposed, and this lets abrir return if the popup is modal.
					final Dialog dialog = (Dialog)getRootPane().getParent();
					dialog.dispose();
				}
			});
		}
		return okButton;
	}

	/**
	 * Mostra o certificado na tela.
	 *
	 */
	public static void abrir(final Window root, final Certificado certificado) {
		abrir(root, certificado, false);
	}

	/**
	 * Mostra o certificado na tela.
	 *
	 */
	public static void abrir(final Window root, final Certificado certificado, final boolean relativa) {
		final JPanel panel = new CertificadoPanel(certificado);
		Popup popup = null;
		final int width = 413;
		final int height = 480;
		// The owner is tried first as a Dialog and then as a Frame; any other Window type makes
		// the second cast throw.
		try {
			popup = new Popup((Dialog) root, panel, width, height);
		} catch (ClassCastException e) {
			popup = new Popup((Frame) root, panel, width, height);
		}
		// The offset is from the owner's top-left corner, so a relative popup opens 10 pixels
		// right of and 10 pixels below its owner.
		if (relativa) {
			popup.setLocation(root.getX() + 10, root.getY() + 10);
		}
		popup.setTitle(strings.get("gerenciarcertificado.detalhar.titulo"));
		popup.setVisible(true);
	}

}

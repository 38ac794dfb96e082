/*
 * Builds the settings screen: loads the saved Configuracoes once through ConfiguracoesAcao, hands
 * each section to its own editor panel, and shows those editors as six tabs above an OK/Cancel
 * bar. Each editor sits in a padded CardLayout holder that also carries a ValidadorListener built
 * for that editor. OK runs every editor's validar in turn and closes the hosting dialog only if
 * all pass. It then builds a fresh Configuracoes from the editors' current values and saves it
 * through AssinadorFachada.
 */
package br.gov.branora.assinador.visao.paineis.manterconfiguracoes;

import br.gov.branora.assinador.controle.ConfiguracoesAcao;
import br.gov.branora.assinador.modelo.AssinadorFachada;
import br.gov.branora.assinador.modelo.negocio.configuracoes.Configuracoes;
import br.gov.branora.assinador.visao.paineis.comum.Popup;
import br.gov.branora.assinador.visao.paineis.manterconfiguracoes.listener.ValidadorListener;
import br.gov.branora.assinador.visao.util.PropriedadesUtil;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class ConfiguracaoPanel extends JPanel {

	private static PropriedadesUtil strings = PropriedadesUtil.getStringsLocais();

	private JTabbedPane jTabbedPane = null;

	private JPanel geralPanel = null;

	private JPanel assinaturaPanel = null;

	private JPanel logPanel = null;

	private JPanel lcrPanel = null;

	private JPanel proxyPanel = null;

	private JPanel carimboTempoPanel = null;

	private JPanel botoesPanel = null;

	private JButton okButton = null;

	private JButton cancelarButton = null;

	private ConfiguracoesAcao controle = new ConfiguracoesAcao();
	
	/**
	 * Field initializers run in declaration order before the constructor body, so controle is
	 * already set when getConfiguracoes is called here, and the loaded sections are ready for
	 * inicializarConfiguracoes.
	 */
	private Configuracoes configuracoesArquivo = controle.getConfiguracoes();

	private ConfiguracaoProxyPanel configProxyPanel;
	
	private ConfiguracaoLogPanel configLogPanel;
	
	private ConfiguracaoAssinaturaPanel configAssinaturaPanel;
	
	private ConfiguracaoGeralPanel configGeralPanel;
	
	private ConfiguracaoCarimboTempoPanel configCarimboTempoPanel;
	
	private ConfiguracaoLCRPanel configLCRPanel;

	public ConfiguracaoPanel() {
		super();
		// Must run before inicializar: the tab holder getters add the editor fields, which stay
		// null until this method creates them.
		inicializarConfiguracoes();
		inicializar();
	}
	
	private void inicializarConfiguracoes() {
		// Each editor receives only its own section of the loaded settings and takes its starting
		// values from it; OK later reads values back from the editors, not from
		// configuracoesArquivo.
		this.configProxyPanel = new ConfiguracaoProxyPanel(configuracoesArquivo.getProxy());
		this.configLCRPanel = new ConfiguracaoLCRPanel(configuracoesArquivo.getLcr());
		this.configLogPanel = new ConfiguracaoLogPanel(configuracoesArquivo.getLog());
		this.configAssinaturaPanel = new ConfiguracaoAssinaturaPanel(configuracoesArquivo.getAssinatura());
		this.configGeralPanel = new ConfiguracaoGeralPanel(configuracoesArquivo.getGeral());
		this.configCarimboTempoPanel = new ConfiguracaoCarimboTempoPanel(configuracoesArquivo.getCarimboTempo());
	}
	
	private void inicializar() {
		setLayout(new BorderLayout());
		add(getJTabbedPane(), BorderLayout.CENTER);
		add(getBotoesPanel(), java.awt.BorderLayout.SOUTH);
		setBackground(Color.WHITE);
	}

	/**
	 * This method initializes jTabbedPane
	 * 
	 * @return javax.swing.JTabbedPane
	 */
	private JTabbedPane getJTabbedPane() {
		// Built once and cached; the tab order here (general, signature, time stamp, log, LCR,
		// proxy) is what the user sees, and it differs from the order in which validarTodosCampos
		// checks the editors.
		if (jTabbedPane == null) {
			jTabbedPane = new JTabbedPane();
			jTabbedPane.addTab(strings.get("manterconfiguracoes.abas.geral"), getGeralPanel());
			jTabbedPane.addTab(strings.get("manterconfiguracoes.abas.assinatura"), getAssinaturaPanel());
			jTabbedPane.addTab(strings.get("manterconfiguracoes.abas.carimbo.tempo"), getCarimboTempoPanel());
			jTabbedPane.addTab(strings.get("manterconfiguracoes.abas.log"), getLogPanel());
			jTabbedPane.addTab(strings.get("manterconfiguracoes.abas.lcr"), getLcrPanel());
			jTabbedPane.addTab(strings.get("manterconfiguracoes.abas.proxy"), getProxyPanel());
		}
		return jTabbedPane;
	}

	private JPanel getGeralPanel() {
		if (geralPanel == null) {
			geralPanel = new JPanel();
			// The holder has a single card, so CardLayout simply shows the editor with 10-pixel
			// gaps on each side; the card name would matter only to CardLayout.show.
			geralPanel.setLayout(new CardLayout(10, 10));
			geralPanel.add(configGeralPanel, strings.get("manterconfiguracoes.abas.painel.geral"));
			// Registered as a component listener on the holder, not on the editor, and constructed
			// with the editor it acts on.
			geralPanel.addComponentListener(new ValidadorListener(configGeralPanel));
		}
		return geralPanel;
	}

	private JPanel getAssinaturaPanel() {
		if (assinaturaPanel == null) {
			assinaturaPanel = new JPanel();
			assinaturaPanel.setLayout(new CardLayout(10, 10));
			assinaturaPanel.add(configAssinaturaPanel, strings.get("manterconfiguracoes.abas.painel.assinatura"));
			assinaturaPanel.addComponentListener(new ValidadorListener(configAssinaturaPanel));
		}
		return assinaturaPanel;
	}

	private JPanel getLogPanel() {
		if (logPanel == null) {
			logPanel = new JPanel();
			logPanel.setLayout(new CardLayout(10, 10));
			logPanel.add(configLogPanel, strings.get("manterconfiguracoes.abas.painel.log"));
			logPanel.addComponentListener(new ValidadorListener(configLogPanel));
		}
		return logPanel;
	}

	private JPanel getLcrPanel() {
		if (lcrPanel == null) {
			lcrPanel = new JPanel();
			lcrPanel.setLayout(new CardLayout(10, 10));
			lcrPanel.add(configLCRPanel, strings.get("manterconfiguracoes.abas.painel.lcr"));
			lcrPanel.addComponentListener(new ValidadorListener(configLCRPanel));
		}
		return lcrPanel;
	}

	private JPanel getProxyPanel() {
		if (proxyPanel == null) {
			proxyPanel = new JPanel();
			proxyPanel.setLayout(new CardLayout(10, 10));
			proxyPanel.add(configProxyPanel, strings.get("manterconfiguracoes.abas.painel.proxy"));
			proxyPanel.addComponentListener(new ValidadorListener(configProxyPanel));
		}
		return proxyPanel;
	}

	private JPanel getCarimboTempoPanel() {
		if (carimboTempoPanel == null) {
			carimboTempoPanel = new JPanel();
			carimboTempoPanel.setLayout(new CardLayout(10, 10));
			carimboTempoPanel.add(configCarimboTempoPanel, strings.get("manterconfiguracoes.abas.carimbo.tempo"));
			carimboTempoPanel.addComponentListener(new ValidadorListener(configCarimboTempoPanel));
		}
		return carimboTempoPanel;
	}

	private JPanel getBotoesPanel() {
		if (botoesPanel == null) {
			botoesPanel = new JPanel();
			botoesPanel.add(getOkButton(), null);
			botoesPanel.add(getCancelarButton(), null);
			botoesPanel.setBackground(Color.WHITE);
		}
		return botoesPanel;
	}

	private JButton getOkButton() {
		if (okButton == null) {
			okButton = new JButton();
			okButton.setText(strings.get("manterconfiguracoes.botao.ok"));
			okButton.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					// Stops at the first editor that fails, and the dialog stays open so the user
					// can correct the value.
					if (!validarTodosCampos()) {
						return;
					}
					// Requires the root pane's parent to be a Dialog; any other container makes
					// this cast throw ClassCastException.
					Dialog dialog = (Dialog) getRootPane().getParent();
					// The dialog is hidden before saving, so an exception thrown while saving
					// surfaces after the dialog has already closed.
					dialog.setVisible(false);
					// A new object is assembled from what each editor currently shows;
					// configuracoesArquivo is not updated by this.
					Configuracoes configuracoes = new Configuracoes(configAssinaturaPanel.getConfiguracaoAssinatura(), 
							configCarimboTempoPanel.getConfiguracaoCarimboTempo(), configLCRPanel.getConfiguracaoLcr(), 
							configLogPanel.getConfiguracaoLog(), configGeralPanel.getConfiguracaoGeral(), configProxyPanel.getConfiguracaoProxy());
					AssinadorFachada.getInstancia().salvarConfiguracoes(configuracoes);
				}
			});
		}
		return okButton;
	}

	private JButton getCancelarButton() {
		if (cancelarButton == null) {
			cancelarButton = new JButton();
			cancelarButton.setText(strings.get("manterconfiguracoes.botao.cancelar"));
			cancelarButton.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					// Cancel only hides the dialog; nothing is saved, so the stored settings stay
					// as they were.
					Dialog dialog = (Dialog) getRootPane().getParent();
					dialog.setVisible(false);
				}
			});
		}
		return cancelarButton;
	}

	private boolean validarTodosCampos() {
		// && stops at the first editor whose validar returns false, so later editors are not
		// checked and only the first problem is reported; the order is signature, time stamp, LCR,
		// log, general, proxy.
		if (configAssinaturaPanel.validar() && configCarimboTempoPanel.validar() && configLCRPanel.validar()
				&& configLogPanel.validar() && configGeralPanel.validar() && configProxyPanel.validar()) {
			return true;
		}

		return false;

	}
	
	/*
	 * Exibe em uma janela Popup a Tela de configuracoes do sistema.
	 */
	public static void abrir(Window root) {
		// A new panel is built on each call, so the settings are read again through
		// ConfiguracoesAcao every time the dialog opens.
		JPanel painel = new ConfiguracaoPanel();
		Popup popup = null;
		// Fixed popup size in pixels: 400 wide by 320 high.
		int width = 400;
		int height = 320;
		// Popup has separate Dialog and Frame constructors. A Window that is not a Dialog makes
		// the first cast throw and falls through to the Frame one. A Window that is neither throws
		// from the second cast, and that exception is not caught.
		try {
			popup = new Popup((Dialog) root, painel, width, height);
		} catch (ClassCastException e) {
			popup = new Popup((Frame) root, painel, width, height);
		}
		popup.setTitle(strings.get("montartelainicial.popup.titulo.configuracoes"));
        popup.setVisible(true);
	}

}

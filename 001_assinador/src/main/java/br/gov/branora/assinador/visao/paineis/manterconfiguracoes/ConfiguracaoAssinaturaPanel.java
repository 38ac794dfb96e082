/*
 * Builds the signature settings panel: a group of packaging-type radio buttons, and a section
 * asking whether to store signatures in a default folder, with a read-only path field and a choose
 * button wired to EscolhaDiretorioListener. Each widget is created by its getter on the first call
 * and seeded from the ConfiguracaoAssinatura given to the constructor. Later calls return the same
 * instance. getConfiguracaoAssinatura reads the widgets back into a new ConfiguracaoAssinatura,
 * and validar rejects the yes option when no path is set.
 */
package br.gov.branora.assinador.visao.paineis.manterconfiguracoes;

import br.gov.branora.assinador.modelo.dominio.DominioTipoEmpacotamento;
import br.gov.branora.assinador.modelo.negocio.configuracoes.ConfiguracaoAssinatura;
import br.gov.branora.assinador.modelo.util.StringUtils;
import br.gov.branora.assinador.visao.paineis.manterconfiguracoes.listener.EscolhaDiretorioListener;
import br.gov.branora.assinador.visao.paineis.manterconfiguracoes.listener.RadiosListener;
import br.gov.branora.assinador.visao.util.PropriedadesUtil;
import br.gov.branora.assinador.visao.util.QuebraLinha;
import br.gov.branora.assinador.visao.util.SwingUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class ConfiguracaoAssinaturaPanel extends JPanel implements ValidadorTela {

	private static final String MSG_ERRO = "manterconfiguracoes.campo.obrigatorio";
	/**
	 * Localized text lookup shared by all instances; every label, border title and error message
	 * in this panel comes from its keys.
	 */
	private static PropriedadesUtil strings = PropriedadesUtil
			.getStringsLocais();
	private JPanel tipoPanel;
	private JRadioButton tipoAnexadaRadioButton;
	private JRadioButton tipoSeparadaRadioButton;
	private JRadioButton tipoXmlRadioButton;
	private JPanel armazenamentoPanel;
	private JComponent perguntaArmazenamentoLabel;
	private JRadioButton radioNaoAss;
	private JRadioButton radioSimAss;
	private JTextField pathAssTextField;
	private JButton escolherAssButton;
	/**
	 * Source of the initial widget state, read only inside each getter's creation branch, so later
	 * changes to this object do not reach the screen.
	 */
	private ConfiguracaoAssinatura assinatura;

	public ConfiguracaoAssinaturaPanel(ConfiguracaoAssinatura config) {
		this.assinatura = config;
		inicializar();
	}

	/**
	 * Both sections fill the width. The storage section gets weighty 1, so any extra height goes
	 * to its row, and anchor NORTH keeps both sections at the top instead of centering them.
	 */
	private void inicializar() {
		setLayout(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.weightx = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.anchor = GridBagConstraints.NORTH;
		add(getTipoPanel(), constraints);
		constraints.gridy = 1;
		constraints.weighty = 1;
		add(getArmazenamentoPanel(), constraints);
	}

	/**
	 * Lays out a three-column grid. The question on row 0 and the no option on row 1 span all
	 * three columns. Row 2 holds the yes option, the horizontally stretching path field and the
	 * choose button.
	 */
	private JPanel getArmazenamentoPanel() {
		if (this.armazenamentoPanel == null) {
			this.armazenamentoPanel = new JPanel(new GridBagLayout());
			GridBagConstraints constraints = new GridBagConstraints();
			constraints.gridwidth = 3;
			constraints.anchor = GridBagConstraints.WEST;
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.insets = new Insets(0, 6, 6, 6);
			this.armazenamentoPanel.add(getPerguntaArmazenamentoLabel(), constraints);
			constraints = new GridBagConstraints();
			constraints.gridy = 1;
			constraints.weightx = 1;
			constraints.gridwidth = 3;
			constraints.anchor = GridBagConstraints.WEST;
			constraints.insets = new Insets(0, 6, 6, 6);
			this.armazenamentoPanel.add(getAssNaoRadioButton(), constraints);
			ButtonGroup group = new ButtonGroup();
			group.add(getAssNaoRadioButton());
			group.add(getAssSimRadioButton());
			constraints = new GridBagConstraints();
			constraints.gridy = 2;
			constraints.anchor = GridBagConstraints.WEST;
			constraints.insets = new Insets(0, 6, 6, 6);
			this.armazenamentoPanel.add(getAssSimRadioButton(), constraints);
			constraints = new GridBagConstraints();
			constraints.gridx = 1;
			constraints.gridy = 2;
			constraints.weightx = 1;
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.insets = new Insets(0, 0, 6, 6);
			this.armazenamentoPanel.add(getPathAssTextField(), constraints);
			constraints = new GridBagConstraints();
			constraints.gridx = 2;
			constraints.gridy = 2;
			constraints.anchor = GridBagConstraints.WEST;
			constraints.insets = new Insets(0, 0, 6, 6);
			this.armazenamentoPanel.add(getEscolherAssButton(), constraints);
			this.armazenamentoPanel.setBorder(SwingUtils
					.criarBordaComTitulo(strings
							.get("manterconfiguracoes.geral.assinatura.borda")));
		}
		return this.armazenamentoPanel;
	}

	/**
	 * One left-aligned column that reuses the same constraints and changes only gridy. All three
	 * type buttons share a ButtonGroup, so selecting any one clears the others.
	 */
	private JPanel getTipoPanel() {
		if (this.tipoPanel == null) {
			this.tipoPanel = new JPanel(new GridBagLayout());
			ButtonGroup group = new ButtonGroup();
			group.add(getTipoAnexadaRadioButton());
			group.add(getTipoSeparadaRadioButton());
			group.add(getTipoXmlRadioButton());
			GridBagConstraints constraints = new GridBagConstraints();
			constraints.weightx = 1;
			constraints.anchor = GridBagConstraints.WEST;
			constraints.insets = new Insets(0, 6, 6, 0);
			tipoPanel.add(getTipoAnexadaRadioButton(), constraints);
			constraints.gridy = 1;
			tipoPanel.add(getTipoSeparadaRadioButton(), constraints);
			this.tipoPanel.setBorder(SwingUtils
					.criarBordaComTitulo(strings
							.get("manterconfiguracoes.assinatura.borda.tipo.assinatura")));
		}
		return this.tipoPanel;
	}

	private JRadioButton getTipoAnexadaRadioButton() {
		if (this.tipoAnexadaRadioButton == null) {
			this.tipoAnexadaRadioButton = new JRadioButton(strings
					.get("manterconfiguracoes.assinatura.tipo.assinatura.anexada"));
			// The constant is the receiver of equals, so a null stored type leaves this option
			// unselected instead of throwing. When the type is fixed globally, the option is shown
			// but disabled.
			tipoAnexadaRadioButton.setSelected(DominioTipoEmpacotamento.ANEXADA.getTipo().equals(this.assinatura.getTipoEmpacotamento()));
			tipoAnexadaRadioButton.setEnabled(!this.assinatura.isGlobalTipoEmpacotamento());
		}
		return this.tipoAnexadaRadioButton;
	}

	private JRadioButton getTipoSeparadaRadioButton() {
		if (this.tipoSeparadaRadioButton == null) {
			this.tipoSeparadaRadioButton = new JRadioButton(strings
					.get("manterconfiguracoes.assinatura.tipo.assinatura.separada"));
			String tipo = this.assinatura.getTipoEmpacotamento();
			// Separate packaging is the fallback: it is selected when the stored type is null,
			// empty or SEPARADA. isVaziaOuNula is tested first, so tipo.equals is never reached
			// with a null tipo.
			tipoSeparadaRadioButton.setSelected(StringUtils.isVaziaOuNula(tipo) || tipo.equals(DominioTipoEmpacotamento.SEPARADA.getTipo()));
			tipoSeparadaRadioButton.setEnabled(!this.assinatura.isGlobalTipoEmpacotamento());
		}
		return this.tipoSeparadaRadioButton;
	}
	
	private JRadioButton getTipoXmlRadioButton() {
		if (this.tipoXmlRadioButton == null) {
			this.tipoXmlRadioButton = new JRadioButton(strings
					.get("manterconfiguracoes.assinatura.tipo.assinatura.xml"));
			tipoXmlRadioButton.setSelected(DominioTipoEmpacotamento.XML.getTipo().equals(this.assinatura.getTipoEmpacotamento()));
			tipoXmlRadioButton.setEnabled(!this.assinatura.isGlobalTipoEmpacotamento());
		}
		return this.tipoXmlRadioButton;
	}

	private JComponent getPerguntaArmazenamentoLabel() {
		if (this.perguntaArmazenamentoLabel == null) {
			int alinhamento = GridBagConstraints.WEST;
			this.perguntaArmazenamentoLabel = new QuebraLinha(strings
					.get("manterconfiguracoes.geral.assinatura.pergunta"), 70,
					alinhamento);
		}
		return this.perguntaArmazenamentoLabel;
	}

	private JRadioButton getAssNaoRadioButton() {
		if (this.radioNaoAss == null) {
			this.radioNaoAss = new JRadioButton(
					strings.get("manterconfiguracoes.geral.assinatura.pergunta.nao"));
			// The opposite of the yes button's selection, so exactly one of the pair starts
			// selected. Both are disabled when this choice is fixed globally.
			radioNaoAss.setSelected(!this.assinatura.isUsarLocalPadrao());
			radioNaoAss.setEnabled(!this.assinatura.isGlobalUsarLocalPadrao());
			// Building the listener calls the choose button and path field getters, so this also
			// creates them. The no option passes false and the yes option passes true for the same
			// two components.
			radioNaoAss.addActionListener(criarListenerAss(false));
		}
		return this.radioNaoAss;
	}

	private JRadioButton getAssSimRadioButton() {
		if (this.radioSimAss == null) {
			this.radioSimAss = new JRadioButton(
					strings.get("manterconfiguracoes.geral.assinatura.pergunta.sim"));
			radioSimAss.setSelected(this.assinatura.isUsarLocalPadrao());
			radioSimAss.addActionListener(criarListenerAss(true));
			radioSimAss.setEnabled(!this.assinatura.isGlobalUsarLocalPadrao());
		}
		// Runs on every call, not only the first. The path field and choose button are created
		// disabled, so this block is what turns them on when yes starts selected and enabled. If
		// the choice is fixed globally, yes is disabled and the pair stay off.
		if(this.radioSimAss.isEnabled() && this.radioSimAss.isSelected()) {
			getPathAssTextField().setEnabled(true);
			getPathAssTextField().setBackground(Color.WHITE);
			getEscolherAssButton().setEnabled(true);
		}
		return this.radioSimAss;
	}

	private JTextField getPathAssTextField() {
		if (this.pathAssTextField == null) {
			this.pathAssTextField = new JTextField();
			// The field is never made editable in this class. The choose button's
			// EscolhaDiretorioListener receives this field along with the panel.
			pathAssTextField.setEditable(false);
			pathAssTextField.setEnabled(false);
			pathAssTextField.setText(this.assinatura.getLocal());
		}
		return this.pathAssTextField;
	}

	private JButton getEscolherAssButton() {
		if (this.escolherAssButton == null) {
			this.escolherAssButton = new JButton(strings
					.get("manterconfiguracoes.geral.assinatura.escolher"));
			escolherAssButton
					.addActionListener(new EscolhaDiretorioListener(
							getPathAssTextField(), this));
			// Starts disabled. Within this class, only getAssSimRadioButton enables it, and only
			// when yes is both selected and enabled.
			escolherAssButton.setEnabled(false);
		}
		return this.escolherAssButton;
	}

	/**
	 * Creates a new listener on each call. The path field appears in both arrays, next to the
	 * shared choose button.
	 */
	private RadiosListener criarListenerAss(boolean habilitar) {
		return new RadiosListener(new Component[] { getEscolherAssButton(),
				getPathAssTextField() }, habilitar,
				new JTextField[] { getPathAssTextField() });
	}
	
	/**
	 * Checks anexada, then XML. Any other state, including no selection, yields the SEPARADA code.
	 */
	private String getTipoEmpacotamento() {
		if(getTipoAnexadaRadioButton().isSelected()) {
			return DominioTipoEmpacotamento.ANEXADA.getTipo();
		} else if (getTipoXmlRadioButton().isSelected()) {
			return DominioTipoEmpacotamento.XML.getTipo();
		} else {
			return DominioTipoEmpacotamento.SEPARADA.getTipo();
		}
	}

	/**
	 * Fills a new object rather than updating the one passed in. The yes selection is stored as
	 * the text "true" or "false", and the path text is copied even when no is selected.
	 */
	public ConfiguracaoAssinatura getConfiguracaoAssinatura() {
		ConfiguracaoAssinatura configuracaoAssinatura = new ConfiguracaoAssinatura();
		configuracaoAssinatura.setLocal(getPathAssTextField().getText());
		configuracaoAssinatura.setTipoEmpacotamento(getTipoEmpacotamento());
		configuracaoAssinatura.setUsarLocalPadrao(String.valueOf(getAssSimRadioButton().isSelected()));
		return configuracaoAssinatura;
	}

	@Override
	public boolean validar() {
		// A path is required only when yes is selected, and the text is compared with "" without
		// trimming. On failure, the required-field message gets the localized field name as its
		// parameter and is shown against the parent container.
		if (getAssSimRadioButton().isSelected()
				&& getPathAssTextField().getText().equals("")) {
			String parametro = strings.get("manterconfiguracoes.campos.assinatura.local");
			String msg = strings.get(MSG_ERRO, new String[] { parametro });
			SwingUtils.showErro(getParent(), msg);
			return false;
		}
		return true;
	}
}

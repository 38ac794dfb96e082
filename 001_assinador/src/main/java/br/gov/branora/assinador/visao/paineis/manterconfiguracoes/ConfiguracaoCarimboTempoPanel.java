/*
 * Builds the timestamp settings panel: a checkbox that turns timestamping on, above a bordered
 * grid of a primary and a secondary server address, each with its port. All four text fields are
 * created disabled and read-only. Whenever the checkbox is enabled, getCarimboCheckBox makes them
 * match its state, and its ChecksListener receives the same four fields. Widgets are created
 * lazily and seeded once from the ConfiguracaoCarimboTempo given to the constructor.
 * getConfiguracaoCarimboTempo reads them back into a new object, and validar checks the required
 * fields only while timestamping is on.
 */
package br.gov.branora.assinador.visao.paineis.manterconfiguracoes;

import br.gov.branora.assinador.modelo.negocio.configuracoes.ConfiguracaoCarimboTempo;
import br.gov.branora.assinador.visao.paineis.manterconfiguracoes.listener.CampoPortaListener;
import br.gov.branora.assinador.visao.paineis.manterconfiguracoes.listener.ChecksListener;
import br.gov.branora.assinador.visao.util.PropriedadesUtil;
import br.gov.branora.assinador.visao.util.SwingUtils;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ConfiguracaoCarimboTempoPanel extends JPanel implements
		ValidadorTela {

	private static final String MSG_ERRO = "manterconfiguracoes.campo.obrigatorio";
	/**
	 * Localized text lookup shared by all instances, used for labels, the border title and error
	 * messages.
	 */
	private static PropriedadesUtil strings = PropriedadesUtil.getStringsLocais();
	private JPanel carimboPanel;
	private JCheckBox carimboCheckBox;
	private JLabel primarioLabel;
	private JTextField primarioTextField;
	private JLabel portaPrimarioLabel;
	private JTextField portaPrimarioTextField;
	private JLabel secundarioLabel;
	private JTextField secundarioTextField;
	private JLabel portaSecundarioLabel;
	private JTextField portaSecundarioTextField;
	/**
	 * Source of the initial values, read only when each widget is first created.
	 */
	private ConfiguracaoCarimboTempo carimboTempo;

	public ConfiguracaoCarimboTempoPanel(ConfiguracaoCarimboTempo config) {
		this.carimboTempo = config;
		inicializar();
	}

	/**
	 * The checkbox is added first, and its getter also creates the four text fields, which
	 * getCarimboPanel then finds already built. The grid's row gets weighty 1 with anchor NORTH,
	 * so extra height stays below it.
	 */
	private void inicializar() {
		setLayout(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.weightx = 1;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.insets = new Insets(0, 0, 6, 0);
		add(getCarimboCheckBox(), constraints);
		constraints = new GridBagConstraints();
		constraints.gridy = 1;
		constraints.weighty = 1;
		constraints.anchor = GridBagConstraints.NORTH;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		add(getCarimboPanel(), constraints);
	}

	/**
	 * Each row has four columns: label, address, port label and port. Labels have weight 0, the
	 * address 1 and the port 0.4, so extra width splits 1:0.4. For example, with 140 extra pixels
	 * the address gains 100 and the port 40.
	 */
	private JPanel getCarimboPanel() {
		if (this.carimboPanel == null) {
			this.carimboPanel = new JPanel(new GridBagLayout());
			GridBagConstraints constraints = new GridBagConstraints();
			constraints.gridx = 0;
			constraints.anchor = GridBagConstraints.WEST;
			constraints.insets = new Insets(0, 6, 6, 0);
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.gridy = 0;
			constraints.gridwidth = 1;
			constraints.weightx = 0;
			this.carimboPanel.add(getPrimarioLabel(), constraints);
			constraints.gridx = 1;
			constraints.weightx = 1;
			this.carimboPanel.add(getPrimarioTextField(), constraints);
			constraints.gridx = 2;
			constraints.weightx = 0;
			this.carimboPanel.add(getPortaPrimarioLabel(), constraints);
			constraints.gridx = 3;
			constraints.weightx = 0.4;
			// One GridBagConstraints and its Insets are reused for every add, and each add stores
			// its own copy. So this right margin of 6 reaches only the port column, and it must be
			// reset to 0 before the next row's label.
			constraints.insets.right = 6;
			this.carimboPanel.add(getPortaPrimarioTextField(), constraints);
			constraints.gridy = 1;
			constraints.gridx = 0;
			constraints.weightx = 0;
			constraints.insets.right = 0;
			this.carimboPanel.add(getSecundarioLabel(), constraints);
			constraints.gridx = 1;
			constraints.weightx = 1;
			this.carimboPanel.add(getSecundarioTextField(), constraints);
			constraints.gridx = 2;
			constraints.weightx = 0;
			this.carimboPanel.add(getPortaSecundarioLabel(), constraints);
			constraints.gridx = 3;
			constraints.weightx = 0.4;
			constraints.insets.right = 6;
			this.carimboPanel.add(getPortaSecundarioTextField(), constraints);
			this.carimboPanel.setBorder(SwingUtils
					.criarBordaComTitulo(strings
							.get("manterconfiguracoes.carimbo.tempo.borda")));
		}
		return this.carimboPanel;
	}

	private JCheckBox getCarimboCheckBox() {
		if (this.carimboCheckBox == null) {
			this.carimboCheckBox = new JCheckBox(
					strings.get("manterconfiguracoes.carimbo.tempo.habilitar"));
			// When enabling is fixed globally, the checkbox is disabled but still shows the stored
			// value.
			carimboCheckBox.setEnabled(!this.carimboTempo.isGlobalHabilitar());
			carimboCheckBox.setSelected(this.carimboTempo.isHabilitarCarimbo());
			Component[] components = { getPrimarioTextField(),
					getPortaPrimarioTextField(), getSecundarioTextField(),
					getPortaSecundarioTextField() };
			carimboCheckBox.addActionListener(new ChecksListener(components));
		}
		// Runs on every call and sets both editable and enabled on the four fields from the
		// checkbox. When the checkbox is disabled, this block is skipped, and the fields keep
		// their created state, disabled and read-only, whatever the checkbox shows.
		if (carimboCheckBox.isEnabled()) {
			getPrimarioTextField().setEditable(carimboCheckBox.isSelected());
			getPortaPrimarioTextField()
					.setEditable(carimboCheckBox.isSelected());
			getSecundarioTextField().setEditable(carimboCheckBox.isSelected());
			getPortaSecundarioTextField().setEditable(
					carimboCheckBox.isSelected());
			getPrimarioTextField().setEnabled(carimboCheckBox.isSelected());
			getPortaPrimarioTextField().setEnabled(carimboCheckBox.isSelected());
			getSecundarioTextField().setEnabled(carimboCheckBox.isSelected());
			getPortaSecundarioTextField().setEnabled(
					carimboCheckBox.isSelected());
		}
		return this.carimboCheckBox;
	}

	private JLabel getPrimarioLabel() {
		if (this.primarioLabel == null) {
			this.primarioLabel = new JLabel(
					strings.get("manterconfiguracoes.carimbo.tempo.endereco.primario"));
		}
		return this.primarioLabel;
	}

	private JTextField getPrimarioTextField() {
		if (this.primarioTextField == null) {
			this.primarioTextField = new JTextField();
			primarioTextField.setEditable(false);
			primarioTextField.setEnabled(false);
			primarioTextField.setText(this.carimboTempo.getEnderecoPrimario());
		}
		return this.primarioTextField;
	}

	private JLabel getPortaPrimarioLabel() {
		if (this.portaPrimarioLabel == null) {
			this.portaPrimarioLabel = new JLabel(
					strings.get("manterconfiguracoes.carimbo.tempo.porta.primaria"));
		}
		return this.portaPrimarioLabel;
	}

	private JTextField getPortaPrimarioTextField() {
		if (this.portaPrimarioTextField == null) {
			this.portaPrimarioTextField = new JTextField();
			portaPrimarioTextField.setEditable(false);
			portaPrimarioTextField.setEnabled(false);
			portaPrimarioTextField.setText(this.carimboTempo.getPortaPrimaria());
			// Each port field gets its own CampoPortaListener instance. Its text starts as the
			// stored port string.
			portaPrimarioTextField.addKeyListener(new CampoPortaListener());
		}
		return portaPrimarioTextField;
	}

	private JLabel getSecundarioLabel() {
		if (this.secundarioLabel == null) {
			this.secundarioLabel = new JLabel(
					strings.get("manterconfiguracoes.carimbo.tempo.endereco.secundario"));
		}
		return this.secundarioLabel;
	}

	private JTextField getSecundarioTextField() {
		if (this.secundarioTextField == null) {
			this.secundarioTextField = new JTextField();
			secundarioTextField.setEditable(false);
			secundarioTextField.setEnabled(false);
			secundarioTextField.setText(this.carimboTempo.getEnderecoSecundario());
		}
		return this.secundarioTextField;
	}

	private JLabel getPortaSecundarioLabel() {
		if (this.portaSecundarioLabel == null) {
			this.portaSecundarioLabel = new JLabel(
					strings.get("manterconfiguracoes.carimbo.tempo.porta.secundaria"));
		}
		return this.portaSecundarioLabel;
	}

	private JTextField getPortaSecundarioTextField() {
		if (this.portaSecundarioTextField == null) {
			this.portaSecundarioTextField = new JTextField();
			portaSecundarioTextField.setEditable(false);
			portaSecundarioTextField.setEnabled(false);
			portaSecundarioTextField.setText(this.carimboTempo.getPortaSecundaria());
			portaSecundarioTextField.addKeyListener(new CampoPortaListener());
		}
		return portaSecundarioTextField;
	}

	/**
	 * Returns a new object with every value as a string, so habilitar becomes "true" or "false".
	 * Addresses and ports are copied untrimmed, even when timestamping is off. Calling
	 * getCarimboCheckBox here also reapplies the fields' enabled state.
	 */
	public ConfiguracaoCarimboTempo getConfiguracaoCarimboTempo() {
		ConfiguracaoCarimboTempo config = new ConfiguracaoCarimboTempo();
		config.setEnderecoPrimario(getPrimarioTextField().getText());
		config.setEnderecoSecundario(getSecundarioTextField().getText());
		config.setHabilitar(String.valueOf(getCarimboCheckBox().isSelected()));
		config.setPortaPrimaria(getPortaPrimarioTextField().getText());
		config.setPortaSecundaria(getPortaSecundarioTextField().getText());
		return config;
	}

	@Override
	public boolean validar() {
		// With timestamping off, nothing is required and any field contents pass.
		if (!getCarimboCheckBox().isSelected()) {
			return true;
		}
		// The checks stop at the first failure, so each call shows at most one error dialog. The
		// primary address and its port are both required and are tested after trimming.
		if (getPrimarioTextField().getText().trim().equals("")) {
			String parametro = strings.get("manterconfiguracoes.campos.carimbo.tempo.primario");
			String msg = strings.get(MSG_ERRO, new String[] { parametro });
			SwingUtils.showErro(getParent(), msg);
			return false;
		}
		if (getPortaPrimarioTextField().getText().trim().equals("")) {
			String parametro = strings.get("manterconfiguracoes.campos.carimbo.tempo.primario.porta");
			String msg = strings.get(MSG_ERRO, new String[] { parametro });
			SwingUtils.showErro(getParent(), msg);
			return false;
		}
		// The secondary server is optional, but its address and port go together: both blank
		// passes, and one filled with the other empty fails. For example, address "host" with port
		// "" fails here, while port "80" with address "" fails in the next check.
		if (!getSecundarioTextField().getText().trim().equals("")
			&& getPortaSecundarioTextField().getText().equals("")) {
			String parametro = strings.get("manterconfiguracoes.campos.carimbo.tempo.secundario.porta");
			String msg = strings.get(MSG_ERRO, new String[] { parametro });
			SwingUtils.showErro(getParent(), msg);
			return false;
		}
		if (!getPortaSecundarioTextField().getText().trim().equals("")
		&& getSecundarioTextField().getText().equals("")) {
			String parametro = strings.get("manterconfiguracoes.campos.carimbo.tempo.secundario");
			String msg = strings.get(MSG_ERRO, new String[] { parametro });
			SwingUtils.showErro(getParent(), msg);
			return false;
		}
		return true;
	}
}

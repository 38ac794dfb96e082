/*
 * Edits the proxy section of the settings: a checkbox turns the proxy on or off, and a titled
 * group below it holds the address, port and bypass-list fields, all filled from the
 * ConfiguracaoProxy passed to the constructor. Widgets are created lazily by their getters. The
 * checkbox getter also re-syncs the three fields' enabled and editable state with the checkbox
 * every time it is called. getConfiguracaoProxy reads the widgets back into a new
 * ConfiguracaoProxy, and validar requires address and port only while the proxy is checked.
 */
package br.gov.branora.assinador.visao.paineis.manterconfiguracoes;

import br.gov.branora.assinador.modelo.negocio.configuracoes.ConfiguracaoProxy;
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

public class ConfiguracaoProxyPanel extends JPanel implements ValidadorTela {

    /**
     * Message key for a required-field error; the field's display name is passed as its single
     * parameter.
     */
    private static final String MSG_ERRO = "manterconfiguracoes.campo.obrigatorio";

    private static PropriedadesUtil strings = PropriedadesUtil.getStringsLocais();

    private JCheckBox habilitarCheckBox;

    private JPanel configuracaoPanel;

    private JLabel proxyLabel;

    private JTextField proxyTextField;

    private JLabel portaProxyLabel;

    private JTextField portaProxyTextField;

    private JLabel semProxyLabel;

    private JTextField semProxy;

    /**
     * Supplies only the initial widget values; edits are never written back into this object.
     */
    private ConfiguracaoProxy configuracoes;

    public ConfiguracaoProxyPanel(ConfiguracaoProxy config) {
        this.configuracoes = config;
        inicializar();
    }

    private void inicializar() {

        this.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1.0;
        c.insets = new Insets(0, 0, 6, 0);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.NORTH;
        // Row 0 holds the checkbox, stretched horizontally, with 6 pixels of space below it.
        this.add(getHabilitarCheckBox(), c);

        c.gridy = 1;
        // weighty 1 gives the second row all spare height; with anchor NORTH still set, the group
        // stays at the top instead of being centred.
        c.weighty = 1.0;
        this.add(getConfiguracaoPanel(), c);

    }
        
    private JCheckBox getHabilitarCheckBox() {
        if (habilitarCheckBox == null) {
            // Calling the field getters here creates the fields first, disabled and read-only, and
            // hands them to ChecksListener for the checkbox's action events.
            Component[] components = {getProxyTextField(), getPortaProxyTextField(), getSemProxy()};
            habilitarCheckBox = new JCheckBox(strings.get("manterconfiguracoes.proxy.habilitar"));
            // The user can toggle the proxy only when the global flag is off; with the flag on,
            // the box is disabled and shows isHabilitarProxy as a fixed value.
            habilitarCheckBox.setEnabled(!configuracoes.isGlobalHabilitar());
            habilitarCheckBox.setSelected(configuracoes.isHabilitarProxy());
            habilitarCheckBox.addActionListener(new ChecksListener(components));
        }
        // Runs on every call, not only the first, and re-applies the checkbox state to the fields.
        // When the box is disabled this step is skipped, so the fields keep their initial
        // disabled, read-only state whatever the box shows.
        if (habilitarCheckBox.isEnabled()) {
            getProxyTextField().setEditable(habilitarCheckBox.isSelected());
            getPortaProxyTextField().setEditable(habilitarCheckBox.isSelected());
            getProxyTextField().setEnabled(habilitarCheckBox.isSelected());
            getPortaProxyTextField().setEnabled(habilitarCheckBox.isSelected());
            getSemProxy().setEnabled(habilitarCheckBox.isSelected());
            getSemProxy().setEditable(habilitarCheckBox.isSelected());
        }
        return habilitarCheckBox;
    }

    private JPanel getConfiguracaoPanel() {
        if (configuracaoPanel == null) {
            configuracaoPanel = new JPanel(new GridBagLayout());
            GridBagConstraints c = new GridBagConstraints();
            c.insets = new Insets(6, 6, 6, 6);
            c.fill = GridBagConstraints.HORIZONTAL;

            configuracaoPanel.add(getProxyLabel(), c);

            c.gridx = 1;
            c.weightx = 1.0;
            // Changes the shared Insets object, so every cell added after this one, including the
            // bypass label in column 0, has no left padding; cells already added keep 6 because
            // GridBagLayout copies the constraints when a component is added.
            c.insets.left = 0;
            configuracaoPanel.add(getProxyTextField(), c);

            c.gridx = 2;
            c.weightx = 0.0;
            configuracaoPanel.add(getPortaProxyLabel(), c);

            c.gridx = 3;
            // With the address at weight 1.0 and the port at 0.3, extra row width is split in that
            // ratio; for example, 130 spare pixels give about 100 to the address and 30 to the
            // port.
            c.weightx = 0.3;
            configuracaoPanel.add(getPortaProxyTextField(), c);

            c.gridx = 0;
            c.weightx = 0.0;
            configuracaoPanel.add(getSemProxyLabel(), c);
            c.gridx = 1;
            // The bypass field spans columns 1 to 3, under both the address and the port.
            c.gridwidth = 3;
            c.weightx = 1.0;
            configuracaoPanel.add(getSemProxy(), c);

            configuracaoPanel
                    .setBorder(SwingUtils.criarBordaComTitulo(strings
                            .get("manterconfiguracoes.proxy.borda")));
        }
        return configuracaoPanel;
    }

    private JLabel getProxyLabel() {
        if (proxyLabel == null) {
            proxyLabel = new JLabel(strings
                    .get("manterconfiguracoes.proxy.endereco"));

        }
        return proxyLabel;
    }

    private JTextField getProxyTextField() {
        if (proxyTextField == null) {
            proxyTextField = new JTextField();
            proxyTextField.setEditable(false);
            proxyTextField.setEnabled(false);
            proxyTextField.setText(configuracoes.getEndereco());
        }
        return proxyTextField;
    }

    private JLabel getSemProxyLabel() {
        if (semProxyLabel == null) {
            semProxyLabel = new JLabel(strings
                    .get("manterconfiguracoes.proxy.semproxy"));

        }
        return semProxyLabel;
    }

    private JTextField getSemProxy() {
        if (semProxy == null) {
            semProxy = new JTextField();
            semProxy.setEditable(false);
            semProxy.setEnabled(false);
            semProxy.setText(configuracoes.getSemProxy());
        }
        return semProxy;
    }

    private JLabel getPortaProxyLabel() {
        if (portaProxyLabel == null) {
            portaProxyLabel = new JLabel(strings
                    .get("manterconfiguracoes.proxy.porta"));

        }
        return portaProxyLabel;
    }

    private JTextField getPortaProxyTextField() {
        if (portaProxyTextField == null) {
            portaProxyTextField = new JTextField();
            portaProxyTextField.setEditable(false);
            portaProxyTextField.setEnabled(false);
            portaProxyTextField.setText(configuracoes.getPorta());
            // Key events on the port field go to CampoPortaListener; validar itself only checks
            // that the port is not blank.
            portaProxyTextField.addKeyListener(new CampoPortaListener());
        }
        return portaProxyTextField;
    }
    
    public ConfiguracaoProxy getConfiguracaoProxy() {
        // Builds a new object on every call from the widgets; text is read even from disabled
        // fields, so values entered before unchecking are kept.
        ConfiguracaoProxy configuracaoProxy = new ConfiguracaoProxy();

        configuracaoProxy.setEndereco(getProxyTextField().getText());
        // Stored as the text "true" or "false" produced by String.valueOf.
        configuracaoProxy.setHabilitar(String.valueOf(getHabilitarCheckBox().isSelected()));
        configuracaoProxy.setPorta(getPortaProxyTextField().getText());
        configuracaoProxy.setSemProxy(getSemProxy().getText());
        
        return configuracaoProxy;
    }    

	@Override
	public boolean validar() {
		// An unchecked proxy needs no address or port, so validation passes whatever the fields
		// contain.
		if (!getHabilitarCheckBox().isSelected()) {
        	return true;
        }
		
        // trim makes a value of only spaces count as empty. The address is tested first, so if
        // both are blank only the address error appears; for example, address "  " with an empty
        // port gives one dialog naming the address field.
        if (getProxyTextField().getText().trim().equals("")) {
        	String parametro = strings.get("manterconfiguracoes.campos.proxy.ip");
        	String msg = strings.get(MSG_ERRO, new String[] {parametro});
            // The error is shown relative to the parent component, and false is returned so that
            // ConfiguracaoPanel keeps its dialog open.
            SwingUtils.showErro(getParent(), msg);
            return false;
        } else if (getPortaProxyTextField().getText().trim().equals("")) {
        	String parametro = strings.get("manterconfiguracoes.campos.proxy.porta");
        	String msg = strings.get(MSG_ERRO, new String[] {parametro});
            SwingUtils.showErro(getParent(), msg);
            return false;
        }
		return true;
	}
}

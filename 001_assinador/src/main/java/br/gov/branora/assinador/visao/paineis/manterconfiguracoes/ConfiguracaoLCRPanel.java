package br.gov.branora.assinador.visao.paineis.manterconfiguracoes;

import br.gov.branora.assinador.modelo.negocio.configuracoes.ConfiguracaoLcr;
import br.gov.branora.assinador.visao.util.PropriedadesUtil;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * Painel utilizado na tela de configuração do assinador para definição dos valores referente ao habilitar ou não LCR.
 * 
 */
public class ConfiguracaoLCRPanel extends JPanel implements ValidadorTela {

	private static PropriedadesUtil strings = PropriedadesUtil.getStringsLocais();

	private JCheckBox habilitarCheckBox;
	private ConfiguracaoLcr lcr;

	/**
	 * Cria um painel com o objeto ConfiguracaoLcr já definido com as configurações do usuário.
	 * 
	 * @param config
	 *            um ConfiguracaoLcr representando as configurações do usuário na aplicação
	 * @see ConfiguracaoLcr
	 */
	public ConfiguracaoLCRPanel(ConfiguracaoLcr config) {
		this.lcr = config;
		// The checkbox is created before inicializar because the constructor already needs it to
		// apply the global lock. The getter reads lcr, so the assignment above it has to come
		// first.
		getHabilitarCheckBox().setEnabled(!config.isGlobalHabilitarLcr());
		inicializar();
	}

	/**
	 * Inicializador da classe
	 */
	private void inicializar() {

		setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();

		c.weightx = 1;
		c.weighty = 1;
		c.insets = new Insets(0, 0, 6, 0);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.NORTH;
		add(getHabilitarCheckBox(), c);
	}

	/**
	 * Cria (ou recupera) uma caixa de seleção para definição de habilitação de uso da LCR.
	 * 
	 * @return um JCheckBox usado para definir a habilitação do uso da LCR.
	 */
	private JCheckBox getHabilitarCheckBox() {

		if (habilitarCheckBox == null)
		{
			habilitarCheckBox = new JCheckBox(strings.get("manterconfiguracoes.lcr.habilitar"));
			habilitarCheckBox.setSelected(lcr.isHabilitarLcr());
		}
		return (habilitarCheckBox);
	}

	/**
	 * Avalia se o usuário definiu ou não a habilitação do uso da LCR e gera um objeto ConfiguracaoLcr, que será
	 * utilizado para definir a configuração do assinador em uma próxima vez.
	 * 
	 * @return a ConfiguracaoLcr que indica se o usuário deseja ou não utilizar a LCR
	 */
	public ConfiguracaoLcr getConfiguracaoLcr() {

		// Unlike the general panel, this returns a new object, and only the enable flag is carried
		// into it.
		ConfiguracaoLcr config = new ConfiguracaoLcr();
		config.setHabilitarLcr(String.valueOf(getHabilitarCheckBox().isSelected()));

		return (config);
	}

	@Override
	public boolean validar() {
		// The single checkbox cannot be in an invalid state, so validation always passes.
		return true;
	}

}

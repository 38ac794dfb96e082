package br.gov.branora.assinador.visao.paineis.manterconfiguracoes;

import br.gov.branora.assinador.modelo.negocio.configuracoes.ConfiguracaoLog;
import br.gov.branora.assinador.visao.paineis.manterconfiguracoes.listener.ChecksListener;
import br.gov.branora.assinador.visao.paineis.manterconfiguracoes.listener.EscolhaDiretorioListener;
import br.gov.branora.assinador.visao.paineis.manterconfiguracoes.listener.RadiosListener;
import br.gov.branora.assinador.visao.util.PropriedadesUtil;
import br.gov.branora.assinador.visao.util.SwingUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Painel utilizado na tela de configuração do assinador para definição dos valores referente aos dados de configuração
 * dos logs
 * 
 */
public class ConfiguracaoLogPanel extends JPanel implements ValidadorTela
{

	private static final String MSG_ERRO = "manterconfiguracoes.campo.obrigatorio";
	private static PropriedadesUtil strings = PropriedadesUtil.getStringsLocais();
	private JCheckBox habilitarCheckBox;
	private JPanel armazenamentoPanel;
	private JLabel armazenamentoLabel;
	private JRadioButton radioNao;
	private JRadioButton radioSim;
	private JTextField armazenamentoTextField;
	private JButton armazenamentoButton;
	private JPanel informacaoPanel;
	private JCheckBox infSucessoCheckBox;
	private JCheckBox infFalhaCheckBox;
	private ConfiguracaoLog configuracoes;

	/**
	 * Cria o painel configurações de log, preenchendo os componentes com os valores atuais da aplicação.
	 * 
	 * @param config
	 *            um ConfiguracaoLog.
	 * @see ConfiguracaoLog
	 */
	public ConfiguracaoLogPanel(ConfiguracaoLog config) {
		this.configuracoes = config;
		inicializar();
	}

	/**
	 * Inicializador da classe
	 */
	private void inicializar() {

		setLayout(new GridBagLayout());

		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1;
		c.weighty = 0;
		c.insets = new Insets(0, 0, 6, 0);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.NORTH;

		add(getHabilitarCheckBox(), c);

		c.gridy = 1;
		// This changes the shared Insets object that was already handed to the first add.
		// GridBagLayout clones the constraints on add, so the checkbox keeps its bottom margin of
		// 6.
		c.insets.bottom = 0;
		add(getArmazenamentoPanel(), c);

		c.gridy = 2;
		// Only the last row takes the vertical weight, so the extra height collects below it and
		// the rows above stay at the top.
		c.weighty = 1;
		add(getInformacaoPanel(), c);
	}

	/**
	 * Cria (ou recupera) a caixa que indica se deve ser ou não feito o log do assinador. A caixa fica desabilitada
	 * quando a habilitação do log está definida globalmente.
	 * 
	 * @return um CheckBox indicando se "Sim" ou "Não" para definição do uso de log de informações
	 */
	private JCheckBox getHabilitarCheckBox() {

		if (habilitarCheckBox == null)
		{
			habilitarCheckBox = new JCheckBox(strings.get("manterconfiguracoes.log.habilitar"));
			habilitarCheckBox.setEnabled(!configuracoes.isGlobalHabilitar());
			habilitarCheckBox.setSelected(configuracoes.isHabilitarLog());
			// reconfigura o local de armazenamento sempre que o campo
			// habilitar for alterado
			habilitarCheckBox.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {

					// Registered before ChecksListener, so it runs with the radios' enabled state
					// from before the toggle. Listener order matters here.
					configurarLocalPadrao();
				}
			});
			// Building this array calls the getters and creates those components as a side effect.
			// getArmazenamentoSimRadio may enable the field and the button at this point.
			Component[] components = { getArmazenamentoNaoRadio(),
					getArmazenamentoSimRadio(), getArmazenamentoTextField(),
					getArmazenamentoButton(), getInfSucessoCheckBox(),
					getInfFalhaCheckBox(), };
			habilitarCheckBox.addActionListener(new ChecksListener(
				components));
		}
		// Se o check esta habilitado e desmarcado, desativar radios e
		// reconfigurar o local de armazenamento
		if (habilitarCheckBox.isEnabled() && !habilitarCheckBox.isSelected())
		{
			getArmazenamentoNaoRadio().setEnabled(false);
			getArmazenamentoSimRadio().setEnabled(false);
			configurarLocalPadrao();

			getInfSucessoCheckBox().setEnabled(false);
			getInfFalhaCheckBox().setEnabled(false);
		}
		return (habilitarCheckBox);
	}

	/**
	 * Cria (ou recupera) o painel usado para perguntar ao usuário sobre definição de caminho alternativo para geração
	 * do arquivo de log
	 * 
	 * @return um painel para a pergunta sobre caminho alternativo
	 */
	private JPanel getArmazenamentoPanel() {

		if (armazenamentoPanel == null)
		{
			armazenamentoPanel = new JPanel(new GridBagLayout());

			ButtonGroup grupo = new ButtonGroup();

			grupo.add(getArmazenamentoNaoRadio());
			grupo.add(getArmazenamentoSimRadio());

			GridBagConstraints c = new GridBagConstraints();
			c.weightx = 1;
			c.insets = new Insets(0, 6, 6, 6);
			c.fill = GridBagConstraints.HORIZONTAL;
			c.gridwidth = 3;
			armazenamentoPanel.add(getArmazenamentoLabel(), c);

			c.gridy = 1;
			armazenamentoPanel.add(getArmazenamentoNaoRadio(), c);

			c.gridy = 2;
			c.weightx = 0;
			c.gridwidth = 1;
			armazenamentoPanel.add(getArmazenamentoSimRadio(), c);

			c.gridx = 1;
			c.weightx = 1;
			// Removes the left margin so the text field and the button sit right next to the "Sim"
			// radio. These changes carry over to later cells, because the same constraints object
			// is reused.
			c.insets.left = 0;
			armazenamentoPanel.add(getArmazenamentoTextField(), c);

			c.gridx = 2;
			c.weightx = 0;
			armazenamentoPanel.add(getArmazenamentoButton(), c);

			armazenamentoPanel.setBorder(SwingUtils.criarBordaComTitulo(strings.get("manterconfiguracoes.log.local.armazenamento")));
		}
		return (armazenamentoPanel);
	}

	/**
	 * Cria (ou recupera) o label contendo a pergunta ao usuário sobre definição de endereço de log.
	 * 
	 * @return um label perguntando sobre o endereço de log
	 */
	private JLabel getArmazenamentoLabel() {

		if (armazenamentoLabel == null)
		{
			armazenamentoLabel = new JLabel(strings.get("manterconfiguracoes.log.pergunta"));
		}
		return (armazenamentoLabel);
	}

	/**
	 * Cria (ou recupera) o botão radio selecionando "Não", para que o assinador não use um local alternativo de
	 * armazenamento do log. O botão fica desabilitado quando o uso de endereço está definido globalmente.
	 * 
	 * @return um JRadioButton definido como "Não"
	 */
	private JRadioButton getArmazenamentoNaoRadio() {

		if (radioNao == null)
		{
			radioNao = new JRadioButton(strings.get("manterconfiguracoes.log.pergunta.nao"));
			radioNao.setEnabled(!configuracoes.isGlobalUsarEndereco());
			radioNao.setSelected(!configuracoes.isUsarEndereco());

			radioNao.addActionListener(criarListener(false));
		}
		return (radioNao);
	}

	/**
	 * Cria (ou recupera) o botão radio selecionado "Sim", para que o usuário defina um local alternativo de
	 * armazenamento do log.
	 * 
	 * @return um JRadioButton definido como "Sim"
	 */
	private JRadioButton getArmazenamentoSimRadio() {

		if (radioSim == null)
		{
			radioSim = new JRadioButton(strings.get("manterconfiguracoes.log.pergunta.sim"));
			radioSim.setEnabled(!configuracoes.isGlobalUsarEndereco());
			radioSim.setSelected(configuracoes.isUsarEndereco());

			radioSim.addActionListener(criarListener(true));
		}
		// Enabling only happens if the radio itself is enabled. A global lock on the address keeps
		// the path controls disabled even when "Sim" is saved.
		if (radioSim.isEnabled() && radioSim.isSelected())
		{
			getArmazenamentoButton().setEnabled(true);
			getArmazenamentoTextField().setEnabled(true);
			getArmazenamentoTextField().setBackground(Color.WHITE);
		}
		return (radioSim);
	}

	/**
	 * Configura o caminho de log para que o usuário não possa digitar, para o campo de configuração de local de log. Os
	 * dados serão definidos via botão, contendo o caminho real onde os log's serão armazenados. Se o botão radio "Sim"
	 * estiver habilitado e selecionado, o botão para o usuário escolher o endereço e o campo de texto estarão
	 * habilitados, caso contrário desabilitá-los.
	 */
	private void configurarLocalPadrao() {

		// The path controls are active only when "Sim" is both enabled and selected. The
		// background is reset to null, meaning the look-and-feel default, whenever they are
		// inactive.
		boolean estado = getArmazenamentoSimRadio().isEnabled()
			&& getArmazenamentoSimRadio().isSelected();
		getArmazenamentoButton().setEnabled(estado);
		getArmazenamentoTextField().setEnabled(estado);
		getArmazenamentoTextField().setBackground(
			estado ? Color.WHITE : null);
		// Editability is forced off again because the path may only be set through the chooser
		// button.
		getArmazenamentoTextField().setEditable(false);
	}

	/**
	 * Cria (ou recupera) o campo, não editável, que exibe o local onde o arquivo de log será criado. O local é
	 * definido pelo botão de escolha de diretório.
	 * 
	 * @return um campo de texto para informar o local cuja o log será gerado
	 */
	private JTextField getArmazenamentoTextField() {

		if (armazenamentoTextField == null)
		{
			armazenamentoTextField = new JTextField();
			armazenamentoTextField.setEditable(false);
			armazenamentoTextField.setEnabled(false);
			armazenamentoTextField.setText(configuracoes.getEndereco());
		}
		return (armazenamentoTextField);
	}

	/**
	 * Cria (ou recupera) o botão para que o usuário possa informar o local onde será armazenado o log.
	 * 
	 * @return o botão que abre a tela para escolha do caminho onde o log será armazenado
	 */
	private JButton getArmazenamentoButton() {

		if (armazenamentoButton == null)
		{
			armazenamentoButton = new JButton(strings.get("manterconfiguracoes.log.escolher"));
			armazenamentoButton.setEnabled(false);
			// The listener writes the chosen directory into the text field and receives this
			// panel, presumably as the dialog parent.
			armazenamentoButton.addActionListener(new EscolhaDiretorioListener(
				getArmazenamentoTextField(), this));
		}
		return (armazenamentoButton);
	}

	/**
	 * Cria (ou recupera) um painel para a interação do usuário, indicando quais aspectos ele deseja que tenha histórico
	 * do assinador. Atualmente, serão possíveis as escolhas das indicações de sucesso e falha nas assinaturas.
	 * 
	 * @return um painel contendo as indicações do que o usuário deseja que o log do assinador tenha histórico
	 */
	private JPanel getInformacaoPanel() {

		if (informacaoPanel == null)
		{
			informacaoPanel = new JPanel(new GridBagLayout());
			GridBagConstraints c = new GridBagConstraints();

			c.weightx = 1;
			c.insets = new Insets(0, 6, 6, 6);
			c.fill = GridBagConstraints.HORIZONTAL;
			informacaoPanel.add(getInfSucessoCheckBox(), c);

			c.gridy = 1;
			informacaoPanel.add(getInfFalhaCheckBox(), c);

			informacaoPanel.setBorder(SwingUtils.criarBordaComTitulo(strings.get("manterconfiguracoes.log.tipo.log")));
		}
		return (informacaoPanel);
	}

	/**
	 * Cria o listener para o registro do caminho alternativo do arquivo log.
	 * 
	 * @param habilitar
	 *            indica se os componentes devem ser habilitados ou não.
	 */
	private RadiosListener criarListener(boolean habilitar) {

		return (new RadiosListener(new Component[] {
				getArmazenamentoButton(), getArmazenamentoTextField() }, habilitar,
			new JTextField[] { getArmazenamentoTextField() }));
	}

	/**
	 * Cria (ou recupera) a caixa para indicar se o usuário deseja que o log armazene as informações referentes às
	 * assinaturas bem sucedidas. A caixa fica desabilitada quando essa opção está definida globalmente.
	 * 
	 * @return um CheckBox indicando se deve ou não ter histórico sobre assinaturas realizadas com sucesso
	 */
	private JCheckBox getInfSucessoCheckBox() {

		if (infSucessoCheckBox == null)
		{
			infSucessoCheckBox = new JCheckBox(strings.get("manterconfiguracoes.log.tipo.sucesso"));
			infSucessoCheckBox.setEnabled(!configuracoes.isGlobalSucesso());
			infSucessoCheckBox.setSelected(configuracoes.isSucesso());
		}
		return (infSucessoCheckBox);
	}

	/**
	 * Cria (ou recupera) a caixa para indicar se o usuário deseja que o log armazene as informações referentes às
	 * assinaturas que tiveram falha. A caixa fica desabilitada quando essa opção está definida globalmente.
	 * 
	 * @return um CheckBox indicando se deve ou não ter histórico sobre assinaturas que falharam
	 */
	private JCheckBox getInfFalhaCheckBox() {

		if (infFalhaCheckBox == null)
		{
			infFalhaCheckBox = new JCheckBox(strings.get("manterconfiguracoes.log.tipo.erro"));
			infFalhaCheckBox.setEnabled(!configuracoes.isGlobalErro());
			infFalhaCheckBox.setSelected(configuracoes.isErro());
		}

		return (infFalhaCheckBox);
	}

	/**
	 * Gera um objeto ConfiguracaoLog contendo todas as definições de configuração da aba log, a partir dos valores
	 * dos componentes do painel.
	 * 
	 * @return a ConfiguracaoLog com todos os itens referenciando os valores definidos pelo usuário
	 */
	public ConfiguracaoLog getConfiguracaoLog() {

		// A new object is built from the component state. The disabled controls are still read, so
		// their values are saved even when logging is off.
		ConfiguracaoLog configuracaoLog = new ConfiguracaoLog();
		configuracaoLog.setEndereco(getArmazenamentoTextField().getText());
		configuracaoLog.setErro(String.valueOf(getInfFalhaCheckBox().isSelected()));
		configuracaoLog.setHabilitar(String.valueOf(getHabilitarCheckBox().isSelected()));
		configuracaoLog.setSucesso(String.valueOf(getInfSucessoCheckBox().isSelected()));
		configuracaoLog.setUsarEndereco(String.valueOf(getArmazenamentoSimRadio().isSelected()));
		return (configuracaoLog);
	}

	@Override
	public boolean validar() {

		boolean valido = true;
		// With logging off, nothing else is checked, so an empty path or no selected message types
		// is accepted.
		if (!getHabilitarCheckBox().isSelected())
			return valido;
		// Only the first error found is reported. The path check wins over the requirement that at
		// least one of success or failure is checked.
		if (getArmazenamentoSimRadio().isSelected()
			&& getArmazenamentoTextField().getText().equals(""))
		{
			String parametro = strings.get("manterconfiguracoes.campos.log.local");
			String msg = strings.get(MSG_ERRO,
				parametro);
			SwingUtils.showErro(getParent(), msg);
			valido = false;
		}
		else if (!getInfFalhaCheckBox().isSelected()
			&& !getInfSucessoCheckBox().isSelected())
		{
			String parametro = strings.get("manterconfiguracoes.campos.log.informacoes");
			String msg = strings.get(MSG_ERRO,
				parametro);
			SwingUtils.showErro(getParent(), msg);
			valido = false;
		}
		return valido;
	}

}

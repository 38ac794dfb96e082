package br.gov.branora.assinador.visao.paineis.manterconfiguracoes;

import br.gov.branora.assinador.gerencia.negocio.Certificado;
import br.gov.branora.assinador.modelo.negocio.configuracoes.ConfiguracaoGeral;
import br.gov.branora.assinador.visao.paineis.comum.Popup;
import br.gov.branora.assinador.visao.paineis.manterconfiguracoes.listener.RadiosListener;
import br.gov.branora.assinador.visao.util.PropriedadesUtil;
import br.gov.branora.assinador.visao.util.SwingUtils;
import br.gov.branora.assinador.visao.vo.CertificadoChaveVo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Painel utilizado na tela de configuração do assinador para definição dos valores referente aos dados do
 * certificado não pessoal, de acesso
 * 
 */
public class ConfiguracaoGeralPanel extends JPanel implements ValidadorTela
{

	private static final String MSG_ERRO = "manterconfiguracoes.campo.obrigatorio";
	private static PropriedadesUtil strings = PropriedadesUtil.getStringsLocais();
	private JPanel certificadoPanel;
	private JLabel perguntaCertificadoLabel;
	private JRadioButton radioNao;
	private JRadioButton radioSim;
	private JTextField pathCertiTextField;
	private JButton escolherCertButton;
	private ConfiguracaoGeral geral;
	private CertificadoChaveVo certificadoVo;

	/**
	 * Cria um painel com o objeto ConfiguracaoGeral já definido com as configurações do usuário.
	 * 
	 * @param config
	 *            um ConfiguracaoGeral
	 * @see ConfiguracaoGeral
	 */
	public ConfiguracaoGeralPanel(ConfiguracaoGeral config) {
		this.geral = config;
		inicializar();
	}

	/**
	 * Inicializador da classe
	 */
	private void inicializar() {
		setLayout(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.weightx = 1;
		constraints.weighty = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.anchor = GridBagConstraints.NORTH;
		add(getCertificadoPanel(), constraints);
	}

	/**
	 * Cria e retorna um painel com a pergunta sobre certificado padrão, bem como as componentes para definição do
	 * certificado. No valor de pergunta padrão "Não", os demais componentes ficam desabilitados.
	 * 
	 * @return um painel para a pergunta sobre certificado padrão
	 */
	private JPanel getCertificadoPanel() {

		if (certificadoPanel == null)
		{
			certificadoPanel = new JPanel(new GridBagLayout());
			GridBagConstraints c = new GridBagConstraints();
			ButtonGroup grupo;

			// label: Pergunta-se ao usuário se utilizará um certificado
			// padrão.

			c.gridwidth = 3;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(0, 6, 6, 0);
			certificadoPanel.add(getPerguntaCertificadoLabel(), c);

			// O usuário não utilizará o certificado padrão, selecionando
			// o
			// botão "Não".
			c = new GridBagConstraints();
			c.gridy = 1;
			c.weightx = 1;
			c.gridwidth = 3;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(0, 6, 6, 6);
			certificadoPanel.add(getCertNaoRadioButton(), c);

			// Criamos os botões para a escolha do usuário
			grupo = new ButtonGroup();
			grupo.add(getCertNaoRadioButton());
			grupo.add(getCertSimRadioButton());

			// O usuário definirá o uso do certificado padrão, selecionando
			// o botão "Sim"
			c = new GridBagConstraints();
			c.gridy = 2;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(0, 6, 6, 6);
			certificadoPanel.add(getCertSimRadioButton(), c);

			// Nesta mesma linha, o usuário verá um campo com o nome do
			// certificado padrão e o botão para escolher o certificado.
			c = new GridBagConstraints();
			c.gridx = 1;
			c.gridy = 2;
			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.insets = new Insets(0, 0, 6, 6);
			certificadoPanel.add(getPathCertiTextField(), c);

			c = new GridBagConstraints();
			c.gridx = 2;
			c.gridy = 2;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(0, 0, 6, 6);
			certificadoPanel.add(getEscolherCertButton(), c);

			// Configura a borda
			certificadoPanel.setBorder(SwingUtils.criarBordaComTitulo(strings.get("manterconfiguracoes.geral.certificado.borda")));
		}
		return certificadoPanel;
	}

	/**
	 * Cria (ou recupera) o label com um pergunta para o usuário sobre o certificado de acesso.
	 * 
	 * @return um label com perguntando para ao usuário se deseja utilizar um certificado padrão na aplicação
	 */
	private JLabel getPerguntaCertificadoLabel() {

		if (perguntaCertificadoLabel == null)
		{
			perguntaCertificadoLabel = new JLabel(strings.get("manterconfiguracoes.geral.certificado.pergunta"));
		}
		return (perguntaCertificadoLabel);
	}

	/**
	 * Cria (ou recupera) o botão radio selecionando "Não", para não usar um certificado não pessoal como certificado
	 * padrão. O botão fica desabilitado quando o uso de certificado padrão está definido globalmente.
	 * 
	 * @return um JRadioButton definido como "Não"
	 */
	private JRadioButton getCertNaoRadioButton() {

		if (radioNao == null)
		{
			radioNao = new JRadioButton();
			radioNao.setText(strings.get("manterconfiguracoes.geral.certificado.pergunta.nao"));
			// A global setting locks both radios, so the user cannot change the per-user choice.
			radioNao.setEnabled(!geral.isGlobalUsarCertificadoPadrao());
			radioNao.setSelected(!geral.isUsarCertificadoPadrao());

			radioNao.addActionListener(criarListenerCert(false));
		}
		// This runs on every call, not only on creation. With "Não" selected, the path field and
		// the chooser button end up disabled no matter what state they had before.
		if (radioNao.isSelected())
		{
			getPathCertiTextField().setEnabled(!radioNao.isSelected());
			getEscolherCertButton().setEnabled(!radioNao.isSelected());
		}
		return (radioNao);
	}

	/**
	 * Cria (ou recupera) o botão radio selecionando "Sim", para usar um certificado não pessoal como certificado
	 * padrão.
	 * 
	 * @return um JRadioButton definido "Sim"
	 */
	private JRadioButton getCertSimRadioButton() {

		if (radioSim == null)
		{
			// Usuário usará o certificado padrão definido
			radioSim = new JRadioButton(strings.get("manterconfiguracoes.geral.certificado.pergunta.sim"));
			radioSim.setEnabled(!geral.isGlobalUsarCertificadoPadrao());
			radioSim.setSelected(geral.isUsarCertificadoPadrao());
			radioSim.addActionListener(criarListenerCert(true));
		}
		// "Sim" enables only the chooser button and gives the field a white background. The
		// field's own enabled state comes from the listener or the Swing default.
		if (radioSim.isSelected())
		{
			getEscolherCertButton().setEnabled(radioSim.isSelected());
			getPathCertiTextField().setBackground(Color.WHITE);
		}
		return radioSim;
	}

	/**
	 * Cria (ou recupera) o campo, não editável, que exibe o nome do certificado não pessoal.
	 * 
	 * @return um JTextField representando o nome do certificado não pessoal
	 */
	private JTextField getPathCertiTextField() {

		if (pathCertiTextField == null)
		{
			pathCertiTextField = new JTextField();
			pathCertiTextField.setEditable(false);
			pathCertiTextField.setText(geral.getNomeCertificado());
		}
		return pathCertiTextField;
	}

	/**
	 * Cria (ou recupera) o botão para escolher um certificado para o usuário.
	 * 
	 * @return o botão que abre a tela para escolha do certificado
	 */
	private JButton getEscolherCertButton() {

		if (escolherCertButton == null)
		{
			String s = strings.get("manterconfiguracoes.geral.certificado.escolher.certificado");
			escolherCertButton = new JButton(s);
			// The button starts disabled and is enabled only when "Sim" is selected, either
			// through getCertSimRadioButton or through the radio listener.
			escolherCertButton.setEnabled(false);
			escolherCertButton.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {

					// This cast assumes the panel sits inside a Dialog. Under any other top-level
					// parent it throws ClassCastException.
					Dialog dialog = (Dialog) getRootPane().getParent();
					Popup popup = ListaCertificadosChave.abrir(dialog);
					// Only a certificate that came back replaces the earlier choice, so cancelling
					// keeps both the choice and the name the text field shows.
					CertificadoChaveVo escolhido = (CertificadoChaveVo) popup.getResultado();
					if (escolhido != null && escolhido.getCertificado() != null)
					{
						certificadoVo = escolhido;
						getPathCertiTextField().setText(certificadoVo.getCertificado().getNome());
					}
				}
			});
		}
		return (escolherCertButton);
	}

	/**
	 * Cria o listener para o uso de certificado padrão ou não.
	 * 
	 * @param habilitar
	 *            indica se os componentes devem ser habilitados ou não.
	 */
	private RadiosListener criarListenerCert(boolean habilitar) {

		// Both radios share the same target components. The flag decides whether a click enables
		// them ("Sim") or disables them ("Não").
		return (new RadiosListener(new Component[] { getEscolherCertButton(),
				getPathCertiTextField() }, habilitar, new JTextField[] { getPathCertiTextField() }));
	}

	/**
	 * Atualiza o objeto ConfiguracaoGeral com os dados do certificado escolhido (se houver) e com a opção de uso do
	 * certificado padrão definida pelo usuário.
	 * 
	 * @return a ConfiguracaoGeral com todos os itens referenciando os valores definidos pelo usuário
	 */
	public ConfiguracaoGeral getConfiguracaoGeral() {

		// This mutates and returns the same instance given to the constructor, not a copy, so the
		// caller's object changes too.
		ConfiguracaoGeral config = geral;
		// The certificate fields are overwritten only when a certificate was chosen in this
		// session. Otherwise the values that were loaded stay in place.
		if (certificadoVo != null)
		{
			config.setNomeCertificado(certificadoVo.getCertificado().getNome());
			Certificado certificado = certificadoVo.getCertificado();
			// The issuer is stored in X.500 string form, as returned by X500Principal.getName().
			String emissor = certificado.getCertificado().getIssuerX500Principal().getName();
			config.setEmissorCertificado(emissor);
			config.setSerialCertificado(certificado.getNumeroSerie().toString());
			config.setCertificadoNomeArmazem(certificadoVo.getArmazemChaveInfo().getNome());
			config.setCertificadoProvedor(certificadoVo.getArmazemChaveInfo().getNomeProvedor());
			config.setCertificadoTipoKS(certificadoVo.getArmazemChaveInfo().getTipoKeyStore());
		}
		// The flag is stored as the text "true" or "false", not as a boolean.
		config.setUsarCertificadoPadrao(String.valueOf(getCertSimRadioButton().isSelected()));

		return (config);
	}

	@Override
	public boolean validar() {

		boolean valido = true;
		// Only an empty string fails here. A null text would throw, and text that is only spaces
		// passes.
		if (getCertSimRadioButton().isSelected() && getPathCertiTextField().getText().equals(""))
		{
			String parametro = strings.get("manterconfiguracoes.campos.geral.certificado");
			String msg = strings.get(MSG_ERRO, new String[] { parametro });
			SwingUtils.showErro(getParent(), msg);
			valido = false;
		}
		return valido;
	}

}

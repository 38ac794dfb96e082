package br.gov.branora.assinador.visao.util;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * Classe utilitária que agrupa todos os métodos comuns para componentes Swing.
 * 
 */
public final class SwingUtils {

	/**
	 * Construtor privado para evitar a instanciação dessa classe.
	 */
	private SwingUtils() {
		/* Deixar classe final e adicionar construtor privado */
	}

	/**
	 * Método utilitário que coloca o componente de tabela em um scroll com o header.
	 * 
	 * @param table
	 *            a instância do JTable.
	 * @return a instância do JScrollPane.
	 */
	public static JScrollPane addScroll(JTable table) {
		// The table sits inside a BorderLayout panel instead of being the viewport view, so
		// JScrollPane does not attach its header by itself. The header is set explicitly below.
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(table);
		JScrollPane scrollPane = new JScrollPane(panel);
		scrollPane.setColumnHeaderView(table.getTableHeader());
		return scrollPane;
	}
	
	/**
	 * Método utilitário que cria uma borda com título.
	 * 
	 * @param titulo o título da borda.
	 * @return a borda.
	 */
	public static Border criarBordaComTitulo(String titulo) {
		// The title color and font come from the look-and-feel label settings, so the title
		// matches ordinary labels. The border line itself is etched.
		TitledBorder border = new TitledBorder(titulo);
		// Configura as propriedades do título
		border.setTitleColor(UIManager.getColor("Label.foreground"));
		border.setTitleFont(UIManager.getFont("Label.font"));
		border.setBorder(BorderFactory.createEtchedBorder());
		return border;
	}

	/**
	 * Método utilitário que exibe uma janela de erro.
	 * 
	 * @param mensagem a mensagem de erro.
	 */
	public static void showErro(String mensagem) {
		showErro(obterFrameAtual(), mensagem);
	}

	/**
	 * Método utilitário que exibe uma janela de erro.
	 * 
	 * @param componente o componente associado.
	 * @param mensagem a mensagem de erro.
	 */
	public static void showErro(Component componente, String mensagem) {
		// The dialog title is read from the local strings under "util.titulo.erro".
		String titulo = PropriedadesUtil.getStringsLocais().get("util.titulo.erro");
		JOptionPane.showMessageDialog(componente, mensagem, titulo, JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Método utilitário que obtém o frame atual da aplicação.
	 * 
	 * @return o frame atual.
	 */
	public static Frame obterFrameAtual() {
		// Takes the last frame in the array from Frame.getFrames(). At least one frame must exist,
		// or the index is out of range.
		return Frame.getFrames()[Frame.getFrames().length - 1];
	}

	/**
	 * Método utilitário que exibe uma janela solicitando dados ao usuário.
	 * 
	 * @param mensagem a mensagem para formulário de entrada.
	 * @return a entrada do usuário ou null quando cancelado.
	 */
	public static String abrirEntradaDadosJanela(String mensagem) {
		return JOptionPane.showInputDialog(obterFrameAtual(), mensagem, null, JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Método utilitário que exibe uma janela para entrada de dados sensíveis.
	 * 
	 * @param mensagem a mensagem para formulário de entrada.
	 * @return a entrada do usuário ou null quando cancelado.
	 */
	public static String abrirJanelaSenha(String mensagem) {

		Component componente = obterFrameAtual();
		// With wantsInput set, the input value stays UNINITIALIZED_VALUE unless the user confirms.
		// The check after the dialog relies on this.
		JOptionPane pane = new JOptionPane(mensagem, JOptionPane.INFORMATION_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
		pane.setWantsInput(true);
		pane.setComponentOrientation(componente.getComponentOrientation());

		// Construção do painel com layout
		JPanel card = new JPanel(new CardLayout(10, 0));
		// CardLayout(10, 0) gives a 10-pixel horizontal gap, and GridLayout(2, 1) stacks the label
		// above the password field.
		JPanel passwordPanel = new JPanel(new GridLayout(2, 1));

		// Constrói o painel de senha
		passwordPanel.add(new JLabel(mensagem));
		JPasswordField passwordField = new JPasswordField();
		passwordPanel.add(passwordField);
		card.add(passwordPanel, "password");

		// Constrói a janela de diálogo
		((JPanel) pane.getComponent(0)).add(card);
		// createDialog returns a modal dialog, so setVisible below blocks until the user closes
		// it.
		JDialog dialog = pane.createDialog(componente, null);
		pane.selectInitialValue();
		passwordField.requestFocusInWindow();

		dialog.setVisible(true);
		// Releases the dialog's native resources once the user has answered.
		dialog.dispose();

		// Cancel or closing the window leaves the input value unset, so null is returned.
		// Otherwise the typed characters are returned as a String.
		if (pane.getInputValue() == JOptionPane.UNINITIALIZED_VALUE) {
			return null;
		}
		return new String(passwordField.getPassword());

	}

	/**
	 * Cria um JPanel com imagem de fundo no componente informado.
	 *
	 * @param componente o componente principal da janela.
	 * @param imagem a imagem de fundo do componente.
	 * @return o painel da janela.
	 */
	public static JPanel inserirBackground(JComponent componente, Icon imagem) {

		// The component must be non-opaque for the image behind it to show.
		componente.setOpaque(false);

		// Cria as constraints do componente principal e da imagem
		GridBagConstraints gbc = new GridBagConstraints();
		// Both children use this same cell (0,0) with full weight and fill, so they overlap. The
		// component added first is painted above the image.
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1.0D;
		gbc.weighty = 1.0D;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.NORTHWEST;

		// Cria o panel que irá conter tanto a imagem como o componente principal
		JPanel backgroundPanel = new JPanel(new GridBagLayout());
		// Insere o componente principal
		backgroundPanel.add(componente, gbc);

		// Cria a imagem
		JLabel backgroundImage = new JLabel(imagem);
		// A 1x1 preferred and minimum size keeps the image from dictating the panel size. Fill
		// BOTH still stretches the label to the whole cell, and the icon is drawn centered.
		backgroundImage.setPreferredSize(new Dimension(1, 1));
		backgroundImage.setMinimumSize(new Dimension(1, 1));
		backgroundImage.setVerticalAlignment(SwingConstants.CENTER);
		backgroundImage.setHorizontalAlignment(SwingConstants.CENTER);
		// Insere a imagem do fundo no mesmo local do componente principal
		backgroundPanel.add(backgroundImage, gbc);

		return backgroundPanel;

	}

}

package br.gov.branora.assinador.visao.paineis.gerenciarcertificado;

import br.gov.branora.assinador.controle.GerenciaAcao;
import br.gov.branora.assinador.controle.LogAcao;
import br.gov.branora.assinador.controle.VerificacaoAcao;
import br.gov.branora.assinador.gerencia.negocio.Certificado;
import br.gov.branora.assinador.modelo.excecao.CertificadoException;
import br.gov.branora.assinador.modelo.vo.MensagemVo;
import br.gov.branora.assinador.visao.util.PropriedadesUtil;
import br.gov.branora.assinador.visao.util.SwingUtils;
import br.gov.branora.assinador.visao.util.arvore.MensagemTreeNode;
import br.gov.branora.assinador.visao.util.arvore.renderer.VerificadorCertificadoRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.security.cert.CertStoreException;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeSelectionModel;

/**
 * Painel que mostra a cadeia do certificado e o status de cada elemento.
 */
public class CadeiaCertificado extends JPanel {

	/** Strings locais do arquivo de propriedades. */
	private static PropriedadesUtil strings = PropriedadesUtil.getStringsLocais();
	
	private LogAcao log = new LogAcao();
	
	private GerenciaAcao gerenciaAcao;
	
	private VerificacaoAcao verificacaoAcao;

	private JPanel cadeiaPanel;

	private JLabel statusLabel;

	private JEditorPane statusEditorPane;

	private JPanel exibirButtonPanel;

	private JButton exibirButton;

	private JScrollPane cadeiaScrollPane;

	private Certificado certificado;
	
	private Certificado[] cadeia;
	
	private MensagemVo[] status;
	
	private Certificado selecionado;

	/**
	 * Construtor padrão - instancia a classe
	 */
	public CadeiaCertificado(final Certificado _certificado) {
		super();
		
		this.gerenciaAcao = new GerenciaAcao();
		this.verificacaoAcao = new VerificacaoAcao();
		
		this.certificado = _certificado;
		montarCadeia();
		inicializar();
	}

	/**
	 * Inicializa o layout através das configurações de posicionamento.
	 * Posiciona o painel da cadeia e o status.
	 */
	private void inicializar() {
		this.setLayout(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.BOTH;
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.weightx = 1;
		constraints.weighty = 0.62;
		this.add(getCadeiaPanel(), constraints);
		
		constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = 1;
		constraints.weightx = 1;
		constraints.weighty = 0.08;
		constraints.anchor = GridBagConstraints.SOUTHWEST;
		this.add(getStatusLabel(), constraints);
		
		constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.BOTH;
		constraints.gridx = 0;
		constraints.gridy = 2;
		constraints.weightx = 1;
		constraints.weighty = 0.3;
		this.add(getStatusEditorPane(), constraints);
	}

	/**
	 * Retorna o painel principal da cadeia, que contém a árvore de
	 * certificados e o painel dos botões.
	 *
	 * @return cadeiaPanel
	 */
	private JPanel getCadeiaPanel() {
		if (cadeiaPanel == null) {
			cadeiaPanel = new JPanel();
			cadeiaPanel.setLayout(new BorderLayout());
			cadeiaPanel.add(getCadeiaScrollPane(), BorderLayout.CENTER);
			cadeiaPanel.add(getExibirButtonPanel(), BorderLayout.SOUTH);
			final TitledBorder border = new TitledBorder(
					BorderFactory.createEtchedBorder());
			border.setTitle(strings
					.get("gerenciarcertificado.cadeia.certificado.titulo"));
			border.setTitleColor(Color.BLACK);
			border.setTitleFont(new Font("Tahoma", Font.PLAIN, 11));
			cadeiaPanel.setBorder(border);
		}
		return cadeiaPanel;
	}

	/**
	 * Gera uma barra de rolagem com a árvore dos certificados.
	 *
	 * @return cadeiaScrollPane
	 */
	private JScrollPane getCadeiaScrollPane() {
		if (cadeiaScrollPane == null) {
			// The expand and collapse icons are set globally through UIManager, so this affects
			// every JTree created afterwards in the application, not only this one.
			UIManager.put("Tree.expandedIcon", new ImageIcon(""));
			UIManager.put("Tree.collapsedIcon", new ImageIcon(""));
			final JTree tree = new JTree(configurarArvore());
			tree.setCellRenderer(new VerificadorCertificadoRenderer());
			tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

			tree.addTreeSelectionListener(new TreeSelectionListener() {
				public void valueChanged(final TreeSelectionEvent e) {
					final JTree objeto = (JTree) e.getSource();
					// Because the tree is one linear path and every row is expanded, the row
					// number equals the index into cadeia and status; collapsing a node would
					// break this match.
					final int indice = objeto.getRowForPath(e.getPath());
					selecionado = cadeia[indice];
					// Identity comparison: only the certificate this panel was opened for leaves
					// the button disabled, since it is already being shown.
					getExibirButton().setEnabled(certificado != selecionado);
					getStatusEditorPane().setText(status[indice].getObjeto().toString());
				}
			});

			// getRowCount grows as rows are expanded, so the loop reaches every level of the
			// chain.
			for (int i = 0; i < tree.getRowCount(); i++) {
				tree.expandRow(i);
			}

			cadeiaScrollPane = new JScrollPane(tree);
			cadeiaScrollPane.setBorder(BorderFactory.createLoweredBevelBorder()); 
		}
		return cadeiaScrollPane;
	}

	/**
	 * Retorna o painel que conterá o botão exibir para mostrar o
	 * certificado selecionado.
	 *
	 * @return exibirButtonPanel
	 */
	private JPanel getExibirButtonPanel() {
		if (exibirButtonPanel == null) {
			exibirButtonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			exibirButtonPanel.add(getExibirButton());
		}
		return exibirButtonPanel;
	}

	/**
	 * Botão exibir, para abrir o certificado selecionado.
	 *
	 * @return exibirButton
	 */
	private JButton getExibirButton() {
		if (exibirButton == null) {
			exibirButton = new JButton(
					strings.get("gerenciarcertificado.cadeia.certificado.botao.exibir"));
			exibirButton.setEnabled(false);
			exibirButton.addActionListener(new ActionListener() {
				public void actionPerformed(final ActionEvent e) {
					if (selecionado != null) {
						// Assumes the root pane's parent is a Dialog, which is true when this
						// panel sits inside a Popup opened from a Dialog.
						final Dialog dialog = (Dialog) getRootPane().getParent();
						// The flag true places the new popup 10 pixels below and to the right of
						// this dialog, so it does not completely cover it.
						CertificadoPanel.abrir(dialog, selecionado, true);
					}
				}
			});
		}
		return exibirButton;
	}

	/**
	 * Label status.
	 *
	 * @return statusLabel
	 */
	private JLabel getStatusLabel() {
		if (statusLabel == null) {
			statusLabel = new JLabel();
			statusLabel.setText(strings
					.get("gerenciarcertificado.cadeia.certificado.label.status"));
		}
		return statusLabel;
	}

	/**
	 * Painel de texto, não editável, com o status.
	 *
	 * @return statusEditorPane
	 */
	private JEditorPane getStatusEditorPane() {
		if (statusEditorPane == null) {
			statusEditorPane = new JEditorPane();
			statusEditorPane.setEditable(false);
			// The width of 1 lets the layout's fill set the real width, while 40 sets the
			// preferred height.
			statusEditorPane.setPreferredSize(new Dimension(1 , 40));
			statusEditorPane.setBorder(BorderFactory.createLoweredBevelBorder());
		}
		return statusEditorPane;
	}
	
	/**
	 * Configura a árvore dos nós de certificados.
	 *
	 * @return DefaultMutableTreeNode do nó principal (certificado).
	 */
	private DefaultMutableTreeNode configurarArvore() {

		// Index 0 becomes the tree root and each following entry hangs under the one before it,
		// giving a single linear path down to the certificate.
		final int raiz = 0;
		int tipo = this.status[raiz].getTipo();
		final MensagemTreeNode rootNode = new MensagemTreeNode(tipo, this.cadeia[raiz].getNome());
		MensagemTreeNode nodePai = rootNode;

		for (int i = 1; i < this.cadeia.length; i++) {
			tipo = this.status[i].getTipo();
			final MensagemTreeNode treeNode = new MensagemTreeNode(tipo, this.cadeia[i].getNome());
			nodePai.add(treeNode);
			nodePai = treeNode;
		}

		return rootNode;
	}

	/**
	 * Recupera a cadeia de certificados para montar a árvore
	 */
	private void montarCadeia() {
		try {
			final Collection colecao = this.gerenciaAcao.recuperarCadeia(this.certificado);
			// One slot more than the fetched chain, for the certificate itself, which goes last so
			// that index 0 holds the root once the chain is filled backwards. For example, with a
			// collection of two issuers, the array has length 3, the certificate sits at index 2,
			// and the issuers go to 1 and then 0.
			this.cadeia = new Certificado[colecao.size() + 1];
			this.status = new MensagemVo[cadeia.length];
			int ultimo = this.cadeia.length - 1;
			this.cadeia[ultimo] = this.certificado;
			this.status[ultimo] = recuperarStatus(this.certificado);
			final Iterator iterator = colecao.iterator();
			// Filling runs backwards, so the collection must list issuers from nearest to farthest
			// for index 0 to end up as the root.
			int i = ultimo - 1;
			
			while (iterator.hasNext()) {
				this.cadeia[i] = (Certificado) iterator.next();
				this.status[i] = recuperarStatus(this.cadeia[i]);
				i--;
			}
			
		} catch (CertStoreException e) {
			this.log.gerarLogManutencaoErro(e.getMessage(), e);
			SwingUtils.showErro(e.getMessage());
			// Without its chain the certificate is shown alone.
			this.cadeia = new Certificado[] {this.certificado};
			this.status = new MensagemVo[] {recuperarStatus(this.certificado)};
		}
	}

	/**
	 * Valida o certificado e retorna a mensagem de status correspondente.
	 *
	 * @param _certificado
	 * @return mensagem de certificado válido ou o erro da validação
	 */
	private MensagemVo recuperarStatus(final Certificado _certificado) {
		try {
			verificacaoAcao.validar(_certificado.getCertificado());
			final String msg = strings.get("gerenciarcertificado.cadeia.certificado.status.valido");
			// The renderer chooses its icon from the same type.
			return new MensagemVo(MensagemVo.SUCESSO, msg);
		} catch (CertificadoException e) {
			// A validation failure is not an error here; its message becomes the status shown for
			// that certificate.
			return e.getErro();
		}
	}

}

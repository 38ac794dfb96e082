/*
 * Shows the result of verifying a signed file in a read-only panel meant to sit inside a dialog.
 * The constructor runs the verification first and only then builds the layout, because the message
 * tree is filled from the returned results. Each result becomes a tree node, and its nested
 * messages become child nodes. Selecting a signature or timestamp node with the mouse enables the
 * detail button, which opens the matching certificate. The static abrir method builds the panel
 * and wraps it in a 400 by 400 popup owned by the given window.
 */
package br.gov.branora.assinador.visao.paineis.verificarassinatura;

import br.gov.branora.assinador.comum.excecoes.envelope.EnvelopeException;
import br.gov.branora.assinador.comum.excecoes.envelope.EnvelopeParsingException;
import br.gov.branora.assinador.controle.LogAcao;
import br.gov.branora.assinador.controle.VerificacaoAcao;
import br.gov.branora.assinador.gerencia.negocio.Assinatura;
import br.gov.branora.assinador.gerencia.negocio.CarimboTempo;
import br.gov.branora.assinador.gerencia.negocio.Certificado;
import br.gov.branora.assinador.modelo.vo.MensagemVo;
import br.gov.branora.assinador.visao.paineis.comum.Popup;
import br.gov.branora.assinador.visao.paineis.gerenciarcertificado.CertificadoPanel;
import br.gov.branora.assinador.visao.util.PropriedadesUtil;
import br.gov.branora.assinador.visao.util.SwingUtils;
import br.gov.branora.assinador.visao.util.arvore.MensagemTreeNode;
import br.gov.branora.assinador.visao.util.arvore.renderer.VerificadorAssinaturaRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.security.cert.CertSelector;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.TreePath;

public class VerificaAssinatura extends JPanel {
	
	/**
	 * Localized strings shared by every label and title in this panel and by the static abrir
	 * method.
	 */
	private static PropriedadesUtil strings = PropriedadesUtil.getStringsLocais();
	
	/**
	 * Records failures from the open action and from building tree nodes.
	 */
	private LogAcao log = new LogAcao();

	/**
	 * Runs the verification and reopens the signed file; it is created in the constructor before
	 * any widget exists.
	 */
	private VerificacaoAcao verificacaoAcao;
	
	private JLabel arquivoLabel;
	
	private JScrollPane srcArquivoPanel;
	
	private JButton abrirButton;
	
	private JLabel mensagemLabel;
	
	private JScrollPane cadeiaScrollPane;
	
	private JTree cadeiaJTree;
	
	private JPanel botaoPanel;
	
	private JButton okButton;
	
	private JButton detalheButton;
	
	private File arquivo;
	
	/**
	 * Verification messages for arquivo, set once by the constructor and read only when the tree
	 * is first built.
	 */
	private Collection<MensagemVo> resultados;
	
	/**
	 * Exceptions from verificar propagate before any component is created, so a file that cannot
	 * be verified yields no panel.
	 */
	public VerificaAssinatura(File _arquivo) throws EnvelopeException, IOException {
		super();
		arquivo = _arquivo;
		verificacaoAcao = new VerificacaoAcao();
		resultados = verificacaoAcao.verificar(arquivo);
		inicializar();
	}
	
	private void inicializar() {
		// The background is set first because getBotaoPanel copies it for the button row.
		setBackground(Color.WHITE);
		setLayout(new GridBagLayout());
		GridBagConstraints constraints;
		int y = 0;
		
		constraints = new GridBagConstraints();
		constraints.gridx = 0;
		// Row 0 holds the file label, the path and the open button. Only the path column gets
		// extra width (weightx 1.0), so the button keeps its preferred width plus 40 px of
		// internal padding.
		constraints.gridy = y++;
		constraints.insets = new Insets(8,8,6,6);
		add(getArquivoLabel(),constraints);
		
		constraints = new GridBagConstraints();
		constraints.gridx = 1;
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.insets = new Insets(8,0,6,8);
		add(getSrcArquivoPanel(),constraints);
		
		constraints = new GridBagConstraints();
		constraints.gridx = 2;
		constraints.weightx = 0.0;
		constraints.ipadx = 40;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.insets = new Insets(8,0,6,8);
		add(getAbrirButton(),constraints);
		
		// Rows below the first share these insets: 8 px on the left, and 6 px below and on the
		// right.
		Insets insets = new Insets(0,8,6,6);
		
		constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.BOTH;
		constraints.gridy = y++;
		constraints.weightx = 1.0;
		constraints.gridwidth = 3;
		constraints.insets = insets;
		add(getMensagemLabel(),constraints);
				
		constraints = new GridBagConstraints();
		// The tree row is the only one with vertical weight, so it takes all extra height when the
		// dialog grows.
		constraints.gridy = y++;
		constraints.weightx = 1.0;
		constraints.weighty = 1.0;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.insets = insets;
		constraints.gridwidth = 3;
		add(getCadeiaScrollPane(), constraints);
		
		constraints = new GridBagConstraints();
		constraints.gridy = y;
		constraints.ipadx = 40;
		constraints.gridwidth = 3;
		constraints.insets = insets;
		add(getBotaoPanel(), constraints);
		
	}
	
	/**
	 * JPanel's constructor calls this before any field is set, so it may touch only UIManager.
	 * Clearing the two tree icons in the global defaults before inicializar builds the tree means
	 * the tree is installed without expand and collapse icons.
	 */
	public void updateUI() {
		super.updateUI();
		UIManager.put("Tree.expandedIcon", null);
		UIManager.put("Tree.collapsedIcon", null);
	}
	
	private JLabel getArquivoLabel() {
		if (arquivoLabel == null) {
			arquivoLabel = new JLabel(strings.get("gerenciarcertificado.label.arquivo"));
			String fontName = arquivoLabel.getFont().getFontName();
			arquivoLabel.setFont(new Font(fontName,Font.PLAIN,12));
		}
		return arquivoLabel;
	}
	
	private JScrollPane getSrcArquivoPanel() {
		if (srcArquivoPanel == null) {
			// Shows the full path rather than just the name, inside a scroll pane with both scroll
			// bars off and no border, so a path wider than its column is cut off instead of
			// scrolled.
			JLabel srcArquivoLabel = new JLabel(arquivo.getPath());
			String fontName = srcArquivoLabel.getFont().getFontName();
			srcArquivoLabel.setFont(new Font(fontName,Font.PLAIN,12));
			JPanel panel = new JPanel(new BorderLayout());
			panel.add(srcArquivoLabel,BorderLayout.CENTER);
			panel.setBackground(Color.WHITE);
			srcArquivoPanel = new JScrollPane(panel);
			srcArquivoPanel.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			srcArquivoPanel.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
			srcArquivoPanel.setBorder(BorderFactory.createEmptyBorder());
		}
		return srcArquivoPanel;
	}
	
	private JLabel getMensagemLabel() {
		if (mensagemLabel == null) {
			mensagemLabel = new JLabel(strings.get("gerenciarcertificado.label.mensagem"));
			mensagemLabel.setFont(new Font("Tahoma",Font.BOLD,12));
		}
		return mensagemLabel;
	}
	
	private JButton getAbrirButton() {
		if (abrirButton == null) {
			abrirButton = new JButton(strings.get("gerenciarcertificado.label.botao.abrir"));
			abrirButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						// Hands the file given at construction to VerificacaoAcao to be opened.
						verificacaoAcao.abrirArquivoAssinado(arquivo);
					}
					catch(IOException ex) {
						// I/O failures are logged with their stack trace, and parse failures below
						// are logged by message only; both reach the user as an error dialog.
						log.gerarLogManutencaoErro(ex.getMessage(),ex);
						SwingUtils.showErro(ex.getMessage());
					}	
					catch(EnvelopeParsingException ex) {
						log.gerarLogManutencaoErro(ex.getMessage());
						SwingUtils.showErro(ex.getMessage());
					}	
				}
			});
		}
		return abrirButton;
	}
	
	private JScrollPane getCadeiaScrollPane() {
		if (cadeiaScrollPane == null) {
			cadeiaScrollPane = new JScrollPane(getCadeiaJTree());
			cadeiaScrollPane.setBorder(BorderFactory.createEtchedBorder());
		}
		return cadeiaScrollPane;
	}
	
	private JTree getCadeiaJTree() {
		if (cadeiaJTree == null) {
			// The root only groups the top-level results and is hidden, so row 0 is the first
			// top-level message, which expandRow opens.
			MensagemTreeNode rootNode = new MensagemTreeNode();
			configurarInformacoes(rootNode,resultados);
			cadeiaJTree = new JTree(rootNode);
			cadeiaJTree.setCellRenderer(new VerificadorAssinaturaRenderer());
			cadeiaJTree.setRootVisible(false);
			cadeiaJTree.expandRow(0);
			cadeiaJTree.addMouseListener(new MouseAdapter() {
				public void mouseReleased(MouseEvent e) {
					// The detail button follows the selection on every mouse release and is
					// disabled when the selected node is neither a certificate (ASSINATURA) nor a
					// timestamp (CARIMBO).
					TreePath treePath = getCadeiaJTree().getSelectionPath();
					if (treePath != null) {
						MensagemTreeNode node = 
							(MensagemTreeNode)treePath.getLastPathComponent();
						int tipo = node.getTipo();
						boolean b = 
							(tipo == MensagemVo.ASSINATURA 
									|| tipo == MensagemVo.CARIMBO);
						getDetalheButton().setEnabled(b);
					}
				}
			});
		}
		return cadeiaJTree;
	}
	
	private JPanel getBotaoPanel() {
		if (botaoPanel == null) {
			botaoPanel = new JPanel();
			botaoPanel.add(getOkButton());
			botaoPanel.add(getDetalheButton());
			botaoPanel.setBackground(getBackground());
		}
		return botaoPanel;
	}
	
	private JButton getOkButton() {
		if (okButton == null) {
			okButton = new JButton("OK");
			okButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Assumes the panel's root pane sits directly in a Dialog, as Popup builds it;
					// the dialog is hidden, not disposed.
					Dialog dialog = (Dialog)(getRootPane().getParent());
					dialog.setVisible(false);
				}
			});
		}
		return okButton;
	}
	
	private JButton getDetalheButton() {
		if (detalheButton == null) {
			detalheButton = new JButton(strings.get("gerenciarcertificado.label.botao.detalhar"));
			// Starts disabled because nothing is selected yet; only the tree's mouse listener
			// enables it.
			detalheButton.setEnabled(false);
			detalheButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					abrirCertificado();
				}
			});
		}
		return detalheButton;
	}
	
	/**
	 * Opens the certificate behind the selected node in a dialog owned by this panel's dialog.
	 */
	private void abrirCertificado() {
		TreePath treePath = getCadeiaJTree().getSelectionPath();
		Dialog parent = (Dialog)getRootPane().getParent();
		// The button is enabled only after an ASSINATURA or CARIMBO node has been selected, so a
		// selection path is expected here.
		MensagemTreeNode node = (MensagemTreeNode)treePath.getLastPathComponent();
		if (node.getTipo() == MensagemVo.ASSINATURA) {
			// A signature node stores the signer certificate itself.
			Certificado certificado = (Certificado)node.getUserObject();
			CertificadoPanel.abrir(parent, certificado);
		}
		else if (node.getTipo() == MensagemVo.CARIMBO) {
			// A timestamp node stores the timestamp. The certificate selector of its first
			// signature picks the timestamp signer's certificate out of the certificates the
			// timestamp carries.
			CarimboTempo carimbo = (CarimboTempo)node.getUserObject();
			Assinatura assinatura 
				= carimbo.getAssinaturas().iterator().next();
			CertSelector selector = assinatura.getSeletorCertificado();
			Certificado certificado = carimbo.getCertificado(selector);
			CertificadoPanel.abrir(parent,certificado);
		}
	}
	
	/**
	 * Adds one child per message, in iteration order, and recurses through configurarNode. A
	 * message whose node cannot be built is skipped, so the tree may hold fewer nodes than there
	 * are results; an empty collection adds nothing.
	 */
	private void configurarInformacoes(MensagemTreeNode treeNode, 
			Collection<MensagemVo> informacoes) {
		Iterator iterator = informacoes.iterator();
		while (iterator.hasNext()) {
			MensagemVo mensagem = (MensagemVo)iterator.next();
			MensagemTreeNode filho = configurarNode(mensagem);
			if (filho != null) {
				treeNode.add(filho);
			}
		}
	}
	
	private MensagemTreeNode configurarNode(MensagemVo mensagemVo) {
		MensagemTreeNode node = null;
		try {
			int tipo = mensagemVo.getTipo();
			Object objeto = mensagemVo.getObjeto();
			node = new MensagemTreeNode(tipo,objeto);
			// A message with a null or empty nested collection becomes a leaf.
			Collection mensagens = mensagemVo.getMensagens();
			if (mensagens != null && !mensagens.isEmpty()) {
				configurarInformacoes(node,mensagens);				
			}
		}
		catch(Exception e) {
			log.gerarLogManutencaoErro(e.getMessage(),e);
			node = null;
		}
		return node;
	}
	
	/**
	 * Verification runs inside the constructor call, so its exceptions leave no popup behind.
	 */
	public static void abrir(Window root, File _arquivo) throws EnvelopeException, IOException {
		Popup popup = null;
		VerificaAssinatura painel = new VerificaAssinatura(_arquivo);	
		int width = 400;
		int height = 400;
		try {
			// Popup has separate Dialog and Frame constructors. If the window is not a Dialog, the
			// first cast fails and the code falls back to the Frame constructor.
			popup = new Popup((Dialog)root,painel,width,height);
		}
		catch(ClassCastException e) {
			popup = new Popup((Frame)root,painel,width,height);
		}
		popup.setTitle(strings.get("montartelainicial.popup.titulo.verificacao"));
		popup.setVisible(true);
	}
	
}

/*
 * Builds the toolbar of the start screen: buttons to sign, verify, manage certificates, open
 * settings and open help, plus a combo box that switches the file table between all files and
 * signed files only. Each control is created lazily by its getter and wired to an anonymous
 * listener. inicializar calls every getter once, so all the fields are set by the end of the
 * constructor. File selection and the current directory come from the owning CorpoPanel, and
 * results flow back to it through visualizarArquivos. Sign and verify start disabled and are
 * switched from outside through habilitarAssinar and habilitarVerificar.
 */
package br.gov.branora.assinador.visao.paineis.montartelainicial;

import br.gov.branora.assinador.controle.AssinaturaAcao;
import br.gov.branora.assinador.controle.TelaInicialAcao;
import br.gov.branora.assinador.modelo.excecao.FiltragemException;
import br.gov.branora.assinador.visao.paineis.comum.Popup;
import br.gov.branora.assinador.visao.paineis.exibirajuda.AjudaPanel;
import br.gov.branora.assinador.visao.paineis.gerenciarcertificado.ListaCertificados;
import br.gov.branora.assinador.visao.paineis.manterconfiguracoes.ConfiguracaoPanel;
import br.gov.branora.assinador.visao.paineis.verificarassinatura.VerificaAssinatura;
import br.gov.branora.assinador.visao.util.ComboBoxIconeRenderer;
import br.gov.branora.assinador.visao.util.PropriedadesUtil;
import br.gov.branora.assinador.visao.util.SwingUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Esta classe representa o painel que contém os 
 * botões responsáveis pelas funções principais
 * do software.
 * 
 */
public class FuncoesPanel extends JPanel {

	/**
	 * Classpath folder holding the toolbar icons; each getter appends a file name and loads it
	 * with getResource, so the images must be packaged under this path.
	 */
	private static final String DIR_IMAGEM = "/br/gov/branora/assinador/visao/imagens/";
	/**
	 * Localized texts shared by all instances, looked up by key for the labels and for the help
	 * popup title.
	 */
	private static PropriedadesUtil strings = PropriedadesUtil
			.getStringsLocais();
	
	private TelaInicialAcao controle = new TelaInicialAcao();
	/**
	 * Owning panel: the source of the selected files and the current directory, and the target of
	 * table refreshes.
	 */
	private CorpoPanel pai;
	
	private JButton assinarButton = null; //@jve:decl-index=0:visual-constraint="280,8"
    private JButton verificarButton = null; //@jve:decl-index=0:visual-constraint="421,5"
    private JButton certificadosButton = null; //@jve:decl-index=0:visual-constraint="571,5"
    private JButton configuracoesButton = null; //@jve:decl-index=0:visual-constraint="726,5"
    private JComboBox filtroComboBox = null; //@jve:decl-index=0:visual-constraint="875,5"
    private JButton ajudaButton = null; //@jve:decl-index=0:visual-constraint="1060,6"
	
    public FuncoesPanel(CorpoPanel corpo) {
    	pai = corpo;
    	inicializar();
    }
    
    /**
     * Monta a tela.
     */
	private void inicializar() {
		// Components are added in this order, left to right and centered, so changing the add
		// sequence changes the toolbar layout.
		setLayout(new FlowLayout(FlowLayout.CENTER));
		setBackground(Color.WHITE);
		setBorder(BorderFactory.createLineBorder(Color.BLACK));
		add(getAssinarButton(), null);
		add(getVerificarButton(), null);
		add(getCertificadosButton(), null);
		add(getConfiguracoesButton(), null);
		add(getFiltroComboBox(), null);
		add(getAjudaButton(), null);
	}

	/**
	 * Assina os arquivos selecionados caso possível.
	 * Se assinar, atualiza tabela de arquivos.
	 * 
	 * @return Botão assinar de arquivos.
	 */
	private JButton getAssinarButton() {
		if (assinarButton == null) {
			assinarButton = new JButton();
			assinarButton.setText(strings.get("montartelainicial.botao.assinar"));
			// Starts disabled because nothing is selected yet; the owner enables it through
			// habilitarAssinar once one or more files are selected.
			assinarButton.setEnabled(false);
			assinarButton.setMnemonic(KeyEvent.VK_I);
            
            String imagemSrc = DIR_IMAGEM + "icone_nav_ass.gif";
            assinarButton.setIcon(new ImageIcon(getClass().getResource(imagemSrc)));
            
			assinarButton.addActionListener(new ActionListener() {
				
				public void actionPerformed(ActionEvent e) {
					File[] files = pai.getArquivosSelecionados();
					// Assumes the panel sits in a Frame's root pane; the cast fails if it is
					// placed in another kind of window.
					Frame frame = (Frame) getRootPane().getParent();
					boolean assinou = new AssinaturaAcao().iniciarAssinatura(frame, files);
					
					// The table is reloaded only after a successful signature, so the new signed
					// files appear; reloading also disables both buttons until the user selects
					// again.
					if (assinou)
						pai.visualizarArquivos();
				}
				
			});
		}
		
		return assinarButton;
	}
	
	/**
	 * Abre a verificação de assinatura do arquivo selecionado.
	 * 
	 * @return Botão verificar.
	 */
	private JButton getVerificarButton() {
		if (verificarButton == null) {
			verificarButton = new JButton();
			verificarButton.setText(strings.get("montartelainicial.botao.verificar"));
			verificarButton.setEnabled(false);
			verificarButton.setMnemonic(KeyEvent.VK_V);
            
            String imagemSrc = DIR_IMAGEM + "icone_nav_ver.gif";
            verificarButton.setIcon(new ImageIcon(getClass().getResource(imagemSrc)));
            
			verificarButton.addActionListener(new ActionListener() {
				
				public void actionPerformed(ActionEvent e) {
					// Takes only the first selected file; the button is enabled only when exactly
					// one selected file is signed, so the array holds one element here.
					File file = pai.getArquivosSelecionados()[0];
					Frame frame = (Frame) getRootPane().getParent();
					
					try {
						VerificaAssinatura.abrir(frame, file);
					} catch (Exception ex) {
						// Any failure while opening verification is shown as an error dialog over
						// the main frame instead of propagating.
						SwingUtils.showErro(frame, ex.getMessage());
					}
				}
			});
		}
		
		return verificarButton;
	}
	
	/**
	 * Abre painel de Certificados.
	 * 
	 * @return Botão certificados.
	 */
	private JButton getCertificadosButton() {
		if (certificadosButton == null) {
			certificadosButton = new JButton();
			certificadosButton.setText(strings.get("montartelainicial.botao.certificados"));
			certificadosButton.setMnemonic(KeyEvent.VK_C);
            
            String imagemSrc = DIR_IMAGEM + "icone_nav_cer.gif";
            certificadosButton.setIcon(new ImageIcon(getClass().getResource(imagemSrc)));
            
			certificadosButton.addActionListener(new ActionListener() {
				
				public void actionPerformed(ActionEvent e) {
					Frame frame = (Frame) getRootPane().getParent();
					ListaCertificados.abrir(frame);
				}
			});
		}
		
		return certificadosButton;
	}
	
	/**
	 * Abre painel de Configurações.
	 * 
	 * @return Botão configurações.
	 */
	private JButton getConfiguracoesButton() {
		if (configuracoesButton == null) {
			String label = strings.get("montartelainicial.botao.configuracoes");
			configuracoesButton = new JButton();
			configuracoesButton.setText(label);
			configuracoesButton.setMnemonic(KeyEvent.VK_O);
            
            String imagemSrc = DIR_IMAGEM + "icone_nav_con.gif";
            configuracoesButton.setIcon(new ImageIcon(getClass().getResource(imagemSrc)));
            
			configuracoesButton.addActionListener(new ActionListener() {
				
				public void actionPerformed(ActionEvent e) {
					Frame frame = (Frame) getRootPane().getParent();
					ConfiguracaoPanel.abrir(frame);
				}
			});
		}
		
		return configuracoesButton;
	}
	
	/**
	 * Define qual a forma de listagem dos arquivos na tabela.
	 * 
	 * @return Filtro se exibe todos os arquivos ou só os assinados.
	 */
	private JComboBox getFiltroComboBox() {
		if (filtroComboBox == null) {
			// These localized strings both label the items and identify them later in the
			// listener, which compares by text.
			final String assinados = strings.get("montartelainicial.botao.assarquivos");
			final String todos = strings.get("montartelainicial.botao.todosArquivos");
			
			String imagemSrc = DIR_IMAGEM + "icone_nav_tod_ass.gif";
			final Icon assinadosIcon = new ImageIcon(getClass().getResource(imagemSrc));
			imagemSrc = DIR_IMAGEM + "icone_nav_tod.gif";
	    	final Icon todosIcon = new ImageIcon(getClass().getResource(imagemSrc));
	    	
	    	final JLabel todosLabel = new JLabel(todos, todosIcon, SwingConstants.CENTER);
	    	final JLabel assinadosLabel = new JLabel(assinados, assinadosIcon, SwingConstants.CENTER);
	    	
			filtroComboBox = new JComboBox();
	    	// All files is added first, at index 0, which restaurarFiltroComboBox relies on to
	    	// reset the filter.
	    	filtroComboBox.addItem(todosLabel);
	    	filtroComboBox.addItem(assinadosLabel);
	    	filtroComboBox.setRenderer(new ComboBoxIconeRenderer());
	    	filtroComboBox.setPreferredSize(new Dimension(140, 24));
	    	filtroComboBox.addItemListener(new ItemListener() {
	    		
	    		public void itemStateChanged(ItemEvent e) {
					// A selection change also fires a DESELECTED event for the old item; reacting
					// only to SELECTED reloads the table once per change.
					if (e.getStateChange() == ItemEvent.SELECTED)
						filtrarArquivos(e);
	    		}
	    		
	    		private void filtrarArquivos(ItemEvent e) {
					try {
						JLabel itemLabel = (JLabel) e.getItem();
						String texto = itemLabel.getText();
						File diretorio = pai.getDiretorioCorrente();
						
						// Choosing the signed item lists only what filtrarArquivosAssinados
						// returns for the current directory. Choosing the all item lists every
						// entry from listFiles. With no current directory, the all branch does
						// nothing.
						if (texto.equals(assinados)) {
							File[] arquivos = controle.filtrarArquivosAssinados(diretorio);
							pai.visualizarArquivos(arquivos);
						} else if (diretorio != null && texto.equals(todos)) {
							pai.visualizarArquivos(diretorio.listFiles());
						}
					} catch (FiltragemException ex) {
						SwingUtils.showErro(FuncoesPanel.this, ex.getMessage());
					}
				} 
	    		
	    	});
		}
		
		return filtroComboBox;
	}

	/**
	 * Método que reinicializa o filtro de visualização de arquivos.
	 */
	protected void restaurarFiltroComboBox() {
		// If the signed filter was active, selecting index 0, the all-files item, triggers the
		// item listener, so the table is reloaded with every file of the current directory.
		getFiltroComboBox().setSelectedIndex(0);
	}

	/**
	 * Abre painel de Ajuda.
	 * 
	 * @return Botão ajuda.
	 */
	private JButton getAjudaButton() {
		if (ajudaButton == null) {
			ajudaButton = new JButton();
			ajudaButton.setText(strings.get("montartelainicial.botao.ajuda"));
			ajudaButton.setMnemonic(KeyEvent.VK_U);
            
            String imagemSrc = DIR_IMAGEM + "icone_nav_aju.gif";
            ajudaButton.setIcon(new ImageIcon(getClass().getResource(imagemSrc)));

			ajudaButton.addActionListener(new ActionListener() {
				
				public void actionPerformed(ActionEvent e) {
					Frame frame = (Frame) getRootPane().getParent();
					Popup popup = new Popup(frame, new AjudaPanel(), 400, 420);
					popup.setTitle(strings.get("montartelainicial.popup.titulo.ajuda"));
					popup.setVisible(true);
				}
			});
		}
		return ajudaButton;
	}
	
	protected void habilitarAssinar(boolean b) {
		// The button exists from the constructor onward, since inicializar creates it; the owner
		// calls this to reflect the current selection.
		assinarButton.setEnabled(b);
	}
	
	protected void habilitarVerificar(boolean b) {
		verificarButton.setEnabled(b);
	}
}

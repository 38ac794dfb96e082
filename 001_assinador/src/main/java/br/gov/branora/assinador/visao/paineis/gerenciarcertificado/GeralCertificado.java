/*
 * Builds a white Swing panel that shows one certificate: a header with a status icon and an
 * optional policy type, then either the validation error text or the key-usage list, the root
 * certificate's name, and the subject, issuer and validity dates. The constructor validates the
 * certificate first, which sets tipoImagem and possibly erro, and only then lays out the panel,
 * because the icon and the choice of section both read that state. Each section is built lazily by
 * a getter that caches it in a field, and all of them read the same certificado. Sections sit in
 * GridBagLayout rows 0 to 6, with separators in rows 1, 3 and 5.
 */
package br.gov.branora.assinador.visao.paineis.gerenciarcertificado;

import br.gov.branora.assinador.controle.GerenciaAcao;
import br.gov.branora.assinador.controle.LogAcao;
import br.gov.branora.assinador.controle.VerificacaoAcao;
import br.gov.branora.assinador.gerencia.negocio.Certificado;
import br.gov.branora.assinador.modelo.excecao.CertificadoException;
import br.gov.branora.assinador.modelo.vo.MensagemVo;
import br.gov.branora.assinador.visao.util.MarcadorLista;
import br.gov.branora.assinador.visao.util.PropriedadesUtil;
import br.gov.branora.assinador.visao.util.QuebraLinha;
import br.gov.branora.assinador.visao.util.SwingUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.security.cert.CertStoreException;
import java.text.DateFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

/**
 * Tela que exibe o conteúdo de um certificado.
 */
public class GeralCertificado extends JPanel
{
	/**
	 * Localized texts shared by all instances; every heading and title is looked up here by key.
	 */
	private static PropriedadesUtil strings = PropriedadesUtil.getStringsLocais();
		
	private static final String DIR_IMAGENS =  "/br/gov/branora/assinador/visao/imagens/";
	
	/**
	 * Filled once by the static block and read only in getImagemCertLabel, with tipoImagem as the
	 * key.
	 */
	private static final Map IMAGENS = new HashMap();
	
	/**
	 * Formats both validity dates in the default locale's date style, with no time part.
	 */
	private DateFormat format = DateFormat.getDateInstance();
	
	/**
	 * Used only when the root certificate lookup in getLabelCertificadoPanel fails.
	 */
	private LogAcao log = new LogAcao();
	
    private JPanel cabecalhoPanel;
    private JLabel imagemCertLabel;
    private JLabel tituloLabel;
    
    private JPanel  erroPanel;
    
    private JPanel destinoPanel;
    private JLabel destinoLabel;
    private JScrollPane infDestinoPanel;
    
    private JPanel labelCertificadoPanel;
    
    private JPanel informacoesPanel;
    private JPanel labelEmitidoParaPanel;
    private JPanel labelEmitidoPorPanel;
    private JPanel labelValidoPanel;
    
    /**
     * Set once in the constructor; every section getter reads from it.
     */
    private Certificado certificado;
    /**
     * Set by validarCertificado before any getter runs; it only selects the header icon.
     */
    private int tipoImagem;
    
    /**
     * Non-null only when validation threw; inicializar then puts the error panel in row 2 instead
     * of the destination panel.
     */
    private MensagemVo erro;
    
    // Imagem do certificado conforme o tipo da mensagem de validação
    static 
	{    	
    	IMAGENS.put(MensagemVo.SUCESSO, DIR_IMAGENS + "certificado2.gif");
    	IMAGENS.put(MensagemVo.ALERTA, DIR_IMAGENS + "certificadoAlerta.gif");
    	IMAGENS.put(MensagemVo.ERRO, DIR_IMAGENS + "certificadoErro.gif");
	}

	/**
	 * The order matters: validarCertificado must run before inicializar. Otherwise tipoImagem and
	 * erro would still hold their defaults, so the icon lookup would not see the result and an
	 * invalid certificate would show the key-usage list.
	 */
	public GeralCertificado(Certificado _certificado)
    {
		certificado = _certificado;
		
		validarCertificado();
		
		inicializar();
    }

	private void inicializar()
	{
		setBorder(BorderFactory.createLoweredBevelBorder());
		setBackground(Color.WHITE);
		
		setLayout(new GridBagLayout());
		
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridy = 0;
		constraints.weightx = 1;
		// The header takes all the horizontal weight of row 0 and fills its cell, with 12 pixel
		// side margins that the other rows repeat.
		constraints.insets = new Insets(8,12,0,12);
		constraints.fill = GridBagConstraints.BOTH;		
		this.add(getCabecalhoPanel(), constraints);
				
		constraints = new GridBagConstraints();
		constraints.gridy = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.insets = new Insets(10,12,6,12);
		this.add(new JSeparator(SwingConstants.HORIZONTAL), constraints);
		
		constraints = new GridBagConstraints();
		constraints.gridy = 2;
		// Row 2 gets weighty 3 against 1 for row 6, so extra height is split three to one. For
		// example, 80 spare pixels give 60 to row 2 and 20 to the information rows.
		constraints.weighty = 3;
		constraints.anchor = GridBagConstraints.NORTHWEST; 
		constraints.insets = new Insets(0,12,0,12);
		// The error panel keeps its preferred size, anchored top-left. The destination panel fills
		// the cell so its scroll pane can grow.
		if (erro != null)
		{		
			this.add(getErroPanel(), constraints);			
		}		
		else		
		{
			constraints.fill = GridBagConstraints.BOTH;	
			this.add(getDestinoPanel(), constraints);			
		}

		constraints = new GridBagConstraints();
		constraints.gridy = 3;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.insets = new Insets(10,12,6,12);
		this.add(new JSeparator(SwingConstants.HORIZONTAL), constraints);
		
		constraints = new GridBagConstraints();
		constraints.gridy = 4;
		constraints.fill = GridBagConstraints.BOTH;	
		constraints.insets = new Insets(0,12,0,12);
		this.add(getLabelCertificadoPanel(), constraints);
		
		constraints = new GridBagConstraints();
		constraints.gridy = 5;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.insets = new Insets(10,12,6,12);
		this.add(new JSeparator(SwingConstants.HORIZONTAL), constraints);		
		
		constraints = new GridBagConstraints();
		constraints.gridy = 6;
		constraints.weighty = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.anchor = GridBagConstraints.NORTH;
		constraints.insets = new Insets(0,12,0,12);
		this.add(getInformacoesPanel(), constraints);		
	}

	/**
	 * Lays out the icon in column 0 and the bold title in column 1 with weight 0.9. The policy
	 * type goes in column 2 with weight 0.1, and only when getTipoPolitica returns a non-null
	 * value.
	 */
	private JPanel getCabecalhoPanel() 
	{
		if (cabecalhoPanel == null)
		{
			 cabecalhoPanel = new JPanel(new GridBagLayout());
			 cabecalhoPanel.setBackground(this.getBackground());
			 
			 GridBagConstraints constraints = new GridBagConstraints();
			 cabecalhoPanel.add(getImagemCertLabel(), constraints);
			 
			 constraints = new GridBagConstraints();
			 constraints.gridx = 1;
			 constraints.weightx = 0.9;
			 constraints.anchor = GridBagConstraints.SOUTHWEST;
			 constraints.insets = new Insets(0,6,0,0);
			 cabecalhoPanel.add(getTituloLabel(), constraints);
			 
			 String tipo = certificado.getTipoPolitica();			 
			 if (tipo != null)
			 {
				 constraints = new GridBagConstraints();
				 constraints.gridx = 2;
				 constraints.weightx = 0.1;
				 constraints.anchor = GridBagConstraints.SOUTHEAST;
				 constraints.insets = new Insets(0,6,0,0);
				 cabecalhoPanel.add(new JLabel(tipo), constraints);				 
			 }		 
		}
		return cabecalhoPanel;
	}

	private JLabel getImagemCertLabel() 
	{
		if (imagemCertLabel == null)
		{
			imagemCertLabel = new JLabel();
			// tipoImagem is either SUCESSO (validation passed) or the type taken from the
			// validation error; only SUCESSO, ERRO and ALERTA have an entry in IMAGENS. Any other
			// type gives a null path here, so a new message type needs its own image in the static
			// block.
			String imagemSrc = (String) IMAGENS.get(tipoImagem);
			// The path starts with a slash, so getResource resolves it from the classpath root
			// rather than from this class's package.
			imagemCertLabel.setIcon(new ImageIcon(this.getClass().getResource(imagemSrc)));
		}
		return imagemCertLabel;
	}

	private JLabel getTituloLabel() 
	{
		if (tituloLabel == null)
		{
			// The title text comes from the localized strings; only its font is set here.
			tituloLabel = new JLabel(strings.get("gerenciarcertificado.titulo.tela.certificado"));
			tituloLabel.setFont(new Font("Tahoma", Font.BOLD, 11));
		}
		return tituloLabel;
	}

	/**
	 * Puts the bold heading in row 0. Below it, indented 32 pixels, the scroll pane of key usages
	 * takes all the remaining weight and fills the space.
	 */
	private JPanel getDestinoPanel() 
	{
		if (destinoPanel == null)
		{
			destinoPanel = new JPanel(new GridBagLayout());
			destinoPanel.setBackground(this.getBackground());

			GridBagConstraints constraints = new GridBagConstraints();
			constraints.weightx = 1; 
			constraints.anchor = GridBagConstraints.WEST;
			destinoPanel.add(getDestinoLabel(), constraints);

			constraints = new GridBagConstraints();
			constraints.gridy = 1;
			constraints.weightx = 1;
			constraints.weighty = 1;
			constraints.anchor = GridBagConstraints.NORTHWEST;
			constraints.fill = GridBagConstraints.BOTH;
			constraints.insets = new Insets(5,32,3,0);
			destinoPanel.add(getInfDestinoLabel(), constraints);
		}
		return destinoPanel;
	}

	private JPanel getErroPanel()
	{
		if (erroPanel == null)
		{
			// The shown text is the string form of the object carried by the validation message;
			// the label is then wrapped by QuebraLinha.
			JLabel label = new JLabel(erro.getObjeto().toString());
			label.setFont(new Font("Tahoma", Font.BOLD, 11));
			
			erroPanel = new QuebraLinha(label, 60);
			erroPanel.setBackground(this.getBackground());
		}
		
		return erroPanel;
	}
	
	private JLabel getDestinoLabel() 
	{
		if (destinoLabel == null)
		{
			destinoLabel = new JLabel(strings.get("gerenciarcertificado.label.tela.certificado.destino"));
			destinoLabel.setFont(new Font("Tahoma", Font.BOLD, 11));
		}
		return destinoLabel;
	}

	private JScrollPane getInfDestinoLabel() 
	{
		if (infDestinoPanel == null)
		{
			Collection lista = certificado.getUsoChaveCertificado();

			// Each item of the certificate's key usage collection becomes one marked entry of the
			// list.
			JPanel panel = new MarcadorLista(lista, MarcadorLista.TOPO);
			panel.setBackground(this.getBackground());

			infDestinoPanel = new JScrollPane(panel);
			infDestinoPanel.setBorder(BorderFactory.createEmptyBorder());
			// The pane asks for no width of its own and a 60 pixel height. Fill BOTH in
			// getDestinoPanel stretches it, and a list taller than the space it gets scrolls
			// instead of pushing the lower sections down.
			infDestinoPanel.setPreferredSize(new Dimension(0, 60));
		}
		return infDestinoPanel;
	}

	private JPanel getLabelCertificadoPanel() 
	{
		if (labelCertificadoPanel == null)
		{
			labelCertificadoPanel = new JPanel(new GridBagLayout());
			labelCertificadoPanel.setBackground(this.getBackground());
			
			JLabel jlabel = new JLabel(strings.get("gerenciarcertificado.label.tela.certificado.certificado"));
			jlabel.setFont(new Font("Tahoma", Font.BOLD, 11));
			
			GridBagConstraints constraints = new GridBagConstraints();
			constraints.insets = new Insets(8,32,3,0);
			labelCertificadoPanel.add(jlabel, constraints);
			
			constraints = new GridBagConstraints();
			constraints.gridx = 1;
			constraints.anchor = GridBagConstraints.WEST;
			constraints.weightx = 1;
			constraints.fill = GridBagConstraints.BOTH;
			constraints.insets = new Insets(8,0,3,0);
			try 
			{
				// The root is looked up anew through GerenciaAcao, and a null root gives an empty
				// label. On CertStoreException the name label is never added: the error is logged
				// and shown to the user, and the panel is still returned with only its heading, so
				// the screen still opens.
				Certificado raiz = new GerenciaAcao().recuperarRaiz(certificado);
				String nomeRaiz = raiz != null ? raiz.getNome() : "";
				labelCertificadoPanel.add(new JLabel(nomeRaiz), constraints);
			} 
			catch (CertStoreException e) 
			{
				// Erro ao recuperar o certificado raiz.
				log.gerarLogManutencaoErro(e.getMessage(), e);
				SwingUtils.showErro(e.getMessage());
			}			
		}
		return labelCertificadoPanel;
	}
	
	/**
	 * Stacks the issued-to, issued-by and validity rows, each indented 32 pixels, with 15 pixel
	 * gaps between them; all three stretch horizontally.
	 */
	private JPanel getInformacoesPanel() 
	{
		if (informacoesPanel == null)
		{
			informacoesPanel = new JPanel(new GridBagLayout());
			informacoesPanel.setBackground(this.getBackground());
			
			GridBagConstraints constraints = new GridBagConstraints();
			constraints.gridy = 0;
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.weightx = 1;
			constraints.insets = new Insets(8,32,15,0);
			informacoesPanel.add(getLabelEmitidoParaPanel(), constraints);
			
			constraints = new GridBagConstraints();
			constraints.gridy = 1;
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.weightx = 1;
			constraints.insets = new Insets(15,32,15,0);
			informacoesPanel.add(getLabelEmitidoPorPanel(), constraints);

			constraints = new GridBagConstraints();
			constraints.gridy = 2;
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.weightx = 1;
			constraints.insets = new Insets(15,32,15,0);
			informacoesPanel.add(getLabelValidoPanel(), constraints);			
		}
		return informacoesPanel;
	}

	private JPanel getLabelEmitidoParaPanel() 
	{
		if (labelEmitidoParaPanel == null)
		{
			labelEmitidoParaPanel = new JPanel(new GridBagLayout());
			labelEmitidoParaPanel.setBackground(this.getBackground());
			
			JLabel jlabel = new JLabel(strings.get("gerenciarcertificado.label.tela.certificado.emitido.para"));
			jlabel.setFont(new Font("Tahoma", Font.BOLD, 11));
			
			GridBagConstraints constraints = new GridBagConstraints();		
			labelEmitidoParaPanel.add(jlabel, constraints);
			
			constraints = new GridBagConstraints();
			constraints.gridx = 1;
			constraints.anchor = GridBagConstraints.WEST;
			constraints.fill = GridBagConstraints.BOTH;
			constraints.weightx = 1;
			// The leading space in the label keeps the value from touching the bold heading.
			// String concatenation turns a null name into the text "null" rather than failing.
			String para = certificado.getNome();
			labelEmitidoParaPanel.add(new JLabel(" " + para), constraints);
		}
		return labelEmitidoParaPanel;
	}

	private JPanel getLabelEmitidoPorPanel() 
	{
		if (labelEmitidoPorPanel == null)
		{
			labelEmitidoPorPanel = new JPanel(new GridBagLayout());
			labelEmitidoPorPanel.setBackground(this.getBackground());
			
			JLabel jlabel = new JLabel(strings.get("gerenciarcertificado.label.tela.certificado.emitido.por"));
			jlabel.setFont(new Font("Tahoma", Font.BOLD, 11));
			
			GridBagConstraints constraints = new GridBagConstraints();		
			labelEmitidoPorPanel.add(jlabel, constraints);
			
			constraints = new GridBagConstraints();
			constraints.gridx = 1;
			constraints.anchor = GridBagConstraints.WEST;
			constraints.fill = GridBagConstraints.BOTH;
			constraints.weightx = 1;
			// The issuer name is shown the same way as the subject, with a leading space after the
			// bold heading.
			String por = certificado.getEmitidoPor();
			labelEmitidoPorPanel.add(new JLabel(" " + por), constraints);
		}
		return labelEmitidoPorPanel;
	}
	
	private JPanel getLabelValidoPanel() 
	{
		if (labelValidoPanel == null)
		{
			labelValidoPanel = new JPanel(new GridBagLayout());			
			labelValidoPanel.setBackground(this.getBackground());
			
			JLabel jlabel = new JLabel(strings.get("gerenciarcertificado.label.tela.certificado.validade"));
			jlabel.setFont(new Font("Tahoma", Font.BOLD, 11));
			
			GridBagConstraints constraints = new GridBagConstraints();		
			labelValidoPanel.add(jlabel, constraints);
			
			// The four validity parts go in columns 0 to 3: heading, start date, the "until"
			// heading and end date. Only the last column has weightx, so the first three stay
			// packed to the left and the spare width goes after the end date.
			constraints = new GridBagConstraints();
			constraints.gridx = 1;
			String de = format.format(certificado.getInicioValidade());
			labelValidoPanel.add(new JLabel(" " + de + " "), constraints);
						
			constraints = new GridBagConstraints();
			constraints.gridx = 2;
			jlabel = new JLabel(strings.get("gerenciarcertificado.label.tela.certificado.validade.ate"));
			jlabel.setFont(new Font("Tahoma", Font.BOLD, 11));
			labelValidoPanel.add(jlabel, constraints);
			
			constraints = new GridBagConstraints();			
			constraints.gridx = 3;
			constraints.weightx = 1;
			constraints.anchor = GridBagConstraints.WEST;
			// Both dates use the same shared format, so they always appear in the same locale
			// style.
			String ate = format.format(certificado.getFimValidade());
			labelValidoPanel.add(new JLabel(" " + ate), constraints);			
		}
		return labelValidoPanel;
	}
	
	/**
	 * On success tipoImagem becomes SUCESSO and erro stays null. On CertificadoException the
	 * exception's message object is kept and its type picks the icon. For example, an ALERTA
	 * message shows the alert image and the message text in place of the key usages. Any other
	 * exception from validar propagates out of the constructor.
	 */
	private void validarCertificado()
	{
		try
        {	        
	        new VerificacaoAcao().validar(certificado.getCertificado());
	        tipoImagem = MensagemVo.SUCESSO;
        }
        catch (CertificadoException e)
        {
        	this.erro = e.getErro();
        	this.tipoImagem = erro.getTipo();
        }
	}	
}

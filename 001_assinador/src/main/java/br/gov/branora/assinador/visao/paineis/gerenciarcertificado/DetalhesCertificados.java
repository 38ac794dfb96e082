package br.gov.branora.assinador.visao.paineis.gerenciarcertificado;

import br.gov.branora.assinador.comum.util.AlgoritmoCriptograficoUtil;
import br.gov.branora.assinador.comum.util.ConversorUtil;
import br.gov.branora.assinador.comum.util.GeradorHashUtil;
import br.gov.branora.assinador.gerencia.negocio.Certificado;
import br.gov.branora.assinador.modelo.util.StringUtils;
import br.gov.branora.assinador.visao.paineis.gerenciarcertificado.extensaocertificado.ExtensaoConfig;
import br.gov.branora.assinador.visao.util.PropriedadesUtil;
import br.gov.branora.assinador.visao.util.SwingUtils;
import br.gov.branora.assinador.visao.util.tabela.DefaultTable;
import br.gov.branora.assinador.visao.util.tabela.renderer.DadosCertificadoRenderer;
import br.gov.branora.assinador.visao.vo.DadosCertificadoVo;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.security.GeneralSecurityException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

@SuppressWarnings("serial")
public class DetalhesCertificados extends JPanel {
	
	
	/**
	 * Shared formatter for both validity dates, using full weekday and month names in the default
	 * locale. The same formatted text serves as both label and description.
	 */
	private static final DateFormat FORMATO = new SimpleDateFormat(
			"EEEEE, d MMMMM yyyy HH:mm:ss");
	
	/**
	 * Localized text source; every label constant below is resolved once, when the class loads.
	 */
	private static PropriedadesUtil strings = PropriedadesUtil.getStringsLocais();
	
	private static final String VERSAO = strings
			.get("gerenciarcertificado.detalhes.campos.versao");
	private static final String SERIAL = strings
			.get("gerenciarcertificado.detalhes.campos.numeroserie");
	private static final String ALG_ASSINATURA = strings
			.get("gerenciarcertificado.detalhes.campos.algoritmo.assinatura");
	private static final String EMISSOR = strings
			.get("gerenciarcertificado.detalhes.campos.emissor");
	private static final String INICIO_VALIDADE = strings
			.get("gerenciarcertificado.detalhes.campos.valido.apartir");
	private static final String FIM_VALIDADE = strings
			.get("gerenciarcertificado.detalhes.campos.valido.ate");
	private static final String ASSUNTO = strings
			.get("gerenciarcertificado.detalhes.campos.assunto");
	private static final String CHAVE_PUBLICA = strings
			.get("gerenciarcertificado.detalhes.campos.chave.publica");
	private static final String IMPRESSAO_DIGITAL = strings
			.get("gerenciarcertificado.detalhes.campos.impressao.digital");
	private static final String ALG_ID = strings
			.get("gerenciarcertificado.detalhes.campos.algidentificacao");

	/**
	 * Column headers: the field title column and the value column.
	 */
	private static final String[] HEAD = {
			strings.get("gerenciarcertificado.detalhes.cabecalho.campos"),
			strings.get("gerenciarcertificado.detalhes.cabecalho.valor") };

	/**
	 * Font applied to hex-heavy descriptions (public key, fingerprint) so their grouped digits
	 * line up.
	 */
	private Font monospace = new Font("Monospaced", Font.PLAIN, 11);
	/**
	 * Captured from the editor pane when it is created, and restored for rows that carry no font
	 * of their own.
	 */
	private Font editorFontDefault = null;
	
	private JLabel mostrarLabel = null;
	private JComboBox camposComboBox = null;
	private JScrollPane camposScrollPane = null;
	private DefaultTable camposTable = null;
	private JEditorPane editorPane = null;
	private JScrollPane detalheScrollPane = null;
	
	private Certificado certificado = null;
	
	/**
	 * Holds every row from the four category lists, in the order that configurarDadosTabela adds
	 * them. Each row is an Object array of a DadosCertificadoVo and its label.
	 */
	private List todos = new ArrayList();
	/**
	 * The combo's map holds these same list instances, so a filter shows exactly the rows built
	 * here.
	 */
	private List versaoUm = new ArrayList();
	private List extensoes = new ArrayList();
	private List extensoesObrigatoria = new ArrayList();
	private List propriedades = new ArrayList();
	
	/**
	 * certificado must be assigned before inicializar, because building the table reads it.
	 */
	public DetalhesCertificados(Certificado certificado) {
		this.certificado = certificado;
		this.inicializar();
	}
	
	/**
	 * Row 0 holds the label and the combo. Row 1 holds the table across both columns, taking half
	 * of the spare height. Row 2 holds the detail pane with weight 0.4. A 15-pixel bottom inset
	 * separates every row except the last.
	 */
	private void inicializar() {
		this.setLayout(new GridBagLayout());
		
		Insets insets = new Insets(0, 0, 15, 0);
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.insets = insets;
		this.add(this.getMostrarLabel(), constraints);
		
		constraints = new GridBagConstraints();
		constraints.gridx = 1;
		constraints.weightx = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.insets = insets;
		this.add(this.getCamposComboBox(), constraints);
		
		constraints = new GridBagConstraints();
		constraints.gridy = 1;
		constraints.weightx = 1;
		constraints.weighty = 0.5;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.gridwidth = 2;
		constraints.insets = insets;
		this.add(this.getCamposScrollPane(), constraints);
		
		constraints = new GridBagConstraints();
		constraints.gridy = 2;
		constraints.weightx = 1;
		constraints.weighty = 0.4;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.gridwidth = 2;
		this.add(this.getDetalheScrollPane(), constraints);
	}

	private JLabel getMostrarLabel() {
		if(this.mostrarLabel == null) {
			this.mostrarLabel = new JLabel(
					strings.get("gerenciarcertificado.detalhes.label.mostrar"));
		}
		return this.mostrarLabel;
	}
	
	@SuppressWarnings("unchecked")
	private JComboBox getCamposComboBox() {
		if(this.camposComboBox == null) {
			String tituloTodos = strings
					.get("gerenciarcertificado.detalhes.combo.todos");
			String tituloVersaoUm = strings
					.get("gerenciarcertificado.detalhes.combo.versao1");
			String tituloExtensoes = strings
					.get("gerenciarcertificado.detalhes.combo.extensoes");
			String tituloExtensoesObrigatoria = strings
			.get("gerenciarcertificado.detalhes.combo.extensoes.obrigatorias");
			String tituloPropriedades = strings
					.get("gerenciarcertificado.detalhes.combo.propriedades");
			// Keyed by the localized titles. If two titles resolved to the same text, the later
			// put would win and both entries would show that one list.
			final Map listas = new HashMap();
			listas.put(tituloTodos, this.todos);
			listas.put(tituloVersaoUm, this.versaoUm);
			listas.put(tituloExtensoes, this.extensoes);
			listas.put(tituloExtensoesObrigatoria, this.extensoesObrigatoria);
			listas.put(tituloPropriedades, this.propriedades);
			this.camposComboBox = new JComboBox();
			this.camposComboBox.addItem(tituloTodos);
			this.camposComboBox.addItem(tituloVersaoUm);
			this.camposComboBox.addItem(tituloExtensoes);
			this.camposComboBox.addItem(tituloExtensoesObrigatoria);
			this.camposComboBox.addItem(tituloPropriedades);
			this.camposComboBox.addItemListener(new ItemListener() {				
				public void itemStateChanged(ItemEvent e) {
					// A selection change fires DESELECTED for the old item and SELECTED for the
					// new one. Filtering on SELECTED updates the table once per change.
					if(e.getStateChange() == ItemEvent.SELECTED) {
						// Looks up the list registered under the chosen title. getCamposTable is
						// called lazily here, so the combo can be built before the table.
						DetalhesCertificados.this.getCamposTable().setDados((List) listas.get(e.getItem().toString()));
					}			
				}
			});
		}
		return this.camposComboBox;
	}
	
	private JScrollPane getCamposScrollPane() {
		if(this.camposScrollPane == null) {
			this.camposScrollPane = SwingUtils.addScroll(this.getCamposTable());
			this.camposScrollPane.setBorder(BorderFactory.createLoweredBevelBorder());
		}
		return this.camposScrollPane;
	}
	
	private DefaultTable getCamposTable() {
		if(this.camposTable == null) {
			// The category lists are filled only here, guarded by the null check. A second call to
			// configurarDadosTabela would append every row again.
			this.camposTable = new DefaultTable(HEAD, this.configurarDadosTabela());
			DadosCertificadoRenderer renderer = new DadosCertificadoRenderer();
			// Column 0 holds the DadosCertificadoVo object itself, so it needs this renderer.
			// Column 1 holds the plain label string.
			this.camposTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
			this.camposTable.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
			this.camposTable.addMouseListener(new MouseAdapter(){
				public void mouseReleased(MouseEvent e) {
					// Read on release, after the click has updated the selection. The value is -1
					// when no row is selected.
					int linha = DetalhesCertificados.this.camposTable.getSelectedRow();
					// nenhuma linha selecionada
					if(linha < 0) {
						return;
					}
					// Takes the value object from column 0, which carries the font and the full
					// description.
					DadosCertificadoVo dados = (DadosCertificadoVo) DetalhesCertificados.this.camposTable.getValueAt(linha, 0);
					if(dados.getFont() != null) {
						DetalhesCertificados.this.getEditorPane().setFont(dados.getFont());
					} else {
						DetalhesCertificados.this.getEditorPane().setFont(DetalhesCertificados.this.editorFontDefault);
					}
					DetalhesCertificados.this.getEditorPane().setText(dados.getDescricao());
				}
			});
		}
		return this.camposTable;
	}
	
	private JEditorPane getEditorPane() {
		if(this.editorPane == null) {
			this.editorPane = new JEditorPane();
			this.editorPane.setEditable(false);
			// Saved before any row can change the font, so rows without a font fall back to the
			// look-and-feel default.
			this.editorFontDefault = this.editorPane.getFont();
			this.editorPane.setBorder(BorderFactory.createLoweredBevelBorder());
			this.editorPane.setCaretPosition(0);
		}
		return this.editorPane;
	}
	
	private JScrollPane getDetalheScrollPane() {
		if(this.detalheScrollPane == null) {
			this.detalheScrollPane = new JScrollPane(this.getEditorPane());
			// A preferred width of 1 leaves the width to the grid bag's fill and weight. The
			// height of 80 gives the pane a starting size.
			this.detalheScrollPane.setPreferredSize(new Dimension(1, 80));
			this.detalheScrollPane.setBorder(BorderFactory.createEmptyBorder());
			
		}
		return this.detalheScrollPane;
	}
	
	@SuppressWarnings("unchecked")
	private List configurarDadosTabela() {
		this.todos.addAll(this.configurarCamposVersaoUm());
		this.todos.addAll(this.configurarExtensoesNaoObrigatorias());
		this.todos.addAll(this.configurarExtensoesObrigatorias());
		this.todos.addAll(this.configurarPropriedades());
		return this.todos;
	}
	
	@SuppressWarnings("unchecked")
	private List configurarCamposVersaoUm() {
		// Category code passed to every version-1 row. Non-critical extensions use 1, critical
		// extensions 2 and properties 3.
		final int tipo = 0;
		DadosCertificadoVo dados = new DadosCertificadoVo(tipo);
		dados.setTitulo(DetalhesCertificados.VERSAO);
		// For example, version 3 yields "V3" as both label and description.
		String versao = "V" + certificado.getVersao();
		dados.setRotulo(versao);
		dados.setDescricao(versao);
		this.versaoUm.add(new Object[] {
				dados, dados.getRotulo()
		});
		
		dados = new DadosCertificadoVo(tipo);
		dados.setTitulo(DetalhesCertificados.SERIAL);
		// The serial bytes are turned to hex, grouped by StringUtils.addEspacos and then
		// upper-cased.
		String serial = ConversorUtil.toHexadecimal(certificado.getNumeroSerie().toByteArray());
		serial = StringUtils.addEspacos(serial, 4, 1);
		serial = serial.toUpperCase();
		dados.setRotulo(serial);
		dados.setDescricao(serial);
		versaoUm.add(new Object[] {
			dados, dados.getRotulo()
		});
		
		dados = new DadosCertificadoVo(tipo);
		dados.setTitulo(DetalhesCertificados.ALG_ASSINATURA);
		dados.setRotulo(certificado.getAlgoritimoAssinatura());
		dados.setDescricao(certificado.getAlgoritimoAssinatura());
		versaoUm.add(new Object[] {
				dados, dados.getRotulo()
		});
		
		dados = new DadosCertificadoVo(tipo);
		dados.setTitulo(DetalhesCertificados.EMISSOR);
		// The label keeps the issuer name as one line. The description below puts each name part
		// on its own line through configurarDominioNome.
		dados.setRotulo(this.certificado.getCertificado().getIssuerDN().toString());
		String descricao = this.certificado.getCertificado().getIssuerDN().toString();
		descricao = DetalhesCertificados.configurarDominioNome(descricao);
		dados.setDescricao(descricao);
		versaoUm.add(new Object[] {
				dados, dados.getRotulo()
		});
		
		dados = new DadosCertificadoVo(tipo);
		dados.setTitulo(DetalhesCertificados.INICIO_VALIDADE);
		dados.setRotulo(DetalhesCertificados.FORMATO.format(this.certificado.getInicioValidade()));
		dados.setDescricao(DetalhesCertificados.FORMATO.format(this.certificado.getInicioValidade()));
		versaoUm.add(new Object[] {
				dados, dados.getRotulo()
		});
		
		dados = new DadosCertificadoVo(tipo);
		dados.setTitulo(DetalhesCertificados.FIM_VALIDADE);
		dados.setRotulo(DetalhesCertificados.FORMATO.format(this.certificado.getFimValidade()));
		dados.setDescricao(DetalhesCertificados.FORMATO.format(this.certificado.getFimValidade()));
		versaoUm.add(new Object[] {
				dados, dados.getRotulo()
		});
		
		dados = new DadosCertificadoVo(tipo);
		dados.setTitulo(DetalhesCertificados.ASSUNTO);
		// As with the issuer, the label is the raw subject string and the description is split
		// line by line.
		dados.setRotulo(this.certificado.getCertificado().getSubjectDN().toString());
		descricao = this.certificado.getCertificado().getSubjectDN().toString();
		descricao = DetalhesCertificados.configurarDominioNome(descricao);
		dados.setDescricao(descricao);
		this.versaoUm.add(new Object[] {
				dados, dados.getRotulo()
		});
		
		dados = new DadosCertificadoVo(tipo);
		dados.setTitulo(DetalhesCertificados.CHAVE_PUBLICA);
		// The label shows only the key's algorithm name. The description holds the whole encoded
		// key in grouped hex, shown in monospace.
		dados.setRotulo(this.certificado.getChavePublica().getAlgorithm());
		String chave = ConversorUtil.toHexadecimal(certificado.getChavePublicaEncode());
		chave = StringUtils.addEspacos(chave, 4, 1);
		dados.setDescricao(chave.toUpperCase());
		dados.setFont(this.monospace);
		this.versaoUm.add(new Object[] {
			dados, dados.getRotulo()
		});
		return this.versaoUm;
	}
	
	@SuppressWarnings("unchecked")
	private List configurarExtensoesNaoObrigatorias() {
		// For a null or empty set nothing is added. The empty list is still returned, so its combo
		// entry shows an empty table.
		Set set = this.certificado.getExtensoesNaoCriticasIDs();
		if(set != null && !set.isEmpty()) {
			final int tipo = 1;
			this.extensoes.addAll(this.configurarExtensoes(set, tipo));
		}
		return this.extensoes;
	}
	
	@SuppressWarnings("unchecked")
	private List configurarExtensoesObrigatorias() {
		// Same flow as the non-critical case, but tagged with category 2 and kept in a separate
		// list.
		Set set = this.certificado.getExtensoesCriticasIDs();
		if(set != null && !set.isEmpty()) {
			final int tipo = 2;
			this.extensoesObrigatoria.addAll(this.configurarExtensoes(set, tipo));
		}
		return this.extensoesObrigatoria;
	}
	
	@SuppressWarnings("unchecked")
	private List configurarExtensoes(Set ids, int tipo) {
		List resultado = new ArrayList();
		Iterator iterator = ids.iterator();
		while(iterator.hasNext()) {
			String id = (String) iterator.next();
			ExtensaoConfig extensaoConfig = ExtensaoConfig.get(id);
			if(extensaoConfig != null) {
				resultado.add(extensaoConfig.configurar(this.certificado, tipo));
			} else {
				// Fallback for extensions with no dedicated layout: the id becomes the title and
				// the value is shown uninterpreted.
				byte[] bytes = this.certificado.getExtensao(id);
				DadosCertificadoVo dados = new DadosCertificadoVo(tipo);
				dados.setTitulo(id);
				String extensao = ConversorUtil.toHexadecimal(bytes);
				extensao = StringUtils.addEspacos(extensao, 2, 1);
				extensao = extensao.toUpperCase();
				dados.setRotulo(extensao);
				dados.setDescricao(extensao);
				resultado.add(new Object[] {
					dados, dados.getRotulo()
				});
			}
		}
		return resultado;
	}
	
	@SuppressWarnings("unchecked")
	private List configurarPropriedades() {
		DadosCertificadoVo dados = new DadosCertificadoVo(3);
		dados.setTitulo(DetalhesCertificados.ALG_ID);
		// If the hash name lookup returns null, the signature algorithm text is shown instead.
		String alg = AlgoritmoCriptograficoUtil.recuperarNomeHash(certificado.getAlgoritimoID());
		if(alg == null) {
			alg = certificado.getAlgoritimoAssinatura(); 
		}
		dados.setRotulo(alg);
		dados.setDescricao(alg);
		this.propriedades.add(new Object[] {dados, dados.getRotulo()});
		
		dados = new DadosCertificadoVo(3);
		dados.setTitulo(DetalhesCertificados.IMPRESSAO_DIGITAL);
		// The fingerprint is the SHA-1 digest of the whole certificate's encoding.
		byte[] bytes;
		// The checked exception is rethrown unchecked. A hashing failure therefore aborts building
		// the table, and with it the panel's construction.
		try {
			bytes = GeradorHashUtil.gerarHash(this.certificado.getCertificado().getEncoded());
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
		// The digest is turned to hex, grouped and upper-cased, then shown in monospace like the
		// public key.
		String ass = ConversorUtil.toHexadecimal(bytes);
		ass = ass.toUpperCase();
		ass = StringUtils.addEspacos(ass, 4, 1);
		ass = ass.toUpperCase();
		dados.setRotulo(ass);
		dados.setDescricao(ass);
		dados.setFont(this.monospace);
		this.propriedades.add(new Object[] {dados, dados.getRotulo()});
		return this.propriedades;
	}
	
	/**
	 * Appends a newline after each element from ConversorUtil.getDominioNome, including the last.
	 * For example, elements "CN=A" and "O=B" give "CN=A\nO=B\n". No elements give an empty string.
	 */
	private static String configurarDominioNome(String dn) {
		StringBuilder builder = new StringBuilder();
		Iterator nomes = ConversorUtil.getDominioNome(dn).iterator();
		while(nomes.hasNext()) {
			builder.append(nomes.next());
			builder.append("\n");
		}
		return builder.toString();
	}

}

package br.gov.branora.assinador.visao.util.tabela;

import br.gov.branora.assinador.gerencia.negocio.Certificado;
import br.gov.branora.assinador.visao.util.tabela.renderer.CertificadoChaveRenderer;
import br.gov.branora.assinador.visao.util.tabela.renderer.CertificadoRenderer;
import br.gov.branora.assinador.visao.util.tabela.renderer.DateRenderer;
import br.gov.branora.assinador.visao.util.tabela.renderer.FileRenderer;
import br.gov.branora.assinador.visao.util.tabela.renderer.NumberRenderer;
import br.gov.branora.assinador.visao.util.tabela.renderer.TableCellRenderer;
import br.gov.branora.assinador.visao.vo.CertificadoChaveVo;

import java.awt.Dimension;
import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;

/**
 * Classe de apresentação padrão das tabelas que configura e devidos componentes.
 * 
 */
public class DefaultTable extends JTable {

	/** Constante relacionada aos tipos padrões de renderização */
	private static final Map RENDERER_DEFAULT = new HashMap();

	/** Modelo de dados da tabela */
	private DefaultTableModel tableModel;
	
	/** Indicador de renderização ou não das tabelas */
	private boolean renderizar = true;

	static {
		// Carrega as definições de renderização
		RENDERER_DEFAULT.put(Date.class, new br.gov.branora.assinador.visao.util.tabela.renderer.DateRenderer());
		RENDERER_DEFAULT.put(Long.class, new br.gov.branora.assinador.visao.util.tabela.renderer.NumberRenderer());
		RENDERER_DEFAULT.put(Integer.class, new br.gov.branora.assinador.visao.util.tabela.renderer.NumberRenderer());
		RENDERER_DEFAULT.put(File.class, new FileRenderer());
		RENDERER_DEFAULT.put(Certificado.class, new CertificadoRenderer());
		RENDERER_DEFAULT.put(CertificadoChaveVo.class, new CertificadoChaveRenderer());
	}
	
	/**
	 * Construtor por tableModel.
	 * 
	 * @param _tableModel o modelo da tabela.
	 */
	public DefaultTable(DefaultTableModel _tableModel) {
		this.tableModel = _tableModel;
		inicializar();
	}

	/**
	 * Construtor por coluna.
	 * 
	 * @param colunas o array referente as colunas.
	 */
	public DefaultTable(String[] colunas) {
		this.tableModel = new DefaultTableModel(colunas);
		inicializar();
	}

	/**
	 * Construtor por coluna e indicadores de edição.
	 * 
	 * @param colunas o array referente as colunas.
	 * @param edicaoColunas os indicadores de edição.
	 */
	public DefaultTable(String[] colunas, boolean[] edicaoColunas) {
		this.tableModel = new DefaultTableModel(colunas, edicaoColunas);
		inicializar();
	}

	/**
	 * Construtor por coluna e array de linhas.
	 * 
	 * @param colunas o array referente as colunas.
	 * @param linhas o array de linhas.
	 */
	public DefaultTable(String[] colunas, List<Object[]> linhas) {
		this.tableModel = new DefaultTableModel(colunas, linhas);
		inicializar();
	}

	/**
	 * Construtor por coluna, array de linhas e indicades de edição.
	 * 
	 * @param colunas o array referente as colunas.
	 * @param linhas o array de linhas.
	 * @param edicao os indicadores de edição.
	 */
	public DefaultTable(String[] colunas, List<Object[]> linhas, boolean[] edicao) {
		this.tableModel = new DefaultTableModel(colunas, linhas, edicao);
		inicializar();
	}

	/**
	 * Inicializa componente de tabela.
	 */
	private void inicializar() {
		// Atribui o table model
		TableSorter sorter = new TableSorter(this.tableModel);
		// Column classes are read through the model set here, so it must be in place before
		// configurarRederer runs.
		setModel(sorter);
		// The sorter receives this table's header.
		sorter.setTableHeader(getTableHeader());
		
		setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		setShowGrid(false);
		setIntercellSpacing(new Dimension(0, 0));
		
		configurarRederer();
	}
	
	/**
	 * Atribui os dados as tabelas.
	 *
	 * @param dados o atributo dados.
	 */
	public void setDados(List dados) {
		tableModel.setLinhas(dados);
		// Column classes come from the first row, so renderers are chosen again after new data.
		// manterRenderer(true) skips this and keeps the current renderers.
		if (isRenderizar()) {
			configurarRederer();	
		}
	}
	
	/**
	 * Retorna a lista que contem os dados da tabela.
	 *
	 * @return o atributo dados.
	 */
	public List getDados() {
		return tableModel.getLinhas();
	}
	
	/**
	 * @return o renderizar
	 */
	public boolean isRenderizar() {
		return renderizar;
	}

	/**
	 * Configura se a tabela devera ser renderizada ou nao
	 *
	 * @param manter Se true nao devera renderizar
	 */
	public void manterRenderer(boolean manter) {
		// true turns off renderer reconfiguration in setDados, and false turns it back on.
		renderizar = !manter;
	}
	
	/**
	 * Retorna o valor pelo indicado da coluna.
	 * 
	 * @param linha a linha.
	 * @param classe o indicado.
	 * @return o valor.
	 */
	public Object getValorColuna(int linha, Class classe) {
		// Returns the first cell of the row, scanning columns in view order, that is an instance
		// of classe. Returns null if none matches.
		for (int i = 0; i < getColumnCount(); i++) {
			Object objeto = getValueAt(linha, i);
			if (classe.isInstance(objeto)) {
				return objeto;
			}
		}
		return null;		
	}
	
	/**
	 * Configura o renderização de acordo com o tipo de dado da coluna.
	 */
	private void configurarRederer() {
		// Configura os renderers
		for (int i = 0; i < getColumnCount(); i++) {
			TableCellRenderer renderer = null;
			Class classe = getColumnClass(i);
			// Tries the class itself, then its interfaces, then each superclass, until a renderer
			// is found. The loop ends when getSuperclass returns null past Object.
			while (renderer == null && classe != null) {
				// Obtém o renderer pela classe da coluna ou por suas interfaces
				renderer = (TableCellRenderer) RENDERER_DEFAULT.get(classe);
				if (renderer == null && classe.getInterfaces().length > 0) {
					Class[] interfaces = classe.getInterfaces();
					for (int j = 0; renderer == null && j < interfaces.length; j++) {
						renderer = (TableCellRenderer) RENDERER_DEFAULT.get(interfaces[j]);
					}
				}
				classe = classe.getSuperclass();
			}
			// A column with a null class or no matching entry keeps the JTable default renderer.
			if (renderer != null) {
				// Each column gets the object returned by getInstancia rather than the shared map
				// entry.
				getColumnModel().getColumn(i).setCellRenderer(renderer.getInstancia());
			}				
		}
	}

}

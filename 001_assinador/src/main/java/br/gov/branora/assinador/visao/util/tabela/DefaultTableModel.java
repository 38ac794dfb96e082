package br.gov.branora.assinador.visao.util.tabela;

import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Model para as tabelas.
 * 
 */
public class DefaultTableModel extends AbstractTableModel {

	/** Atributo das linhas da tabela */
	private List linhas;
	
	/** Atributo das colunas da tabela */
	private Object[] colunas;
	
	/** Configura a edição por colunas*/
	private boolean[] edicao = new boolean[4];

	/**
	 * Construtor por coluna.
	 * 
	 * @param _colunas o array referente as colunas.
	 */
	public DefaultTableModel(String[] _colunas) {
		// Rows start null, so the model reports itself empty until setLinhas is called. The edit
		// flags stay at the default of four false values.
		this.colunas = _colunas;
	}
	
	/**
	 * Construtor por coluna e indicadores de edição.
	 * 
	 * @param _colunas o array referente as colunas.
	 * @param _edicao os indicadores de edição.
	 */
	public DefaultTableModel(String[] _colunas, boolean[] _edicao) {
		this.colunas = _colunas;
		// Arrays and lists are kept by reference, not copied, so setValueAt writes into the
		// caller's row arrays.
		this.edicao = _edicao;
	}
	
	/**
	 * Construtor por coluna e array de linhas.
	 * 
	 * @param _colunas o array referente as colunas.
	 * @param _linhas o array de linhas.
	 */
	public DefaultTableModel(String[] _colunas, List<Object[]> _linhas) {
		this.linhas = _linhas;
		this.colunas = _colunas;
	}

	/**
	 * Construtor por coluna, array de linhas e indicadores de edição.
	 * 
	 * @param _colunas o array referente as colunas.
	 * @param _linhas o array de linhas.
	 * @param _edicao os indicadores de edição.
	 */
	public DefaultTableModel(String[] _colunas, List<Object[]> _linhas, boolean[] _edicao) {
		this.linhas = _linhas;
		this.colunas = _colunas;
		this.edicao = _edicao;
	}

	/** 
	 * Quantidade de colunas.
	 *  
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	public int getColumnCount() {
		// colunas must be non-null. Its length fixes the column count even when rows are longer.
		return colunas.length;
	}

	/**
	 * Quantidade de linhas da tabela.
	 *  
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	public int getRowCount() {
		if (isEmpty()) {
			return 0;
		}
		return linhas.size();
	}

	/**
	 * Pega o valor em uma célula específica.
	 *  
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	public Object getValueAt(int rowIndex, int columnIndex) {
		// On a null or empty list, any index returns null instead of failing.
		if (isEmpty()) {
			return null;
		}
		// Each row must be an Object[] with an entry for every column.
		Object[] linha = (Object[]) getLinhas().get(rowIndex);
		return linha[columnIndex];
	}

	/**
	 * Configura o valor em uma célula específica.
	 *  
	 * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
	 */
	public void setValueAt(Object value, int row, int col) {
		// Writes to an empty model are ignored.
		if (!isEmpty()) {
			Object[] linha = (Object[]) getLinhas().get(row);
			linha[col] = value;
			fireTableCellUpdated(row, col);
		}
	}
	
	/**
	 * Retorna se a célula é editável ou não.
	 * 
	 *  @return true se é edição || false se não edição.
	 */
	public boolean isCellEditable(int row, int col) {
		// Colunas sem indicador configurado não são editáveis
		return col < edicao.length && edicao[col];
	}
	
	/**
	 * Retorna o nome da coluna na tabela.
	 * 
	 * @param col a coluna na qual se deseja o nome.
	 * @return o nome da coluna.
	 */
	public String getColumnName(int col) {
		return colunas[col] != null ? colunas[col].toString() : null;
	}
	
	/**
	 * Retorna o tipo de classe da célula em especifica de acordo com a coluna.
	 * 
     * @param c o índice da coluna.
     * @return a classe.
	 */
	public Class getColumnClass(int c) {
		// The class comes from row 0 only. It is Object when the table is empty or that cell is
		// null, and other rows may hold other types.
		Object object = getValueAt(0, c);
		if(object != null) {
			return getValueAt(0, c).getClass();
		}
		return Object.class;
	}
	
	/**
	 * Verifica se a tabela está vazia ou não.
	 * 
	 * @return true se é nulo ou vazio, false se contem dados.
	 */
	public boolean isEmpty() {
		if (linhas == null || linhas.isEmpty()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Configura as linhas da tabela.
	 *
	 * @param list o atributo linhas.
	 */
	public void setLinhas(List list) {
		// null is accepted and makes the table empty. A full data-change event lets views reload.
		linhas = list;
		fireTableDataChanged();
	}
	
	/**
	 * Retorna as linhas da tabela.
	 * 
	 * @return a lista de linhas.
	 */
	public List getLinhas() {
		return this.linhas;
	}
	
}

/*
 * Shows another table model's rows sorted by a chosen column, through an array that maps each view
 * row to a model row; every cell read, write and editability check goes through that array. The
 * array is rebuilt when the wrapped model reports a change and when a header click picks or flips
 * a column, and the whole table is then reported changed. Until a column is clicked, rows keep the
 * wrapped model's order.
 */
package br.gov.branora.assinador.visao.util.tabela;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * Modelo que apresenta as linhas de outro modelo ordenadas pela coluna cujo cabeçalho foi
 * clicado; um novo clique na mesma coluna inverte a ordem.
 */
public class TableSorter extends AbstractTableModel {

	private TableModel modelo;
	private Integer[] indices = new Integer[0];
	private int coluna = -1;
	private boolean crescente = true;

	public TableSorter(TableModel _modelo) {
		modelo = _modelo;
		// Row positions change after resorting, so the source event's rows aren't forwarded: a
		// header-row event stays a structure change, and any other becomes a full data change.
		modelo.addTableModelListener(e -> {
			reordenar();
			fireTableChanged(e.getFirstRow() == TableModelEvent.HEADER_ROW
					? new TableModelEvent(TableSorter.this, TableModelEvent.HEADER_ROW) : new TableModelEvent(TableSorter.this));
		});
		reordenar();
	}

	public void setTableHeader(final JTableHeader cabecalho) {
		cabecalho.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				int clicada = cabecalho.getColumnModel().getColumnIndexAtX(e.getX());
				if (clicada < 0) {
					return;
				}
				clicada = cabecalho.getColumnModel().getColumn(clicada).getModelIndex();
				// A new column starts ascending and the same column flips: column 2 clicked twice
				// gives true, then false.
				crescente = clicada != coluna || !crescente;
				coluna = clicada;
				reordenar();
				fireTableDataChanged();
			}
		});
	}

	private void reordenar() {
		indices = new Integer[modelo.getRowCount()];
		for (int i = 0; i < indices.length; i++) {
			indices[i] = i;
		}
		if (coluna >= 0 && coluna < modelo.getColumnCount()) {
			Comparator<Integer> ordem = (a, b) -> comparar(modelo.getValueAt(a, coluna), modelo.getValueAt(b, coluna));
			Arrays.sort(indices, crescente ? ordem : ordem.reversed());
		}
	}

	@SuppressWarnings("unchecked")
	private static int comparar(Object a, Object b) {
		if (a == null || b == null) {
			// Nulls come first and equal each other; the descending order puts them last.
			return a == null ? (b == null ? 0 : -1) : 1;
		}
		// Only if b is an instance of a's class; an Integer against a Long falls through to text,
		// where "10" precedes "9".
		if (a instanceof Comparable && a.getClass().isInstance(b)) {
			return ((Comparable<Object>) a).compareTo(b);
		}
		return a.toString().compareToIgnoreCase(b.toString());
	}

	public int getRowCount() {
		return indices.length;
	}

	public int getColumnCount() {
		return modelo.getColumnCount();
	}

	@Override
	public String getColumnName(int c) {
		return modelo.getColumnName(c);
	}

	@Override
	public Class<?> getColumnClass(int c) {
		return modelo.getColumnClass(c);
	}

	@Override
	public boolean isCellEditable(int linha, int c) {
		return modelo.isCellEditable(indices[linha], c);
	}

	public Object getValueAt(int linha, int c) {
		return modelo.getValueAt(indices[linha], c);
	}

	@Override
	public void setValueAt(Object valor, int linha, int c) {
		modelo.setValueAt(valor, indices[linha], c);
	}
}

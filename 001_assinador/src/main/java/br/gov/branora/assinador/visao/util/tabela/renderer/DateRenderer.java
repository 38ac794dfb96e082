/*
 * Renders a date cell with a given DateFormat or the locale's default date-time format.
 */
package br.gov.branora.assinador.visao.util.tabela.renderer;

import java.text.DateFormat;

public class DateRenderer extends TableCellRenderer {

    private DateFormat formato;

	public DateRenderer() {
        formato         =   DateFormat.getDateTimeInstance();
	}

	public DateRenderer(DateFormat format) {
		this.formato	=	format;
	}

	public void setValue(Object value) {
		try {
			setText(value == null ? "" : formato.format(value));
		} catch (Exception e) {
			setText("");
		}
	}

}

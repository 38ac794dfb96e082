/*
 * Renders numbers right-aligned with a trailing three-space margin.
 */
package br.gov.branora.assinador.visao.util.tabela.renderer;

import javax.swing.SwingConstants;

public class NumberRenderer extends TableCellRenderer {

	private static final String MARGEM		=	"   ";

	public NumberRenderer() {
		setHorizontalAlignment(SwingConstants.RIGHT);
	}

	public void setValue(Object value) {
        try {
			Number valor	=	(Number) value;
			// intValue truncates, so 0.4 also counts as zero and shows only the margin; a
			// non-Number value throws ClassCastException and leaves the cell empty.
			boolean condicao =   valor == null || valor.intValue() == 0;
            setText(condicao ? MARGEM : (value.toString()	+	MARGEM));
        } catch (Exception ex) {
            setText("");
        }
	}

	
}

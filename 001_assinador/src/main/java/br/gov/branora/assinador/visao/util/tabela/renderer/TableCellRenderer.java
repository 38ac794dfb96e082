/*
 * Base renderer whose getInstancia makes a new object of the runtime subclass through its
 * no-argument constructor, rethrowing failures unchecked.
 */
package br.gov.branora.assinador.visao.util.tabela.renderer;

import javax.swing.table.DefaultTableCellRenderer;

public class TableCellRenderer extends DefaultTableCellRenderer {

    public DefaultTableCellRenderer getInstancia() {
        try {
            return (DefaultTableCellRenderer) getClass().newInstance();
        } catch (Exception ex) {
            throw new RuntimeException(ex.getMessage(), ex);
        }
    }

}

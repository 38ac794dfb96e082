/*
 * Lets a user pick one item from a collection of certificate objects in a modal Swing dialog that
 * shows a one-column, read-only table with an icon on each row. The constructor builds the dialog
 * and shows it. Because the dialog is modal, the constructor does not return until the OK button
 * hides it with a row selected, or until closing the window sets the cancel flag. The caller then
 * reads isCancelado or calls escolherCertificadoChave, which returns the selected row index. That
 * index equals the item's position in the collection's iteration order. addMensagem can show a
 * localized message above the table.
 */
package br.gov.branora.assinador.api;

import br.gov.branora.assinador.comum.util.PropriedadesUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.CancellationException;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

import org.bouncycastle.util.encoders.Base64;

public class SeletorCertificado {

    /**
     * Base64 image data. getTabela decodes it into the icon that the renderer draws beside every
     * row.
     */
    private static final String IMAGEM_CERT = 
        "R0lGODlhEAANALMKAEJZrqSpvDxSo8DAwI2WtiY5fiJUIoCAgFKkUt3c3P///wAAAAAAAAAAAAAAAAAAACH5BAEAAAoALAAAAAAQAA0AAAQ3EMlJq0Ip662RwQMQcJuHAYVAdl8SCMSamdxh30dCy2WL/zZdi8fCAH9CDHH2qTgnBoVhSq1aIwA7";
    /**
     * Localized texts are loaded once, when the class is initialized. HEAD holds the single column
     * header.
     */
    private static final PropriedadesUtil STRINGS = PropriedadesUtil.getStringsLocais();
    private static final String TITULO = STRINGS.get("titulo.api.seletorcertificado");
    private static final String LABEL = STRINGS.get("rotulo.api.seletorcertificado.selecione");
    private static final String[] HEAD = new String[] { LABEL };
    private JDialog dialog;
    private JPanel painel;
    private JTable table;
    /**
     * Table model rows: one element of the collection per row, in column 0, so row n is the n-th
     * element returned by the iterator.
     */
    private Object[][] certificados;
    private JLabel label;
    private JButton botaoOk;
    /**
     * Set only by the window-closing listener. The OK button never sets it.
     */
    private boolean cancelado;
    
    public SeletorCertificado(Collection _certificados) {
        init(null, _certificados);
    }

    public SeletorCertificado(Panel panel, Collection _certificados) {
        init(panel, _certificados);
    }

    /**
     * The rows must be filled before getTabela runs, because the table model is built from
     * certificados on first access. setVisible(true) comes last because, for a modal dialog, it
     * blocks until the dialog is hidden.
     */
    private void init(Panel panel, Collection _certificados) {
        dialog = new JDialog();
        dialog.setTitle(TITULO);
        dialog.setModal(true);
        // With a null panel, Swing centers the dialog on the screen.
        dialog.setLocationRelativeTo(panel);
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent _e) {
                dialog.setVisible(false);
                dialog.dispose();
                cancelado = true;
            }
        });
        certificados = configurarCertificados(_certificados);
        dialog.add(gerarPainel(addScroll(getTabela())));
        dialog.pack();
        dialog.setVisible(true);
    }

    public boolean isCancelado() {
        return cancelado;
    }

    /**
     * Returns the selected row, or throws CancellationException with a localized message when none
     * is selected (index -1). For example, if the second of three items is selected it returns 1.
     * It also hides the dialog and clears the selection, so a second call without a new selection
     * throws.
     */
    public Integer escolherCertificadoChave() {
        Integer indice = getTabela().getSelectedRow();
        if (indice > -1) {
            dialog.setVisible(false);
            getTabela().clearSelection();
            return indice;
        } else {
            String msg = STRINGS.get("excecao.api.seletorcertificado.acaocancelada");
            throw new CancellationException(msg);
        }
    }

    /**
     * Null or empty input is ignored. msg is a key: adicionarLabel shows the localized text for
     * it, not msg itself. pack resizes the dialog to fit the new label, and the chooser is shown
     * again, blocking until a new choice.
     */
    public void addMensagem(String msg) {
        if (msg != null && !msg.equals("")) {
            adicionarLabel(msg);
            dialog.pack();
            dialog.setVisible(true);
        }
    }

    /**
     * The collection size sets the row count. Each element is stored as is, and the default
     * renderer shows it through its toString.
     */
    private Object[][] configurarCertificados(Collection _certificados) {
        Object[][] tabela = new Object[_certificados.size()][1];
        int i = 0;
        for (Iterator iterator = _certificados.iterator(); iterator.hasNext();) {
            tabela[i++][0] = iterator.next();
        }
        return tabela;
    }

    private JPanel gerarPainel(Component componente) {
        painel = new JPanel(new BorderLayout());
        painel.add(componente, BorderLayout.CENTER);
        JPanel botaoPanel = new JPanel();
        botaoPanel.add(getBotaoOk());
        painel.add(botaoPanel, BorderLayout.SOUTH);
        return painel;
    }

    /**
     * The label and its panel are created on the first call and placed in the NORTH area. Later
     * calls only replace the text. painel must already exist, and init guarantees that.
     */
    private JLabel adicionarLabel(String msg) {
        if (this.label == null) {
            JPanel msgErro = new JPanel();
            this.label = new JLabel();
            label.setFont(new Font("Arial", Font.PLAIN, 11));
            label.setVisible(true);
            msgErro.add(label);
            painel.add(msgErro, BorderLayout.NORTH);
        }
        this.label.setText(STRINGS.get(msg));
        return label;
    }

    /**
     * Built once. A click with no row selected does nothing and leaves the dialog open. Hiding the
     * dialog is what lets the blocked constructor return.
     */
    private JButton getBotaoOk() {
        if (this.botaoOk == null) {
            this.botaoOk = new JButton(STRINGS.get("rotulo.api.seletorcertificado.botao.ok"));
            this.botaoOk.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (getTabela().getSelectedRow() > -1) {
                        dialog.setVisible(false);
                    }
                }
            });
        }
        return this.botaoOk;
    }

    /**
     * Built on first use and then cached, so every caller shares one table. Cells cannot be
     * edited. Single selection guarantees one index. One renderer instance carries the icon for
     * every cell of column 0.
     */
    private JTable getTabela() {
        if (table == null) {
            table = new JTable(new DefaultTableModel(certificados, HEAD) {
                public boolean isCellEditable(int _row, int _column) {
                    return false;
                }
            });
            table.setPreferredScrollableViewportSize(new Dimension(300, 140));
            table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
            table.setShowGrid(false);
            table.setIntercellSpacing(new Dimension(0, 0));
            DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
            Icon icon = new ImageIcon(Base64.decode(IMAGEM_CERT.getBytes()));
            renderer.setIcon(icon);
            table.getColumnModel().getColumn(0).setCellRenderer(renderer);
        }
        return table;
    }

    /**
     * The table sits inside a panel rather than directly in the viewport, so JTable does not
     * install its header automatically. setColumnHeaderView adds the header back.
     */
    private static JScrollPane addScroll(JTable table) {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(table);
        JScrollPane scrollPane = new JScrollPane(panel);
        scrollPane.setColumnHeaderView(table.getTableHeader());
        return scrollPane;
    }

    /**
     * Exposes the dialog, for example as a parent component for other windows.
     */
    public Component getComponente() {
        return this.dialog;
    }
    

}

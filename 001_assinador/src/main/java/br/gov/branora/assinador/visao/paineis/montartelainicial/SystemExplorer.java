/*
 * Shows a two-pane file explorer: a directory tree on the left, and on the right a table listing
 * the visible regular files of the chosen directory. Picking a directory refills the table, clears
 * the selection and asks the owning CorpoPanel to update its buttons and filter. Selecting rows
 * with the mouse or keyboard collects their File objects, publishes them to the Menu singleton and
 * updates the buttons again. If a selected file has vanished, the table is reloaded from the
 * current directory instead. CorpoPanel can also push its own file list into the table through
 * visualizarArquivos.
 */
package br.gov.branora.assinador.visao.paineis.montartelainicial;

import br.gov.branora.assinador.visao.util.PropriedadesUtil;
import br.gov.branora.assinador.visao.util.SwingUtils;
import br.gov.branora.assinador.visao.util.tabela.DefaultTable;

import com.zfqjava.swing.JDirChooser;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JSplitPane;
import javax.swing.UIManager;

public class SystemExplorer extends JSplitPane {

    /**
     * Column indexes into HEAD and into each row array. The NOME column stores the File itself,
     * and the selection code later reads it back from there.
     */
    private static final int NOME = 0;
    private static final int TAMANHO = 1;
    private static final int TIPO = 2;
    private static final int MODIFICADO = 3;
    private static PropriedadesUtil strings = PropriedadesUtil.getStringsLocais();
    private static final String[] HEAD = new String[4];

    static {
        HEAD[NOME] = strings.get("montartelainicial.tabela.nome");
        HEAD[TAMANHO] = strings.get("montartelainicial.tabela.tamanho");
        HEAD[TIPO] = strings.get("montartelainicial.tabela.tipo");
        HEAD[MODIFICADO] = strings.get("montartelainicial.tabela.modificado");
    }

    private CorpoPanel pai;
    private JDirChooser dirChooser;
    private DefaultTable table;
    private File[] arquivosSelecionados;

    public SystemExplorer(CorpoPanel corpo) {
        super();
        pai = corpo;
        inicializar();
    }

    /**
     * JSplitPane calls updateUI from its constructor, so these UIManager entries are already
     * cleared when inicializar builds the directory tree. The change is global and affects every
     * tree created afterwards.
     */
    @Override
    public void updateUI() {
        super.updateUI();
        UIManager.put("Tree.expandedIcon", null);
        UIManager.put("Tree.collapsedIcon", null);
    }

    private void inicializar() {
        setOrientation(JSplitPane.HORIZONTAL_SPLIT);
        setDividerLocation(200);
        setLeftComponent(getDirChooser());
        setRightComponent(SwingUtils.addScroll(getTable()));
    }

    private JDirChooser getDirChooser() {
        if (dirChooser == null) {
            dirChooser = new JDirChooser();
            dirChooser.addPropertyChangeListener(new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    File select = dirChooser.getSelectedFile();
                    File root = dirChooser.getRootFile();
                    // When the root itself is selected, the root is refreshed so the tree picks up
                    // entries added since it was last loaded.
                    if (select != null && select.getPath().equals(root.getPath())) {
                        dirChooser.refresh(root);
                    }
                    Object dir = evt.getNewValue();
                    if (dir != null) {
                        visualizarDiretorio(dir.toString());
                    }
                    // Any change of directory discards the previous table selection before the
                    // parent reconfigures its buttons.
                    arquivosSelecionados = null;
                    pai.configurarBotoes();
                    pai.restaurarFiltroComboBox();
                }
            });
        }
        return dirChooser;
    }

    private void visualizarDiretorio(String dir) {
        File file = new File(dir);
        if (file.exists()) {
            configurarVisualizacao(file.listFiles());
        }
    }

    private void configurarVisualizacao(File[] files) {
        if (files != null) {
            List linhas = new ArrayList();
            String arquivo = strings.get("montartelainicial.label.arquivo");
            String dir = strings.get("montartelainicial.label.diretorio");
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                // Only entries that exist and are neither directories nor hidden become rows. For
                // example, a folder holding a.txt, a hidden file and a subfolder yields a single
                // row for a.txt.
                if (file.exists() && !file.isDirectory() && !file.isHidden()) {
                    Object[] colunas = new Object[HEAD.length];
                    colunas[NOME] = files[i];
                    colunas[TAMANHO] = files[i].length();
                    colunas[TIPO] = files[i].isFile() ? arquivo : dir;
                    colunas[MODIFICADO] = new Date(files[i].lastModified());
                    linhas.add(colunas);
                }
            }
            getTable().setDados(linhas);
        } else {
            // A null listing, as File.listFiles returns for an unreadable path, empties the table.
            getTable().setDados(null);
        }
    }

    private DefaultTable getTable() {
        if (table == null) {
            table = new DefaultTable(HEAD);
            table.addMouseListener(new MouseAdapter() {
                public void mouseReleased(MouseEvent e) {
                    recuperarArquivosSelecionados();
                }
            });
            table.addKeyListener(new KeyAdapter() {
                public void keyReleased(KeyEvent e) {
                    recuperarArquivosSelecionados();
                }
            });
        }
        return table;
    }

    private void recuperarArquivosSelecionados() {
        int[] linhas = table.getSelectedRows();
        // Stays true for an empty selection, which publishes a zero-length array.
        boolean isSelecionado = true;
        List arquivos = new ArrayList();
        for (int i = 0; i < linhas.length; i++) {
            File arquivo = (File) table.getValueAt(linhas[i], NOME);
            // A file deleted since the listing was made stops the scan. The table is then rebuilt
            // from disk instead of publishing a partial selection.
            if (!arquivo.exists()) {
                isSelecionado = false;
                break;
            }
            arquivos.add(arquivo);
        }
        if (isSelecionado) {
            arquivosSelecionados = (File[]) arquivos.toArray(new File[0]);
            Menu.getMenu().setArquivosSelecionados(arquivosSelecionados);
            pai.configurarBotoes();
        } else {
            configurarVisualizacao(getDiretorioCorrente().listFiles());
        }
    }

    protected File[] getArquivosSelecionados() {
        return arquivosSelecionados;
    }

    /**
     * Falls back to the chooser's root when no directory is selected.
     */
    protected File getDiretorioCorrente() {
        File dir = getDirChooser().getSelectedFile();
        if (dir == null) {
            dir = getDirChooser().getRootFile();
        }
        return dir;
    }

    /**
     * A null list is ignored, so the table keeps its current rows rather than being cleared.
     */
    protected void visualizarArquivos(File[] arquivos) {
        if (arquivos != null) {
            configurarVisualizacao(arquivos);
        }
    }
}

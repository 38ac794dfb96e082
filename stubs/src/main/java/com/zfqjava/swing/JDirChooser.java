/*
 * Stand-in for the directory chooser component, which no registry serves: a tree of the
 * folders under the user's home, loaded as they are expanded. Selecting a folder fires a
 * "selectedFile" property change whose new value is that folder.
 */
package com.zfqjava.swing;

import java.awt.BorderLayout;
import java.io.File;
import java.util.Arrays;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class JDirChooser extends JPanel {

    private final File rootFile = new File(System.getProperty("user.home"));
    private final DefaultTreeModel model = new DefaultTreeModel(criarNo(rootFile));
    private final JTree tree = new JTree(model);
    private File selectedFile;

    public JDirChooser() {
        super(new BorderLayout());
        tree.addTreeWillExpandListener(new TreeWillExpandListener() {
            public void treeWillExpand(TreeExpansionEvent e) {
                carregarFilhos((DefaultMutableTreeNode) e.getPath().getLastPathComponent());
            }

            public void treeWillCollapse(TreeExpansionEvent e) {
            }
        });
        tree.addTreeSelectionListener(e -> {
            TreePath path = e.getNewLeadSelectionPath();
            File antigo = selectedFile;
            selectedFile = path == null ? null : (File) ((DefaultMutableTreeNode) path.getLastPathComponent())
                    .getUserObject();
            firePropertyChange("selectedFile", antigo, selectedFile);
        });
        carregarFilhos((DefaultMutableTreeNode) model.getRoot());
        add(new JScrollPane(tree), BorderLayout.CENTER);
    }

    public File getSelectedFile() {
        return selectedFile;
    }

    public File getRootFile() {
        return rootFile;
    }

    /** Reloads the folders under the given one. */
    public void refresh(File file) {
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();
        if (file.equals(rootFile)) {
            root.removeAllChildren();
            carregarFilhos(root);
            model.reload();
        }
    }

    private static DefaultMutableTreeNode criarNo(File pasta) {
        return new DefaultMutableTreeNode(pasta) {
            public String toString() {
                File f = (File) getUserObject();
                return f.getName().isEmpty() ? f.getPath() : f.getName();
            }

            public boolean isLeaf() {
                return false;
            }
        };
    }

    private static void carregarFilhos(DefaultMutableTreeNode no) {
        if (no.getChildCount() > 0) {
            return;
        }
        File[] pastas = ((File) no.getUserObject()).listFiles(File::isDirectory);
        if (pastas != null) {
            Arrays.sort(pastas);
            for (File pasta : pastas) {
                no.add(criarNo(pasta));
            }
        }
    }
}

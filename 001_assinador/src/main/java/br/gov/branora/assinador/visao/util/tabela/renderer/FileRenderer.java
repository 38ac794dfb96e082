/*
 * Renders a File cell as its name and an icon: existing files with a known extension get a bundled
 * classpath image, others get the platform's system icon, and missing files show no text and no
 * icon.
 */
package br.gov.branora.assinador.visao.util.tabela.renderer;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.filechooser.FileSystemView;

public class FileRenderer extends TableCellRenderer {

	private static final String DIR =   "/br/gov/branora/assinador/visao/imagens/";
	
    private static final Map ICONES;

    static {
        ICONES  =   new HashMap();
        ICONES.put(".cer", DIR + "certificado1.gif");
        ICONES.put(".p7s", DIR + "p7s_1.gif");
        ICONES.put(".tsr", DIR + "ts.gif");
    }

	public void setValue(Object value) {
        File f = (File)value;
        if (f.exists()) {
            configurarIcone(f);

        } else {
            setText("");
            setIcon(null);
        }
	}

    private void configurarIcone(File file) {
        setText(file.getName());

        Icon icon       =   null;
        String endereco =   null;
        // The extension runs from the last dot, dot included, so "a.tar.p7s" yields ".p7s"; the
        // map lookup is case-sensitive, so ".P7S" falls back to the system icon.
        int indice      =   file.getName().lastIndexOf(".");
        if (indice > -1) {
            endereco    =   (String) ICONES.get(file.getName().substring(indice));
            if (endereco != null) {
                icon    =   new ImageIcon(getClass().getResource(endereco));
            }
        }
        if (icon == null) {
            icon        =   FileSystemView.getFileSystemView().getSystemIcon(file);
        }

        setIcon(icon);
    }

}

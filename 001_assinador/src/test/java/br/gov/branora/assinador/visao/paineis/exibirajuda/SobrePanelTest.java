/*
 * Walks the About panel's direct children and, for every HTML editor pane, checks its first
 * anchor. The target must parse to the expected host, and the visible text must equal the target
 * without its scheme. Exactly two such panes must exist.
 */
package br.gov.branora.assinador.visao.paineis.exibirajuda;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.net.URI;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JEditorPane;

import org.junit.Test;

/** The About screen's two links are well-formed addresses, shown as their own text. */
public class SobrePanelTest {

    @Test
    public void linksSaoEnderecosBemFormados() throws Exception {
        int links = 0;
        for (Component c : new SobrePanel().getComponents()) {
            if (c instanceof JEditorPane) {
                Matcher link = Pattern.compile("href=\"(https?://([^\"]*))\">\\s*([^<]*?)\\s*</a>")
                        .matcher(((JEditorPane) c).getText());
                // With no anchor, find() returns false and group() then throws
                // IllegalStateException, which fails the test.
                link.find();
                assertEquals("localhost", new URI(link.group(1)).getHost());
                assertEquals(link.group(2), link.group(3));
                links++;
            }
        }
        assertEquals(2, links);
    }
}

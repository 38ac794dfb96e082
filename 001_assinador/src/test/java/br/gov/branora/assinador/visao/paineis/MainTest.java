/*
 * Starts the whole program and waits for the main frame to show the main panel. It then clicks
 * each enabled function button except "Assinar", expects a dialog for each, and checks that the
 * help dialog holds a help panel. Clicks run on the event thread while the test thread polls the
 * open windows.
 */
package br.gov.branora.assinador.visao.paineis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import br.gov.branora.assinador.visao.paineis.exibirajuda.AjudaPanel;
import br.gov.branora.assinador.visao.paineis.montartelainicial.FuncoesPanel;
import br.gov.branora.assinador.visao.paineis.montartelainicial.PrincipalPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** The Swing program from its own start (under Xvfb): splash, main screen, each function's screen. */
public class MainTest {

    /**
     * Depth-first, and it keeps descending into matches, so nested components of the same type are
     * all collected.
     */
    private static <T extends Component> List<T> procurar(Container raiz, Class<T> tipo) {
        List<T> achados = new ArrayList<T>();
        for (Component c : raiz.getComponents()) {
            if (tipo.isInstance(c)) {
                achados.add(tipo.cast(c));
            }
            if (c instanceof Container) {
                achados.addAll(procurar((Container) c, tipo));
            }
        }
        return achados;
    }

    /**
     * Waits up to 300 polls of 100 ms (about 30 s) for the frame whose content pane is the main
     * panel; returns null on timeout, which the caller's assertion reports.
     */
    private static Main principal() throws Exception {
        for (int i = 0; i < 300; i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof Main && ((JFrame) w).getContentPane() instanceof PrincipalPanel) {
                    return (Main) w;
                }
            }
            Thread.sleep(100);
        }
        return null;
    }

    /**
     * Returns the first showing dialog found, so each dialog must be disposed before the next
     * button is clicked.
     */
    private static JDialog abrir(final AbstractButton botao) throws Exception {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                botao.doClick();
            }
        });
        for (int i = 0; i < 300; i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    return (JDialog) w;
                }
            }
            Thread.sleep(100);
        }
        return null;
    }

    @Test
    public void abreATelaPrincipalECadaFuncaoAbreSuaTela() throws Exception {
        Main.main(new String[0]);
        Main main = principal();
        assertNotNull("main screen", main);
        assertNotNull(main.getJMenuBar());
        // Exactly one functions panel is expected; its buttons are the ones walked below.
        assertEquals(1, procurar(main.getContentPane(), FuncoesPanel.class).size());

        List<String> rotulos = new ArrayList<String>();
        for (AbstractButton b : procurar(procurar(main.getContentPane(), FuncoesPanel.class).get(0),
                AbstractButton.class)) {
            if (b.getText().isEmpty()) {
                continue; // the filter combo box's arrow
            }
            rotulos.add(b.getText());
            if (b.isEnabled() && !"Assinar".equals(b.getText())) {
                JDialog tela = abrir(b);
                assertNotNull(b.getText(), tela);
                if ("Ajuda".equals(b.getText())) {
                    assertEquals(1, procurar(tela.getContentPane(), AjudaPanel.class).size());
                }
                tela.dispose();
            }
        }
        // Labels are collected for every button, including "Assinar" and disabled ones, so all
        // five must be present even when not clicked.
        assertTrue(rotulos.toString(), rotulos.containsAll(java.util.Arrays.asList(
                "Assinar", "Verificar", "Certificados", "Configurações", "Ajuda")));
    }
}

/*
 * Drives the settings panels inside real dialogs and checks the persisted configuration. procurar
 * collects every match recursively, botao picks a button by its exact text, and clicarOk and
 * escolher click from a worker thread while polling open windows to answer the modal dialogs those
 * clicks open. The certificate test picks a certificate, then reopens the chooser and cancels. The
 * proxy test saves an enabled proxy with an empty port, expects OK to be refused with an error,
 * then saves a valid port and restores the proxy to disabled.
 */
package br.gov.branora.assinador.visao.paineis.manterconfiguracoes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import br.gov.branora.assinador.TestePki;
import br.gov.branora.assinador.controle.ConfiguracoesAcao;
import br.gov.branora.assinador.modelo.AssinadorFachada;
import br.gov.branora.assinador.modelo.negocio.configuracoes.ConfiguracaoGeral;
import br.gov.branora.assinador.modelo.negocio.configuracoes.Configuracoes;
import br.gov.branora.assinador.visao.util.tabela.DefaultTable;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.Test;

/** The settings screen loads the saved values, refuses an empty required field, and saves on OK. */
public class ConfiguracaoPanelTest {

    /**
     * Depth-first pre-order, and a matching container is still searched, so nested matches follow
     * their parent. The result is an empty list when nothing matches.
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

    /** Clicks OK off the event thread and returns the text of the error dialog it opens, or null. */
    private static String clicarOk(final JButton ok, JDialog tela) throws Exception {
        // The click runs off the test thread because OK may open a modal error dialog, which would
        // block the caller until disposed.
        Thread clique = new Thread(new Runnable() {
            public void run() {
                ok.doClick();
            }
        });
        clique.start();
        String erro = null;
        for (int i = 0; i < 100 && clique.isAlive(); i++) {
            for (Window w : Window.getWindows()) {
                // Any other showing dialog is taken as the error box: its first JOptionPane's
                // message is read as a String. The dialog is then disposed so the blocked doClick
                // can return; if several appear, the last one read wins.
                if (w instanceof JDialog && w != tela && w.isShowing()) {
                    erro = (String) procurar((JDialog) w, JOptionPane.class).get(0).getMessage();
                    w.dispose();
                }
            }
            Thread.sleep(100);
        }
        clique.join(5000);
        return erro;
    }

    /** The button's text, or the dialog's button of that text. */
    private static JButton botao(Container raiz, String texto) {
        // First button in depth-first order with exactly that text, or null when none has it.
        for (JButton b : procurar(raiz, JButton.class)) {
            if (texto.equals(b.getText())) {
                return b;
            }
        }
        return null;
    }

    /** Clicks "Escolher" off the event thread; in the chooser, picks the first certificate and OK, or Cancelar. */
    private static void escolher(final JButton escolher, boolean cancelar) throws Exception {
        Thread clique = new Thread(escolher::doClick);
        clique.start();
        for (int i = 0; i < 100 && clique.isAlive(); i++) {
            for (Window w : Window.getWindows()) {
                // Only showing windows are searched; the one holding a ListaCertificadosChave is
                // the chooser.
                List<ListaCertificadosChave> lista = w.isShowing() ? procurar(w, ListaCertificadosChave.class) : new ArrayList<ListaCertificadosChave>();
                if (!lista.isEmpty() && cancelar) {
                    botao(w, "Cancelar").doClick();
                } else if (!lista.isEmpty()) {
                    DefaultTable tabela = procurar(w, DefaultTable.class).get(0);
                    // Selection plus a synthetic mouse release, as on the store screen, so the
                    // chooser registers the row before OK is clicked.
                    tabela.setRowSelectionInterval(0, 0);
                    for (MouseListener ml : tabela.getMouseListeners()) {
                        ml.mouseReleased(new MouseEvent(tabela, MouseEvent.MOUSE_RELEASED, 0, 0, 1, 1, 1, false));
                    }
                    botao(w, "OK").doClick();
                }
            }
            Thread.sleep(100);
        }
        clique.join(5000);
    }

    /** A certificate chosen, then the chooser opened again and cancelled: the choice shown is kept. */
    @Test
    public void cancelarOSeletorMantemOCertificadoEscolhido() throws Exception {
        TestePki.preparar();
        ConfiguracaoGeral geral = new ConfiguracoesAcao().getConfiguracoes().getGeral();
        // Serial "0" stands for an earlier choice, so the final assertion shows the picked
        // certificate replaced it and survived the cancel.
        geral.setSerialCertificado("0"); // an earlier default certificate
        ConfiguracaoGeralPanel painel = new ConfiguracaoGeralPanel(geral);
        JDialog tela = new JDialog();
        tela.getContentPane().add(painel);
        tela.pack();
        tela.setVisible(true);
        try {
            // Only the "Sim:" radio whose parent also holds the "Escolher" button is clicked, the
            // option tied to choosing a certificate.
            for (JRadioButton sim : procurar(painel, JRadioButton.class)) {
                if ("Sim:".equals(sim.getText()) && procurar(sim.getParent(), JButton.class).contains(botao(painel, "Escolher"))) {
                    sim.doClick();
                }
            }
            // First pass picks the chooser's first row; second pass opens it again and presses
            // Cancelar.
            escolher(botao(painel, "Escolher"), false);
            escolher(botao(painel, "Escolher"), true);
            // The expected serial is the user certificate's, so that certificate must be the
            // chooser's first row.
            assertEquals(TestePki.usuario.getSerialNumber().toString(), painel.getConfiguracaoGeral().getSerialCertificado());
        } finally {
            tela.dispose();
        }
    }

    @Test
    public void portaDoProxyVaziaEhRecusadaEValoresValidosSaoSalvos() throws Exception {
        // An enabled proxy with an address and an empty port is saved first, so the panel loads
        // exactly that state.
        Configuracoes config = new ConfiguracoesAcao().getConfiguracoes();
        config.getProxy().setHabilitar("true");
        config.getProxy().setEndereco("proxy.local");
        config.getProxy().setPorta("");
        AssinadorFachada.getInstancia().salvarConfiguracoes(config);

        JDialog tela = new JDialog();
        tela.getContentPane().add(new ConfiguracaoPanel());
        tela.pack();
        tela.setVisible(true);
        JButton ok = null;
        JTextField porta = null;
        for (JButton b : procurar(tela.getContentPane(), JButton.class)) {
            if ("OK".equals(b.getText())) {
                ok = b;
            }
        }
        for (JTextField t : procurar(procurar(tela.getContentPane(), ConfiguracaoProxyPanel.class).get(0),
                JTextField.class)) {
            // The port field is the first enabled, empty text field in the proxy panel; it is
            // found only because the address field was loaded non-empty.
            if (t.isEnabled() && t.getText().isEmpty() && porta == null) {
                porta = t;
            }
        }
        assertNotNull(ok);
        assertNotNull("the saved address is loaded and the port is empty", porta);

        // The error text must name "Porta do proxy", and the settings dialog must stay showing.
        String erro = clicarOk(ok, tela);
        assertNotNull("an empty proxy port is refused", erro);
        assertTrue(erro, erro.contains("Porta do proxy"));
        assertTrue("the screen stays open", tela.isShowing());

        // With a valid port, no error dialog appears, the screen closes, and a fresh load of the
        // settings returns "3128".
        porta.setText("3128");
        assertEquals(null, clicarOk(ok, tela));
        assertTrue("OK closes the screen", !tela.isShowing());
        assertEquals("3128", new ConfiguracoesAcao().getConfiguracoes().getProxy().getPorta());

        config = new ConfiguracoesAcao().getConfiguracoes();
        config.getProxy().setHabilitar("false");
        AssinadorFachada.getInstancia().salvarConfiguracoes(config);
        tela.dispose();
    }
}

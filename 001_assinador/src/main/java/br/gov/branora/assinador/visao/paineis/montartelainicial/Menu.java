/*
 * Builds the main window's menu bar with three menus (sign/verify/settings/exit, file views,
 * help/about) and wires each item to its action. The bar keeps two pieces of state set from
 * outside: the body panel used to redisplay files, and the current file selection, which the
 * explorer table pushes in through the static getMenu reference. Signing and verification act on
 * that selection. The view items ask the body panel for the current directory and hand it a new
 * file list. Every item is built lazily but created during construction, so the enable/disable
 * helpers can be used as soon as the constructor returns.
 */
package br.gov.branora.assinador.visao.paineis.montartelainicial;

import br.gov.branora.assinador.controle.AssinaturaAcao;
import br.gov.branora.assinador.controle.TelaInicialAcao;
import br.gov.branora.assinador.modelo.excecao.FiltragemException;
import br.gov.branora.assinador.visao.paineis.comum.Popup;
import br.gov.branora.assinador.visao.paineis.exibirajuda.AjudaPanel;
import br.gov.branora.assinador.visao.paineis.exibirajuda.SobrePanel;
import br.gov.branora.assinador.visao.paineis.manterconfiguracoes.ConfiguracaoPanel;
import br.gov.branora.assinador.visao.paineis.verificarassinatura.VerificaAssinatura;
import br.gov.branora.assinador.visao.util.PropriedadesUtil;
import br.gov.branora.assinador.visao.util.SwingUtils;

import java.awt.Frame;
import java.awt.event.InputEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

public class Menu extends JMenuBar {

    /**
     * Mnemonics of the top-level menus, so Alt plus the key opens the matching menu.
     */
    public static final int ATALHO_PAI_ASSINAR = KeyEvent.VK_A;
    public static final int ATALHO_PAI_EXIBIR = KeyEvent.VK_E;
    public static final int ATALHO_PAI_AJUDA = KeyEvent.VK_J;
    
    public static final int ATALHO_ASSINAR = KeyEvent.VK_I;
    public static final int ATALHO_VERIFICAR = KeyEvent.VK_V;
    public static final int ATALHO_CONFIGURACAO = KeyEvent.VK_O;
    public static final int ATALHO_SAIR = KeyEvent.VK_S;
    public static final int ATALHO_CERTIFICADOS = KeyEvent.VK_C;
    public static final int ATALHO_ARQUIVOS_ASSINADOS = KeyEvent.VK_N;
    public static final int ATALHO_ARQUIVOS_TODOS = KeyEvent.VK_T;
    public static final int ATALHO_AJUDA = KeyEvent.VK_U;
    public static final int ATALHO_SOBRE = KeyEvent.VK_B;

    private static PropriedadesUtil strings = PropriedadesUtil.getStringsLocais();
    /**
     * Used only by the signed-files view to filter the current directory.
     */
    private TelaInicialAcao controle = new TelaInicialAcao();
    /**
     * Must be set through setCorpoPanel before the sign, all-files or signed-files items fire,
     * because their listeners dereference it without a null check.
     */
    private CorpoPanel corpoPanel;
    /**
     * Filled by setArquivosSelecionados after each table selection, and null until then.
     */
    private File[] arquivosSelecionados;

    /**
     * Holds the most recently constructed bar, so building a second Menu redirects every later
     * getMenu call to it.
     */
    private static Menu menu = null;
    private JMenu assinadorMenu = null;
    private JMenu exibirMenu = null;
    private JMenu ajudaMenu = null;
    private JMenuItem assinarItem = null;
    private JMenuItem verificarItem = null;
    private JMenuItem configuracoesItem = null;
    private JMenuItem sairItem = null;
    private JMenuItem assinadosItem = null;
    private JMenuItem todosItem = null;
    private JMenuItem ajudaItem = null;
    private JMenuItem sobreItem = null;

    public Menu() {
        super();
        // Registration happens before the items are built, so getMenu already returns this
        // instance while they are being created.
        menu = this;
        inicializar();
    }

    /**
     * The order of these calls fixes the left-to-right order of the menus on the bar.
     */
    private void inicializar() {
        add(getAssinadorMenu());
        add(getExibirMenu());
        add(getAjudaMenu());
    }

    private JMenu getAssinadorMenu() {
        if (assinadorMenu == null) {
            assinadorMenu = new JMenu();
            assinadorMenu.setText(strings.get("montartelainicial.menu.assinador"));
            assinadorMenu.setMnemonic(ATALHO_PAI_ASSINAR);
            assinadorMenu.add(getAssinarItem());
            assinadorMenu.add(getVerificarItem());
            // The separators set configuration and exit apart from the two file actions.
            assinadorMenu.addSeparator();
            assinadorMenu.add(getConfiguracoesItem());
            assinadorMenu.addSeparator();
            assinadorMenu.add(getSairItem());
        }
        return assinadorMenu;
    }

    private JMenu getExibirMenu() {
        if (exibirMenu == null) {
            exibirMenu = new JMenu();
            exibirMenu.setText(strings.get("montartelainicial.menu.exibir"));
            exibirMenu.setMnemonic(ATALHO_PAI_EXIBIR);
            exibirMenu.add(getAssinadosItem());
            exibirMenu.add(getTodosItem());
        }
        return exibirMenu;
    }

    private JMenu getAjudaMenu() {
        if (ajudaMenu == null) {
            ajudaMenu = new JMenu();
            ajudaMenu.setMnemonic(ATALHO_PAI_AJUDA);
            ajudaMenu.add(getAjudaItem());
            ajudaMenu.add(getSobreItem());
            ajudaMenu.setText(strings.get("montartelainicial.menu.ajuda"));
        }
        return ajudaMenu;
    }

    private JMenuItem getAssinarItem() {
        if (assinarItem == null) {
            assinarItem = new JMenuItem();
            assinarItem.setText(strings.get("montartelainicial.menu.assinar"));
            assinarItem.setMnemonic(ATALHO_ASSINAR);
            // The last argument false makes the accelerator fire on key press, not on release.
            KeyStroke keyStroke = KeyStroke.getKeyStroke(ATALHO_ASSINAR, InputEvent.ALT_MASK, false);
            assinarItem.setAccelerator(keyStroke);
            assinarItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The cast assumes the bar's root pane has a Frame as its direct parent, and
                    // fails with a ClassCastException otherwise.
                    Frame frame = (Frame) getRootPane().getParent();
                    AssinaturaAcao acao = new AssinaturaAcao();
                    // The selection may be null or empty here and is passed on as is. The file
                    // view is refreshed only when the action reports that a signature was made.
                    boolean assinou = acao.iniciarAssinatura(frame, arquivosSelecionados);
                    if (assinou) {
                        corpoPanel.visualizarArquivos();
                    }
                }
            });
        }
        return assinarItem;
    }

    private JMenuItem getVerificarItem() {
        if (verificarItem == null) {
            verificarItem = new JMenuItem();
            verificarItem.setText(strings.get("montartelainicial.menu.verificar"));
            verificarItem.setMnemonic(ATALHO_VERIFICAR);
            KeyStroke keyStroke = KeyStroke.getKeyStroke(ATALHO_VERIFICAR, InputEvent.ALT_MASK, false);
            verificarItem.setAccelerator(keyStroke);
            verificarItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // With no selection the item does nothing. With several files selected, only
                    // the first one is opened for verification.
                    if (arquivosSelecionados != null && arquivosSelecionados.length > 0) {
                        Frame frame = (Frame) getRootPane().getParent();
                        File file = arquivosSelecionados[0];
                        try {
                            VerificaAssinatura.abrir(frame, file);
                        } catch (Exception ex) {
                            SwingUtils.showErro(frame, ex.getMessage());
                        }
                    }
                }
            });
        }
        return verificarItem;
    }

    private JMenuItem getConfiguracoesItem() {
        if (configuracoesItem == null) {
            configuracoesItem = new JMenuItem();
            configuracoesItem.setText(strings.get("montartelainicial.menu.configuracoes"));
            configuracoesItem.setMnemonic(ATALHO_CONFIGURACAO);
            KeyStroke ks = KeyStroke.getKeyStroke(ATALHO_CONFIGURACAO, InputEvent.ALT_MASK, false);
            configuracoesItem.setAccelerator(ks);
            configuracoesItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    Frame frame = (Frame) getRootPane().getParent();
                    ConfiguracaoPanel.abrir(frame);
                }
            });
        }
        return configuracoesItem;
    }

    private JMenuItem getSairItem() {
        if (sairItem == null) {
            sairItem = new JMenuItem();
            sairItem.setText(strings.get("montartelainicial.menu.sair"));
            sairItem.setMnemonic(ATALHO_SAIR);
            KeyStroke keyStroke = KeyStroke.getKeyStroke(ATALHO_SAIR, InputEvent.ALT_MASK, false);
            sairItem.setAccelerator(keyStroke);
            sairItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Ends the whole JVM with status 0 at once, with no confirmation.
                    System.exit(0);
                }
            });
        }
        return sairItem;
    }

    private JMenuItem getTodosItem() {
        if (todosItem == null) {
            todosItem = new JMenuItem();
            todosItem.setText(strings.get("montartelainicial.menu.todosArquivos"));
            todosItem.setMnemonic(ATALHO_ARQUIVOS_TODOS);
            KeyStroke ks = KeyStroke.getKeyStroke(ATALHO_ARQUIVOS_TODOS, InputEvent.ALT_MASK, false);
            todosItem.setAccelerator(ks);
            todosItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Shows every entry of the current directory, which is the chooser's selection
                    // or else its root, with no filtering. File.listFiles returns null when the
                    // path cannot be listed.
                    File diretorio = corpoPanel.getDiretorioCorrente();
                    corpoPanel.visualizarArquivos(diretorio.listFiles());
                }
            });
        }
        return todosItem;
    }

    private JMenuItem getAssinadosItem() {
        if (assinadosItem == null) {
            assinadosItem = new JMenuItem();
            assinadosItem.setText(strings.get("montartelainicial.menu.assarquivos"));
            assinadosItem.setMnemonic(ATALHO_ARQUIVOS_ASSINADOS);
            KeyStroke ks = KeyStroke.getKeyStroke(ATALHO_ARQUIVOS_ASSINADOS, InputEvent.ALT_MASK, false);
            assinadosItem.setAccelerator(ks);
            assinadosItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    try {
                        File diretorio = corpoPanel.getDiretorioCorrente();
                        // A FiltragemException leaves the current view unchanged, and its message
                        // is shown with this menu bar as the dialog parent.
                        File[] arquivos = controle.filtrarArquivosAssinados(diretorio);
                        corpoPanel.visualizarArquivos(arquivos);
                    } catch (FiltragemException ex) {
                        SwingUtils.showErro(Menu.this, ex.getMessage());
                    }
                }
            });
        }
        return assinadosItem;
    }

    private JMenuItem getAjudaItem() {
        if (ajudaItem == null) {
            ajudaItem = new JMenuItem();
            ajudaItem.setText(strings.get("montartelainicial.menu.ajuda"));
            ajudaItem.setMnemonic(ATALHO_AJUDA);
            KeyStroke ks = KeyStroke.getKeyStroke(ATALHO_AJUDA, InputEvent.ALT_MASK, false);
            ajudaItem.setAccelerator(ks);
            ajudaItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    Frame frame = (Frame) getRootPane().getParent();
                    // A new dialog and help panel are built on every click, so no state carries
                    // over between openings.
                    Popup popup = new Popup(frame, new AjudaPanel(), 400, 420);
                    popup.setTitle(strings.get("montartelainicial.popup.titulo.ajuda"));
                    popup.setVisible(true);
                }
            });
        }
        return ajudaItem;
    }

    private JMenuItem getSobreItem() {
        if (sobreItem == null) {
            sobreItem = new JMenuItem();
            sobreItem.setText(strings.get("montartelainicial.menu.sobre"));
            sobreItem.setMnemonic(ATALHO_SOBRE);
            KeyStroke ks = KeyStroke.getKeyStroke(ATALHO_SOBRE, InputEvent.ALT_MASK, false);
            sobreItem.setAccelerator(ks);
            sobreItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    Frame frame = (Frame) getRootPane().getParent();
                    Popup popup = new Popup(frame, new SobrePanel(), 430, 440);
                    popup.setTitle(strings.get("montartelainicial.popup.titulo.sobre"));
                    popup.setVisible(true);
                }
            });
        }
        return sobreItem;
    }

    /**
     * Returns null until the first Menu has been constructed.
     */
    public static Menu getMenu() {
        return menu;
    }

    public void setCorpoPanel(CorpoPanel corpo) {
        corpoPanel = corpo;
    }

    public void setArquivosSelecionados(File[] arquivos) {
        arquivosSelecionados = arquivos;
    }

    /**
     * assinarItem and verificarItem are created in the constructor, so these helpers never see a
     * null item once construction has finished.
     */
    protected void habilitarAssinar(boolean b) {
        assinarItem.setEnabled(b);
    }

    protected void habilitarVerificar(boolean b) {
        verificarItem.setEnabled(b);
    }
}

package br.gov.branora.assinador.visao.paineis.exibirajuda;

import br.gov.branora.assinador.controle.LogAcao;
import br.gov.branora.assinador.visao.paineis.comum.Popup;
import br.gov.branora.assinador.visao.util.PropriedadesUtil;

import edu.stanford.ejalbert.BrowserLauncher;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class SobrePanel extends JPanel {
    
    private static PropriedadesUtil strings = PropriedadesUtil.getStringsLocais();
    
    /**
     * Used only to record failures from the fallback page viewer and from navigation inside it.
     */
    private LogAcao log = new LogAcao();
    
    private JButton botao;
    
    private JScrollPane scrollPane;
    private JEditorPane texto;
    
    private JLabel labelSistema;
    private JLabel labelTitulo;
    private JEditorPane labelUrlTitulo;
    private JEditorPane labelUrlSistema;
    private JLabel labelCopyrigth;
    private JLabel padroesLabel;
    
    public SobrePanel() {
        this.inicializar();
    }
    
    private void inicializar() {
        this.setLayout(new GridBagLayout());
        this.setBackground(Color.WHITE);
        
        // The constraints object is reused for each row and add keeps a copy, so each row sees the
        // values set so far. For example, fill BOTH, once set, carries over to every later row
        // until the button row resets it.
        GridBagConstraints constraints = new GridBagConstraints();
        int y = 0;
        
        constraints.gridy = y++;
        constraints.weightx = 1.0;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(10, 12, 0, 12);
        this.add(this.getLabelTitulo(), constraints);
        
        // The top inset alternates between 0 and 10 so each heading sits close to its link, with a
        // gap before the next group.
        constraints.insets.top = 0;
        constraints.gridy = y++;
        constraints.fill = GridBagConstraints.BOTH;
        this.add(this.getLabelUrlTitulo(), constraints);
        
        constraints.insets.top = 10;
        constraints.gridy = y++;
        this.add(this.getLabelSistema(), constraints);

        constraints.insets.top = 0;
        constraints.gridy = y++;
        constraints.fill = GridBagConstraints.BOTH;
        this.add(this.getLabelUrlSistema(), constraints);
        
        constraints.insets.top = 10;
        constraints.gridy = y++;
        this.add(this.getPadroesLabel(), constraints);

        constraints.insets.top = 0;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.gridy = y++;
        // The standards text is the only row with vertical weight, so it takes any extra height.
        constraints.weighty = 1.0;
        this.add(this.getScroll(), constraints);
        
        constraints.insets.top = 10;
        constraints.gridy = y++;
        constraints.weighty = 0.0;
        constraints.anchor = GridBagConstraints.CENTER;
        this.add(this.getLabelCopyrigth(), constraints);

        // Only the button drops fill, so its 70x20 preferred size is kept; the bottom inset of 10
        // applies to it as the last row.
        constraints.fill = GridBagConstraints.NONE;
        constraints.insets.bottom = 10;
        constraints.gridy = y++;
        this.add(this.getBotao(), constraints);
    }

    private JScrollPane getScroll() {
        if (this.scrollPane == null) {
            this.scrollPane = new JScrollPane(this.getTexto());
            this.scrollPane.setVisible(true);
        }
        return this.scrollPane;
    }

    private JEditorPane getTexto() {
        if(this.texto == null) {
            this.texto = new JEditorPane();
            this.texto.setEditable(false);
            // The HTML content type makes the tags built below render rather than show as text.
            this.texto.setContentType("text/html");
            this.texto.setBorder(BorderFactory.createEtchedBorder());
            
            StringBuilder builder = new StringBuilder();
            
            // Five localized standard descriptions are joined with blank lines between them, in a
            // small Tahoma font. The listener added below makes any links inside them clickable.
            builder.append("<font face='tahoma' style='font-size: 9px;'>").append(strings.get("exibirajuda.sobre.padroes.descricao.lea")).append("<br><br>")
            .append(strings.get("exibirajuda.sobre.padroes.descricao.rfc3280")).append("<br><br>")
            .append(strings.get("exibirajuda.sobre.padroes.descricao.rfc3161")).append("<br><br>")
            .append(strings.get("exibirajuda.sobre.padroes.descricao.rfc3852")).append("<br><br>")
            .append(strings.get("exibirajuda.sobre.padroes.descricao.rfc2630"))
            .append("</font>");
            
            this.texto.setText(builder.toString());
            
            this.texto.addHyperlinkListener(new HyperlinkListenerNova());
        }
        return this.texto;
    }
    
    private JButton getBotao() {
        if (this.botao == null) {
            this.botao = new JButton(strings.get("exibirajuda.sobre.botao"));
            this.botao.setPreferredSize(new Dimension(70, 20));
            this.botao.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Expects the panel's root pane to be held directly by a Dialog, which is
                    // hidden rather than disposed.
                    Dialog dialog = (Dialog) getRootPane().getParent();
                    dialog.setVisible(false);
                }
            });
        }
        return this.botao;
    }

    private JLabel getLabelTitulo() {
        if(this.labelTitulo == null) {
            this.labelTitulo = new JLabel(strings.get("exibirajuda.sobre.titulo"));
            this.labelTitulo.setFont(this.labelTitulo.getFont().deriveFont(Font.BOLD));
        }
        return this.labelTitulo;
    }
    
    private JEditorPane getLabelUrlTitulo() {
        if(this.labelUrlTitulo == null) {
            this.labelUrlTitulo = new JEditorPane();
            this.labelUrlTitulo.setContentType("text/html");
            
            StringBuilder builder = new StringBuilder("<HTML>")
                .append("<font face='tahoma' style='font-size: 9px;'>")
                .append("<a href='http://").append(strings.get("exibirajuda.sobre.titulo.url")).append("'>")          
                .append(strings.get("exibirajuda.sobre.titulo.url")).append("</a>").append(".").append("</font>").append("</HTML>");
            
            this.labelUrlTitulo.setText(builder.toString());
            // JEditorPane fires hyperlink events only when it is not editable, so this setting is
            // what makes the link clickable.
            this.labelUrlTitulo.setEditable(false);
            this.labelUrlTitulo.addHyperlinkListener(new HyperlinkListenerNova());
        }
        return this.labelUrlTitulo;
    }

    private JEditorPane getLabelUrlSistema() {
        if(this.labelUrlSistema == null) {
            this.labelUrlSistema = new JEditorPane();
            this.labelUrlSistema.setContentType("text/html");
            
            StringBuilder builder = new StringBuilder("<HTML>")
                .append("<font face='tahoma' style='font-size: 9px;'>")
                .append("<a href='https://").append(strings.get("exibirajuda.sobre.sistema.url")).append("'>")          
                .append(strings.get("exibirajuda.sobre.sistema.url")).append("</a>").append(".").append("</font>").append("</HTML>");
            
            this.labelUrlSistema.setText(builder.toString());
            this.labelUrlSistema.setEditable(false);
            this.labelUrlSistema.addHyperlinkListener(new HyperlinkListenerNova());
        }
        return this.labelUrlSistema;
    }
    
    private JLabel getLabelSistema() {
        if(this.labelSistema == null) {
            this.labelSistema = new JLabel(strings.get("exibirajuda.sobre.sistema"));
            this.labelSistema.setFont(this.labelSistema.getFont().deriveFont(Font.BOLD));
        }
        return this.labelSistema;
    }
    
    private JLabel getPadroesLabel() {
        if(this.padroesLabel == null) {
            this.padroesLabel = new JLabel(strings.get("exibirajuda.sobre.padroes.descricao"));
        }
        return this.padroesLabel;
    }
    
    private JLabel getLabelCopyrigth() {
        if(this.labelCopyrigth == null) {
            this.labelCopyrigth = new JLabel(strings.get("exibirajuda.sobre.copyrigth.texto"));
        }
        return this.labelCopyrigth;
    }
    
    // Abre o link no navegador; se falhar, exibe a pagina em um popup interno
    private class HyperlinkListenerNova implements HyperlinkListener {

        public void hyperlinkUpdate(HyperlinkEvent event) {
            // Only clicks are handled; the ENTERED and EXITED hover events are ignored.
            if(event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                try {
                    BrowserLauncher browser = new BrowserLauncher(null);
                    // Any exception from the launcher, including one thrown while creating it,
                    // falls through to the in-app viewer below.
                    browser.openURLinBrowser(event.getURL().toString());
                }
                catch (Exception e) {
                    try {
                        // In the fallback, this constructor loads the page from the URL itself. A
                        // load failure lands in the inner catch and is only logged.
                        JEditorPane htmlPane = new JEditorPane(event.getURL());
    
                        htmlPane.setEditable(false);
                        // Links inside the fallback page load in the same pane instead of opening
                        // further popups or browser windows.
                        htmlPane.addHyperlinkListener(new HyperlinkListenerSelf(htmlPane));
    
                        Dialog dialog = (Dialog) getRootPane().getParent();
                        // The popup is parented to the About dialog, sized 600 by 600 and titled
                        // with the full URL.
                        Popup popup = new Popup(dialog, new JScrollPane(htmlPane), 600, 600);
                        popup.setTitle(event.getURL().toString());
                        popup.setVisible(true);
                        popup = null;
                    }
                    catch (Exception ex) {
                        log.gerarLogManutencaoErro(ex.getMessage(), ex);
                    }
                }
            }
        }
    }
    
    // Navega dentro do proprio editor ao clicar em um link
    private class HyperlinkListenerSelf implements HyperlinkListener {
        
        /**
         * Pane whose content is replaced when one of its links is clicked.
         */
        private JEditorPane editor;
        
        public HyperlinkListenerSelf(JEditorPane _editor) {
            editor = _editor;
        }
        
        public void hyperlinkUpdate(HyperlinkEvent event) {
            if(event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                try {
                    // Loads the linked page into the same pane; errors such as an unreachable page
                    // go to the maintenance log.
                    editor.setPage(event.getURL());
                }
                catch (Exception ex) {
                    log.gerarLogManutencaoErro(ex.getMessage(), ex);
                }
            }
        }
    }
}

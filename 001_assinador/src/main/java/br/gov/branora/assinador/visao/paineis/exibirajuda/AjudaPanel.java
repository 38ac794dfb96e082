/*
 * Shows a help browser: a combo box lists the help topics supplied by AjudaAcao, and picking one
 * fills a read-only text pane with plain text built from that topic's concept, sequences, tabs and
 * steps. Every visible string is looked up by passing a key to strings. Components are built
 * lazily by their getters and laid out once in inicializar. The combo's item listener,
 * DescricaoAjuda, rebuilds the text whenever the selection changes. A chosen topic can be moved to
 * the top of the list, and the close button hides the enclosing Dialog.
 */
package br.gov.branora.assinador.visao.paineis.exibirajuda;

import br.gov.branora.assinador.controle.AjudaAcao;
import br.gov.branora.assinador.modelo.vo.AbaVo;
import br.gov.branora.assinador.modelo.vo.AjudaVo;
import br.gov.branora.assinador.visao.util.PropriedadesUtil;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

public class AjudaPanel extends JPanel {
    
    private static PropriedadesUtil strings = PropriedadesUtil.getStringsLocais();
    /**
     * Indent unit for the help text; tab descriptions use it twice, giving twelve spaces.
     */
    private static final String ESPACO = "      ";

    private AjudaAcao controle = new AjudaAcao();
    
    private JLabel label;
    private JComboBox combo;
    private JScrollPane scrollPane;
    private JTextPane texto;
    private JButton botao;
    
    /**
     * Topic placed first in the combo; it stays null when the panel is built with the no-argument
     * constructor.
     */
    private AjudaVo ajudaInicial;
    
    public AjudaPanel() {
        this.inicializar();
    }
    
    public AjudaPanel(String id) {
        // Must be set before inicializar, because building the combo there reads ajudaInicial to
        // reorder the list.
        this.ajudaInicial = this.controle.obterAjuda(id);
        this.inicializar();
    }

    private void inicializar() {

        this.setLayout(new GridBagLayout());
        this.setBackground(Color.WHITE);

        // One constraints object is reused row by row; add stores a copy, so later changes such as
        // insets.bottom only affect rows added afterwards.
        GridBagConstraints constraints = new GridBagConstraints();
        int y = 0;

        constraints.gridy = y++;
        constraints.weightx = 1.0;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(10, 12, 0, 12);
        this.add(this.getLabel(), constraints);

        constraints.gridy = y++;
        this.add(this.getCombo(), constraints);
        
        constraints.fill = GridBagConstraints.BOTH;
        constraints.gridy = y++;
        // Only the scroll row gets vertical weight, so it absorbs any extra height while the
        // label, combo and button keep their preferred size.
        constraints.weighty = 1.0;
        this.add(this.getScroll(), constraints);

        constraints.gridy = y++;
        constraints.weighty = 0.0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.CENTER;
        constraints.insets.bottom = 10;
        this.add(this.getBotao(), constraints);
    }

    private JLabel getLabel() {
        if(this.label == null) {
            this.label = new JLabel(strings.get("exibirajuda.titulo"));
        }
        return this.label;
    }

    private JComboBox getCombo() {
        if(this.combo == null) {
            
            this.combo = new JComboBox();
            // The listener is attached before any items are added. The first addItem on an empty
            // combo selects that item and fires a SELECTED event, so the text pane already shows
            // the first topic when the panel appears. That topic is the initial help, if one was
            // given.
            this.combo.addItemListener(new DescricaoAjuda());
            
            List<AjudaVo> listaAjuda = this.controle.listarElementosAjuda();

            // A ajuda inicial, se informada, aparece primeiro na lista
            if(listaAjuda.contains(ajudaInicial)) {
                // Removing the topic and then inserting it at index 0 keeps it from appearing
                // twice; the other topics keep their order.
                listaAjuda.remove(ajudaInicial);
                listaAjuda.add(0, ajudaInicial);
            }
            
            for (AjudaVo ajuda : listaAjuda) {
                // Item keeps the id for the later lookup, while its toString supplies the resolved
                // description as the visible combo entry.
                combo.addItem(new Item(ajuda.getId(), strings.get(ajuda.getDescricao())));
            }
        }
        return this.combo;
    }

    private JTextPane getTexto() {
        if (this.texto == null) {
            this.texto = new JTextPane();
            this.texto.setEditable(false);
            this.texto.setBorder(BorderFactory.createEtchedBorder());
        }
        return this.texto;
    }

    private JScrollPane getScroll() {
        if (this.scrollPane == null) {
            this.scrollPane = new JScrollPane(this.getTexto());
            this.scrollPane.setVisible(true);
        }
        return this.scrollPane;
    }

    private JButton getBotao() {
        if (this.botao == null) {
            this.botao = new JButton(strings.get("exibirajuda.botao"));
            this.botao.setPreferredSize(new Dimension(70, 20));
            this.botao.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Assumes the panel's root pane is held directly by a Dialog; the dialog is
                    // hidden, not disposed, so it can be shown again.
                    Dialog dialog = (Dialog) getRootPane().getParent();
                    dialog.setVisible(false);
                }
            });
        }
        return this.botao;
    }
    
    private class DescricaoAjuda implements ItemListener {

        public void itemStateChanged(ItemEvent evento) {

            // There is no state check. On a change, Swing sends DESELECTED for the old item and
            // then SELECTED for the new one, so the text is built twice and the pane ends on the
            // new topic.
            Item item = (Item) evento.getItem();
            if(item.id != null && !item.id.equals("")) {
                getTexto().setText(montarTexto(item.id));
                // Moves the caret back to the top so the view starts at the first line rather than
                // wherever setText left the caret.
                getTexto().setCaretPosition(0);
            }
            else {
                getTexto().setText("");
            }
        }
        
        private String montarTexto(String id) {
            
            AjudaVo ajuda = controle.obterAjuda(id);
            
            StringBuilder builder = new StringBuilder();
            
            // Sections come in a fixed order: the concept line, then sequences, tabs and steps.
            // Each of the last three is skipped when its list is null.
            builder.append(strings.get("exibirajuda.label.conceito")).append(": ").append(strings.get(ajuda.getConceito())).append("\n");
            
            this.montarSequencias(ajuda.getSequencias(), builder);
            this.montarAbas(ajuda.getAbas(), builder);
            this.montarPassos(ajuda.getPassos(), builder);

            return builder.toString();
        }
        
        private void montarPassos(List<String> passos, StringBuilder builder) {
            
            if(passos == null) return;
            
            builder.append(strings.get("exibirajuda.label.passo.a.passo")).append("\n");
            for (int i = 0; i < passos.size(); i++) {
                String passo = passos.get(i);
                // Steps are numbered from 1. For i = 0 the line is six spaces, then "1) ", then
                // the resolved step text.
                builder.append(ESPACO).append((i+1)).append(") ").append(strings.get(passo)).append("\n");
            }
        }
        
        private void montarAbas(List<AbaVo> abas, StringBuilder builder) {

            if(abas == null) return;
            
            builder.append("\n");
            for (AbaVo aba : abas) {
                builder.append(ESPACO).append(strings.get(aba.getTitulo())).append("\n");
                // Each tab gets its title at one indent and its description at two, followed by an
                // empty line that separates it from the next tab.
                builder.append(ESPACO).append(ESPACO).append(strings.get(aba.getDescricao())).append("\n\n");
            }
        }
        
        private void montarSequencias(List<String> sequencias, StringBuilder builder) {
            
            if(sequencias == null) return;
            
            for (String sequencia : sequencias) {
                builder.append(ESPACO).append(strings.get(sequencia)).append("\n");
            }
        }
    }
    
    private class Item {
        
        private String nome;
        private String id;
        
        public Item(String _id, String _nome) {
          this.id = _id;
          this.nome = _nome;
        }

        /**
         * The combo displays this value.
         */
        public String toString() {
          return nome;
        }
      }
}

/*
 * Shows a white panel that lists certificate alerts, each marked with an error icon, above a bold
 * yes/no question and OK/Cancel buttons. The constructor stores the alerts and calls inicializar,
 * which builds each component through a lazy getter and places them in three GridBag rows. Each
 * button stores Boolean.TRUE or Boolean.FALSE as the enclosing Popup's result and then hides that
 * popup.
 */
package br.gov.branora.assinador.visao.paineis.assinardocumento;

import br.gov.branora.assinador.visao.paineis.comum.Popup;
import br.gov.branora.assinador.visao.util.MarcadorLista;
import br.gov.branora.assinador.visao.util.PropriedadesUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Painel usado para exibir todos os alertas/erros que passaram pela validação
 * do certificado e perguntar se é pra continuar a assinatura.
 * 
 */
@SuppressWarnings({"unchecked", "serial"})
public class AlertaCertificado extends JPanel {
  
  private static PropriedadesUtil strings = PropriedadesUtil.getStringsLocais();
  
  // Raw collection passed straight to MarcadorLista; this class never reads or changes it.
  private Collection alertas;
  
  private JPanel listaAlertasPanel;
  
  private JLabel continuarLabel;
  
  private JPanel botoesPanel;
  
  private JButton okButton;
  
  private JButton cancelarButton;
  
  public AlertaCertificado(Collection _alertas) {
    this.alertas = _alertas;
    // Must run after alertas is assigned, because getListaAlertasPanel hands that field to
    // MarcadorLista while building the list.
    inicializar();
  }
  
  private void inicializar() {
    setLayout(new GridBagLayout());
    setBackground(Color.WHITE);
    
    GridBagConstraints constraints = new GridBagConstraints();
    constraints.fill = GridBagConstraints.VERTICAL;
    constraints.gridx = 0;
    constraints.gridy = 0;
    // Row weights are 1.0, 0.4 and 0, so about 1.0/1.4 ≈ 71% of any spare height goes to the alert
    // list and the rest to the question row.
    constraints.weightx = 0.6;
    constraints.weighty = 1.0;
    add(getListaAlertasPanel(), constraints);
    
    // The same constraints object is reused, so row 2 also gets these insets and the SOUTH anchor.
    constraints.fill = GridBagConstraints.NONE;
    constraints.gridy = 1;
    constraints.weighty = 0.4;
    constraints.insets = new Insets(4, 5, 4, 5);
    constraints.anchor = GridBagConstraints.SOUTH;
    add(getContinuarLabel(), constraints);
    
    constraints.gridy = 2;
    constraints.weighty = 0;
    add(getBotoesPanel(), constraints);
  }
  
  private JPanel getListaAlertasPanel() {
    if (listaAlertasPanel == null) {
      String imagemSrc = "/br/gov/branora/assinador/visao/imagens/erro.gif";
      Icon icon = new ImageIcon(getClass().getResource(imagemSrc));
      Font font = new Font("Tahoma", Font.PLAIN, 12);
      listaAlertasPanel = new MarcadorLista(alertas, font, icon);
      // Yields white only because inicializar calls setBackground before any getter runs.
      listaAlertasPanel.setBackground(getBackground());
    }
    return listaAlertasPanel;
  }
  
  private JLabel getContinuarLabel() {
    if (continuarLabel == null) {
      continuarLabel = new JLabel(
          strings.get("assinardocumento.label.alerta.certificado.pergunta.continuar"));
      continuarLabel.setFont(new Font("Tahoma", Font.BOLD, 12));
    }
    return continuarLabel;
  }
  
  private JPanel getBotoesPanel() {
    if (botoesPanel == null) {
      botoesPanel = new JPanel(new GridBagLayout());
      // Same ordering rule as the list panel: the white background must already be set.
      botoesPanel.setBackground(getBackground());
      
      GridBagConstraints constraints = new GridBagConstraints();
      constraints.gridx = 0;
      constraints.gridy = 0;
      constraints.insets = new Insets(4, 5, 4, 5);
      
      botoesPanel.add(getOkButton(), constraints);
      constraints.gridx = 1;
      botoesPanel.add(getCancelarButton(), constraints);
    }
    return botoesPanel;
  }
  
  private JButton getOkButton() {
    if (okButton == null) {
      okButton = new JButton(strings.get("assinardocumento.label.alerta.certificado.botao.ok"));
      okButton.setPreferredSize(new Dimension(70, 20));
      okButton.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          // Requires this panel to sit inside a Popup; any other parent makes this cast throw
          // ClassCastException.
          Popup popup = (Popup) getRootPane().getParent();
          popup.setResultado(Boolean.TRUE);
          // The popup is hidden, not disposed, so its stored result stays readable afterwards.
          popup.setVisible(false);
        }
      });
    }
    return okButton;
  }
  
  private JButton getCancelarButton() {
    if (cancelarButton == null) {
      cancelarButton = new JButton();
      cancelarButton.setText(strings.get("assinardocumento.label.alerta.certificado.botao.cancelar"));
      cancelarButton.setPreferredSize(new Dimension(70, 20));
      cancelarButton.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          Popup popup = (Popup) getRootPane().getParent();
          // Boolean.FALSE is stored here; a popup closed without either button keeps whatever
          // result it already had.
          popup.setResultado(Boolean.FALSE);
          popup.setVisible(false);
        }
      });
    }
    return cancelarButton;
  }
}

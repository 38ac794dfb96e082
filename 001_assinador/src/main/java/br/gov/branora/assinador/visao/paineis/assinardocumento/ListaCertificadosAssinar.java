package br.gov.branora.assinador.visao.paineis.assinardocumento;

import br.gov.branora.assinador.comum.excecoes.certificado.CertificadoPropositoException;
import br.gov.branora.assinador.modelo.vo.MensagemVo;
import br.gov.branora.assinador.visao.paineis.comum.Popup;
import br.gov.branora.assinador.visao.paineis.gerenciarcertificado.ListaCertificadosChavePanel;
import br.gov.branora.assinador.visao.util.PropriedadesUtil;
import br.gov.branora.assinador.visao.vo.CertificadoChaveVo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Collection;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Painel utilizado para exibir os certificados do usuário para assinar todos os arquivos da
 * listagem atual.
 * 
 */
@SuppressWarnings({"unchecked", "serial"})
public class ListaCertificadosAssinar extends Assinatura {
  
  private static PropriedadesUtil strings = PropriedadesUtil.getStringsLocais();
  
  private ListaCertificadosChavePanel listaCertificados = null;
  
  private JButton assinarButton = null;
  
  private JButton cancelarButton = null;
  
  /**
   * Cria uma nova instancia da lista de certificados para assinatura
   * 
   * @param files
   *          arquivos a ser assinados
   */
  public ListaCertificadosAssinar(File[] files) {
    super(files);
    inicializar();
  }
  
  /**
   * Inicializa o painel, colocando seus componentes de interface.
   */
  public void inicializar() {
    setBackground(Color.WHITE);
    setLayout(new BorderLayout());
    add(getListaCertificados(), BorderLayout.CENTER);
  }
  
  /*
   * (non-Javadoc)
   * 
   * @see br.gov.branora.assinador.visao.paineis.assinardocumento.Assinatura#alertarErrosCertificado(java.util.Collection)
   */
  @Override
  boolean alertarErrosCertificado(Collection erros) {
    // escondendo a lista de certificados
    Dialog dialog = (Dialog) getRootPane().getParent();
    if (dialog != null) {
      dialog.setVisible(false);
    }
    // After the list is hidden it is never shown again in this class, so rejecting the alerts
    // leaves it closed.
    return super.alertarErrosCertificado(erros);
  }
  
  /*
   * (non-Javadoc)
   * 
   * @see br.gov.branora.assinador.visao.paineis.assinardocumento.Assinatura#assinar()
   */
  @Override
  boolean assinar() throws CertificadoPropositoException {
    // The outcome is written into the list popup so that abrir can read it once the modal call
    // returns.
    boolean resultado = super.assinar();
    Popup popup = (Popup) getRootPane().getParent();
    if (popup != null) {
      // This runs after super.assinar has already shown the result popup and hidden this dialog.
      // The value stays readable after hiding.
      popup.setResultado(resultado);
    }
    return resultado;
  }
  
  /*
   * (non-Javadoc)
   * 
   * @see br.gov.branora.assinador.visao.paineis.assinardocumento.Assinatura#informarPropositoInvalido()
   */
  @Override
  void informarPropositoInvalido() {
    // escondendo a lista de certificados
    Dialog dialog = (Dialog) getRootPane().getParent();
    if (dialog != null) {
      dialog.setVisible(false);
    }
    
    super.informarPropositoInvalido();
  }
  
  /*
   * (non-Javadoc)
   * 
   * @see br.gov.branora.assinador.visao.paineis.assinardocumento.Assinatura#informarResultado(java.util.Collection)
   */
  @Override
  void informarResultado(Collection<MensagemVo> resultado) {
    // escondendo a lista de certificados
    Dialog dialog = (Dialog) getRootPane().getParent();
    if (dialog != null) {
      dialog.setVisible(false);
    }
    super.informarResultado(resultado);
  }
  
  /**
   * Abre o painel da lista de certificados do usuário para assinar os arquivos informados.
   * 
   * @param window
   * @param arquivos
   * @return se foi assinado algum arquivo ou não
   */
  public static boolean abrir(Window window, File[] arquivos) {
    Popup popup = null;
    // Building the panel lays out its components through inicializar in the constructor, before
    // the popup wraps it.
    JPanel painel = new ListaCertificadosAssinar(arquivos);
    int width = 500;
    int height = 300;
    
    try {
      // The owner may be a Dialog or a Frame. A failed cast picks the Frame constructor, and any
      // other Window type fails there.
      popup = new Popup((Dialog) window, painel, width, height);
    } catch (java.lang.ClassCastException e) {
      popup = new Popup((Frame) window, painel, width, height);
    }
    popup.setTitle(strings.get("assinardocumento.lista.certificados.popup.titulo"));
    
    // Modal. It returns only after a cancel, a purpose error, an alert rejection or a finished
    // batch hides the dialog.
    popup.setVisible(true);
    Boolean assinou = (Boolean) popup.getResultado();
    popup = null;
    // A null result, such as a cancel or a rejected alert, counts as nothing signed.
    if (assinou != null && assinou) {
      return true;
    } else {
      return false;
    }
  }
  
  /**
   * Painel com a lista de certificados para basear a seleção.
   * 
   * @return ListaCertificadosChavePanel
   */
  private ListaCertificadosChavePanel getListaCertificados() {
    if (listaCertificados == null) {
      listaCertificados = new ListaCertificadosChavePanel();
      // coloca o botão assinar na posição 0
      listaCertificados.addBotao(getAssinarButton(), 0);
      listaCertificados.addBotao(getCancelarButton(), 2);
      listaCertificados.addSelecaoListaListener(new MouseAdapter() {
        public void mouseReleased(MouseEvent e) {
          // The sign button is enabled only while an entry with a non-null CertificadoChave is
          // selected, and is re-checked on each mouse release in the list.
          getAssinarButton().setEnabled(isCertificadoSelecionado());
        }
      });
    }
    return listaCertificados;
  }
  
  /**
   * Botão para cancelar a seleção dos certificados
   * 
   * @return JButton
   */
  private JButton getCancelarButton() {
    if (cancelarButton == null) {
      cancelarButton = new JButton();
      cancelarButton.setText(strings.get("assinardocumento.lista.certificados.botao.cancelar"));
      cancelarButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          Dialog dialog = (Dialog) getRootPane().getParent();
          // Hides the dialog without setting a result, so abrir returns false.
          dialog.setVisible(false);
        }
      });
    }
    return cancelarButton;
  }
  
  /**
   * Botão para confirmar a assinatura dos arquivos com o certificado selecionado.
   * 
   * @return JButton
   */
  private JButton getAssinarButton() {
    if (assinarButton == null) {
      assinarButton = new JButton();
      assinarButton.setText(strings.get("assinardocumento.lista.certificados.botao.assinar"));
      assinarButton.setEnabled(false);
      assinarButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // Checked again because a selection change made without a mouse release may not have
          // updated the enabled state.
          if (isCertificadoSelecionado()) {
            CertificadoChaveVo vo = getListaCertificados().getCertSelecionado();
            // The returned boolean is ignored here. The overridden assinar has already stored it
            // in the popup.
            efetuarAssinatura(vo.getCertificadoChave());
          }
        }
      });
    }
    return assinarButton;
  }
  
  private boolean isCertificadoSelecionado() {
    CertificadoChaveVo vo = getListaCertificados().getCertSelecionado();
    if (vo != null && vo.getCertificadoChave() != null) { return true; }
    return false;
  }
}

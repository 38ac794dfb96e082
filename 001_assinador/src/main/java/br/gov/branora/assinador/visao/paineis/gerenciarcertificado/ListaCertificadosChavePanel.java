/*
 * Swing panel that lists the certificates found in the key stores the controller reports, plus a
 * separate table of stores that came back with no certificates. The constructor calls inicializar,
 * which first loads both lists through configurarCertificados and only then lays out the
 * components, since the store table appears only when such stores exist. Choosing a store and
 * pressing the list button asks for a PIN, appends that store's certificates to the shared
 * certificate list, refreshes the table under the current filter and drops the store row. Choosing
 * a certificate row enables a button that shows its details, and the combo box switches between
 * all certificates and an ICP-Brasil filtered view.
 */
package br.gov.branora.assinador.visao.paineis.gerenciarcertificado;

import br.gov.branora.assinador.controle.GerenciaAcao;
import br.gov.branora.assinador.controle.LogAcao;
import br.gov.branora.assinador.gerencia.negocio.ArmazemChaveInfo;
import br.gov.branora.assinador.gerencia.negocio.Certificado;
import br.gov.branora.assinador.gerencia.negocio.CertificadoChave;
import br.gov.branora.assinador.modelo.vo.ArmazemCertificadosChaveVo;
import br.gov.branora.assinador.visao.util.PropriedadesUtil;
import br.gov.branora.assinador.visao.util.SwingUtils;
import br.gov.branora.assinador.visao.util.tabela.DefaultTable;
import br.gov.branora.assinador.visao.util.tabela.renderer.DateRenderer;
import br.gov.branora.assinador.visao.vo.CertificadoChaveVo;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.naming.AuthenticationException;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellRenderer;

public class ListaCertificadosChavePanel extends JPanel {

  /**
   * Must stay declared above ARMAZ_HEAD and CERT_HEAD, because static fields initialize in source
   * order and both header arrays read it.
   */
  private static PropriedadesUtil strings = PropriedadesUtil.getStringsLocais();

  private static final String[] ARMAZ_HEAD = new String[] { strings
      .get("gerenciarcertificado.listacertificados.armazem.cabecalho") };

  /**
   * The four headers line up with the four-element rows built by configurarLista: the value
   * object, issuer, validity start and validity end.
   */
  private static final String[] CERT_HEAD = new String[] {
      strings.get("gerenciarcertificado.listacertificados.certificado.cabecalho.para"),
      strings.get("gerenciarcertificado.listacertificados.certificado.cabecalho.por"),
      strings.get("gerenciarcertificado.listacertificados.certificado.cabecalho.inicio"),
      strings.get("gerenciarcertificado.listacertificados.certificado.cabecalho.fim") };

  private LogAcao log = new LogAcao();

  private GerenciaAcao controle = new GerenciaAcao();

  private JLabel selecioneLabel;

  private JComboBox filtroComboBox;

  private DefaultTable armazemTable;

  private DefaultTable listaTable;

  private JPanel botoesPanel;

  private JButton detalharButton;

  private JButton listarButton;

  /**
   * Each row is a one-element array holding a CertificadoChaveVo built from store info only. This
   * list is both the store table's data and what removerArmazemSelecionado edits.
   */
  private List<Object[]> armazens;

  /**
   * Unfiltered master list. It grows as stores are unlocked, and the filter always starts from it.
   */
  private List<Object[]> certificados;

  /**
   * Set by a click on the store table and cleared after that store has been listed successfully.
   */
  private ArmazemChaveInfo armazemSelecionado;

  /**
   * Last certificate row clicked. It is not cleared when the table data is replaced.
   */
  private CertificadoChaveVo certSelecionado;

  /**
   * Painel de listagem de certificados e de armazéns de chaves.
   */
  public ListaCertificadosChavePanel() {
    super();
    inicializar();
  }

  /**
   * configurarCertificados must run before the armazens check below, and the lazy getters build
   * the tables with whatever the lists hold at that moment.
   */
  public void inicializar() {
    configurarCertificados();
    setBackground(Color.WHITE);
    setLayout(new GridBagLayout());

    int y = 0;

    // Only in this branch are the store table and the list button added, and they are added first,
    // at component indexes 0 and 1. atualizarPainel depends on that position.
    if (armazens != null && !armazens.isEmpty()) {
      GridBagConstraints g = new GridBagConstraints();
      g.gridy = y++;
      g.weightx = 1;
      g.weighty = 0.45;
      g.fill = GridBagConstraints.BOTH;
      g.insets = new Insets(6, 12, 6, 12);
      g.gridwidth = 2;
      add(SwingUtils.addScroll(getArmazemTable()), g);

      g = new GridBagConstraints();
      g.gridy = y++;
      g.insets = new Insets(0, 12, 0, 12);
      g.gridwidth = 2;
      g.gridwidth = 2;
      add(getListarButton(), g);
    }

    // The label and the combo box share row y, and y advances only after the combo. With stores,
    // rows are 0 store table, 1 button, 2 label and combo, 3 certificates, 4 buttons. Without
    // stores they run from 0 to 2.
    GridBagConstraints g = new GridBagConstraints();
    g.gridy = y;
    g.anchor = GridBagConstraints.WEST;
    g.insets = new Insets(6, 12, 6, 12);
    add(getSelecioneLabel(), g);

    g = new GridBagConstraints();
    g.gridy = y++;
    g.gridx = 1;
    g.weightx = 1;
    g.anchor = GridBagConstraints.EAST;
    g.insets = new Insets(6, 12, 6, 12);
    add(getFiltroComboBox(), g);

    g = new GridBagConstraints();
    g.gridy = y++;
    g.weightx = 1;
    g.weighty = 1;
    g.fill = GridBagConstraints.BOTH;
    g.insets = new Insets(0, 12, 0, 12);
    g.gridwidth = 2;
    add(SwingUtils.addScroll(getListaTable()), g);

    g = new GridBagConstraints();
    g.gridy = y;
    g.weightx = 1;
    g.fill = GridBagConstraints.BOTH;
    g.insets = new Insets(0, 12, 6, 12);
    g.gridwidth = 2;
    add(getBotoesPanel(), g);
  }

  /**
   * The index is the position inside the button panel. The detail button starts at 0, so index 0
   * places the new button before it.
   */
  public void addBotao(JButton botao, int index) {
    getBotoesPanel().add(botao, index);
  }

  public CertificadoChaveVo getCertSelecionado() {
    return certSelecionado;
  }

  /**
   * The caller's listener is added next to the internal one, which updates the value that
   * getCertSelecionado returns.
   */
  public void addSelecaoListaListener(MouseListener ml) {
    getListaTable().addMouseListener(ml);
  }

  private JLabel getSelecioneLabel() {
    if (selecioneLabel == null) {
      selecioneLabel = new JLabel();
      selecioneLabel.setText(strings.get("gerenciarcertificado.label.selecionecert"));
      selecioneLabel.setFont(new Font("Arial", Font.BOLD, 14));
    }

    return selecioneLabel;
  }

  /**
   * Items are matched by their localized text. Index 0 is "all" and index 1 is ICP-Brasil, and
   * listarCertificadosArmazem relies on that order.
   */
  private JComboBox getFiltroComboBox() {
    if (filtroComboBox == null) {
      final String todos = strings.get("gerenciarcertificado.botao.todoscerts");
      final String icp = strings.get("gerenciarcertificado.botao.certsicp");
      filtroComboBox = new JComboBox();
      filtroComboBox.addItem(todos);
      filtroComboBox.addItem(icp);

      filtroComboBox.addItemListener(new ItemListener() {

        public void itemStateChanged(ItemEvent event) {
          // A change of item also fires DESELECTED for the old item, so only SELECTED events
          // reload the table, once per change.
          if (event.getStateChange() == ItemEvent.SELECTED) {
            String item = event.getItem().toString();

            if (item.equals(todos)) {
              getListaTable().setDados(certificados);
            } else if (item.equals(icp)) {
              getListaTable().setDados(listarCertificadosICPBrasil());
            }
          }
        }
      });
    }

    return filtroComboBox;
  }

  private DefaultTable getArmazemTable() {
    if (armazemTable == null) {
      armazemTable = new DefaultTable(ARMAZ_HEAD, armazens);
      armazemTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      armazemTable.addMouseListener(new MouseAdapter() {

        public void mouseReleased(MouseEvent e) {
          // With no selection getSelectedRow returns -1, and isRowSelected(-1) is false, so the
          // handler does nothing.
          int linha = armazemTable.getSelectedRow();

          if (armazemTable.isRowSelected(linha)) {
            // Column 0 of a store row holds the object built by configurarObjeto.
            CertificadoChaveVo vo = (CertificadoChaveVo) armazemTable.getValueAt(linha, 0);
            armazemSelecionado = vo.getArmazemChaveInfo();
            getListarButton().setEnabled(armazemSelecionado != null);
          }
        }
      });
    }

    return armazemTable;
  }

  private DefaultTable getListaTable() {
    // Columns 2 and 3 are where configurarLista puts the validity start and end dates.
    final int dataInicio = 2;
    final int dataFim = 3;

    if (listaTable == null) {
      listaTable = new DefaultTable(CERT_HEAD, certificados);
      DateFormat formato = DateFormat.getDateInstance();

      TableCellRenderer rendererData = new DateRenderer(formato);
      listaTable.getColumnModel().getColumn(dataInicio).setCellRenderer(rendererData);
      listaTable.getColumnModel().getColumn(dataFim).setCellRenderer(rendererData);
      listaTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      listaTable.addMouseListener(new MouseAdapter() {

        public void mouseReleased(MouseEvent e) {
          int linha = listaTable.getSelectedRow();

          if (listaTable.isRowSelected(linha)) {
            Object objeto = listaTable.getValorColuna(linha, CertificadoChaveVo.class);
            certSelecionado = (CertificadoChaveVo) objeto;
            // Details are offered only when the row carries a parsed certificate.
            boolean estado = certSelecionado.getCertificado() != null;
            getDetalharButton().setEnabled(estado);
          }
        }
      });
    }

    return listaTable;
  }

  private JPanel getBotoesPanel() {
    if (botoesPanel == null) {
      botoesPanel = new JPanel();
      botoesPanel.add(getDetalharButton());
      botoesPanel.setBackground(getBackground());
    }

    return botoesPanel;
  }

  private JButton getDetalharButton() {
    if (detalharButton == null) {
      detalharButton = new JButton();
      detalharButton.setText(strings.get("gerenciarcertificado.botao.detalhar"));
      detalharButton.setEnabled(false);
      detalharButton.addActionListener(new ActionListener() {

        public void actionPerformed(ActionEvent e) {
          if (certSelecionado != null) {
            // The panel must be inside a Dialog. Otherwise this cast throws ClassCastException.
            Dialog dialog = (Dialog) getRootPane().getParent();
            CertificadoPanel.abrir(dialog, certSelecionado.getCertificado());
          }
        }
      });
    }

    return detalharButton;
  }

  private JButton getListarButton() {
    if (listarButton == null) {
      listarButton = new JButton();
      listarButton.setText(strings.get("gerenciarcertificado.botao.listar"));
      listarButton.setEnabled(false);
      listarButton.addActionListener(new ActionListener() {

        public void actionPerformed(ActionEvent e) {
          if (armazemSelecionado != null) {
            listarCertificadosArmazem();
          }
        }
      });
    }

    return listarButton;
  }

  @SuppressWarnings("unchecked")
  private List listarCertificadosICPBrasil() {
    try {
      Collection lista = new ArrayList();
      Iterator iterator = certificados.iterator();

      while (iterator.hasNext()) {
        Object[] linha = (Object[]) iterator.next();
        CertificadoChaveVo vo = (CertificadoChaveVo) linha[0];
        lista.add(vo.getCertificadoChave());
      }

      return configurarLista(controle.filtrarCertificadosICPBrasil(lista));
    } catch (Exception e) {
      log.gerarLogManutencaoErro(e.getMessage(), e);
      SwingUtils.showErro(e.getMessage());
      return null;
    }
  }

  @SuppressWarnings("unchecked")
  private void configurarCertificados() {
    try {
      armazens = new Vector<Object[]>();
      certificados = new ArrayList<Object[]>();
      Collection colecao = controle.listarCertificadosChaves();

      Iterator iterator = colecao.iterator();
      while (iterator.hasNext()) {
        ArmazemCertificadosChaveVo vo = (ArmazemCertificadosChaveVo) iterator.next();

        if (vo.getCertificados() == null || vo.getCertificados().isEmpty()) {
          armazens.add(configurarObjeto(vo.getArmazemChaveInfo()));
        } else {
          certificados.addAll(configurarLista(vo.getCertificados()));
        }
      }
    } catch (Exception e) {
      log.gerarLogManutencaoErro(e.getMessage(), e);
      SwingUtils.showErro(e.getMessage());
    }
  }

  @SuppressWarnings("unchecked")
  private List configurarLista(Collection _certificados) {
    List linhas = new ArrayList();
    Iterator iterator = _certificados.iterator();

    while (iterator.hasNext()) {
      Object[] objetos = new Object[4];
      CertificadoChave certChave = (CertificadoChave) iterator.next();
      Certificado certificado = controle.gerarCertificado(certChave.getCertificado());
      String emitidoPor = certificado.getEmitidoPor();
      ArmazemChaveInfo info = certChave.getArmazemChaveInfo();
      objetos[0] = new CertificadoChaveVo(info, certChave, certificado);
      objetos[1] = emitidoPor == null ? "" : emitidoPor;
      objetos[2] = certificado.getInicioValidade();
      objetos[3] = certificado.getFimValidade();
      linhas.add(objetos);
    }

    return linhas;
  }

  private Object[] configurarObjeto(ArmazemChaveInfo info) {
    return new Object[] { new CertificadoChaveVo(info) };
  }

  @SuppressWarnings("unchecked")
  private void listarCertificadosArmazem() {
    String msg = strings.get("gerenciarcertificado.listacertificados.pergunta.pin");
    ArmazemChaveInfo info = armazemSelecionado;

    try {
      String pin = SwingUtils.abrirJanelaSenha(msg);

      if (pin != null) {
        // The PIN is stored on the selected store's info before the controller lists that store.
        info.setPinKeyStore(pin.toCharArray());
        // Appended, so certificates already loaded from other stores stay in the list.
        certificados.addAll(configurarLista(controle.listarCertificados(info)));
        // The table keeps the filter that the combo box shows.
        getListaTable().setDados(getFiltroComboBox().getSelectedIndex() == 0 ? certificados : listarCertificadosICPBrasil());
        removerArmazemSelecionado();
      }
    } catch (AuthenticationException ex) {
      String erro = strings.get("gerenciarcertificado.excecao.autenticacao");
      SwingUtils.showErro(erro);
    } catch (Exception ex) {
      SwingUtils.showErro(info.getNome() + ": " + ex.getMessage());
    }
  }

  /**
   * A store with a name is matched by name. One without a name is matched by provider name and key
   * store type. Only the first match is removed.
   */
  private void removerArmazemSelecionado() {
    if (armazemSelecionado != null) {
      for (int i = 0; i < armazens.size(); i++) {
        Object[] linha = armazens.get(i);
        CertificadoChaveVo vo = (CertificadoChaveVo) linha[0];
        String nome = armazemSelecionado.getNome();
        ArmazemChaveInfo info = vo.getArmazemChaveInfo();

        if (nome != null) {
          if (nome.equals(info.getNome())) {
            armazens.remove(i);
            break;
          }
        } else {
          if (info.getNomeProvedor().equals(armazemSelecionado.getNomeProvedor())
              && info.getTipoKeyStore().equals(armazemSelecionado.getTipoKeyStore())) {
            armazens.remove(i);
            break;
          }
        }
      }

      // The unlocked store is no longer a row, so nothing is selected and there is nothing to list.
      armazemSelecionado = null;
      getListarButton().setEnabled(false);
      atualizarPainel();
    }
  }

  /**
   * Once the last store row is gone, the two components at index 0 are removed twice: the store
   * table's scroll pane and then the list button, which shifted down into index 0. Later calls
   * would remove other components, but with no rows left nothing can trigger a later call.
   */
  private void atualizarPainel() {
    if (armazens == null || armazens.isEmpty()) {
      remove(0);
      remove(0);
    }

    getArmazemTable().setDados(armazens);
    // Redraws the panel after its rows or components change.
    updateUI();
  }
}

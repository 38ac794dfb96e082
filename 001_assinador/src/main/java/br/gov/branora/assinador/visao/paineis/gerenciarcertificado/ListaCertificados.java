/*
 * Shows the certificates the controller returns in a four-column table: the certificate itself,
 * its issuer, and the start and end of its validity. A combo box chooses which controller list
 * fills the table. Choosing a new filter reloads the rows, clears the stored selection and
 * disables the detail button. Releasing the mouse over a selected row stores that certificate and
 * enables the button, which opens CertificadoPanel in the enclosing dialog. OK hides the dialog,
 * and the static abrir method wraps the panel in a Popup owned by a given window.
 */
package br.gov.branora.assinador.visao.paineis.gerenciarcertificado;

import br.gov.branora.assinador.controle.GerenciaAcao;
import br.gov.branora.assinador.controle.LogAcao;
import br.gov.branora.assinador.gerencia.negocio.Certificado;
import br.gov.branora.assinador.visao.paineis.comum.Popup;
import br.gov.branora.assinador.visao.util.PropriedadesUtil;
import br.gov.branora.assinador.visao.util.SwingUtils;
import br.gov.branora.assinador.visao.util.tabela.DefaultTable;
import br.gov.branora.assinador.visao.util.tabela.renderer.CertificadoRenderer;
import br.gov.branora.assinador.visao.util.tabela.renderer.DateRenderer;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellRenderer;

public class ListaCertificados extends JPanel {

	/**
	 * Static so that HEAD, also static, can read the localized header texts when the class loads.
	 */
	private static PropriedadesUtil strings = PropriedadesUtil.getStringsLocais();

	/**
	 * Header order must match the positions in the Object[4] rows built by configurarLista and the
	 * column indices used in getListaTable.
	 */
	private static final String[] HEAD = new String[] {
			strings.get("gerenciarcertificado.listacertificados.certificado.cabecalho.para"),
			strings.get("gerenciarcertificado.listacertificados.certificado.cabecalho.por"),
			strings.get("gerenciarcertificado.listacertificados.certificado.cabecalho.inicio"),
			strings.get("gerenciarcertificado.listacertificados.certificado.cabecalho.fim") };

	private LogAcao log = new LogAcao();

	private GerenciaAcao controle = new GerenciaAcao();

	private JLabel selecioneLabel = null;

	private DefaultTable listaTable = null;

	private JPanel botoesPanel = null;

	private JButton detalharButton = null;

	private JButton okButton = null;

	private JComboBox filtroComboBox = null;

	/**
	 * Set when a table row is released with a selection, and reset to null on each filter change;
	 * the detail button does nothing while it is null.
	 */
	private Certificado certSelecionado;

	public ListaCertificados() {
		super();
		inicializar();
	}

	/**
	 * Grid rows: row 0 holds the bold label and the combo pushed to the east; row 1 holds the
	 * scrolled table, spanning both columns and taking all extra height; row 2 holds the buttons.
	 * setBackground runs first because getBotoesPanel copies the panel's background.
	 */
	public void inicializar() {
		this.setBackground(Color.WHITE);
		this.setLayout(new GridBagLayout());

		GridBagConstraints constraints1 = new GridBagConstraints();
		constraints1.insets = new Insets(6, 12, 6, 12);
		this.add(getSelecioneLabel(), constraints1);

		GridBagConstraints constraints2 = new GridBagConstraints();
		constraints2.gridx = 1;
		constraints2.weightx = 1.0d;
		constraints2.anchor = GridBagConstraints.EAST;
		constraints2.insets = new Insets(0, 12, 0, 12);
		this.add(getFiltroComboBox(), constraints2);

		GridBagConstraints constraints3 = new GridBagConstraints();
		constraints3.gridy = 1;
		constraints3.weightx = 1.0d;
		constraints3.fill = GridBagConstraints.BOTH;
		constraints3.weighty = 1.0d;
		constraints3.insets = new Insets(0, 12, 0, 12);
		constraints3.gridwidth = 2;
		this.add(SwingUtils.addScroll(getListaTable()), constraints3);

		GridBagConstraints constraints4 = new GridBagConstraints();
		constraints4.gridy = 2;
		constraints4.weightx = 1.0d;
		constraints4.fill = GridBagConstraints.BOTH;
		constraints4.insets = new Insets(0, 12, 6, 12);
		constraints4.gridwidth = 2;
		this.add(getBotoesPanel(), constraints4);
	}

	private JLabel getSelecioneLabel() {
		if (selecioneLabel == null) {
			selecioneLabel = new JLabel();
			selecioneLabel.setText(strings.get("gerenciarcertificado.label.selecionecert"));
			selecioneLabel.setFont(new java.awt.Font("Arial", java.awt.Font.BOLD, 14));
		}
		return selecioneLabel;
	}

	private JComboBox getFiltroComboBox() {
		if (filtroComboBox == null) {
			final String meus = strings.get("gerenciarcertificado.botao.meuscerts");
			final String ca = strings.get("gerenciarcertificado.botao.certsca");
			final String root = strings.get("gerenciarcertificado.botao.certsroots");
			final String icp = strings.get("gerenciarcertificado.botao.certsicp");
			final String todos = strings.get("gerenciarcertificado.botao.todoscerts");
			filtroComboBox = new JComboBox();
			filtroComboBox.addItem(meus);
			filtroComboBox.addItem(ca);
			filtroComboBox.addItem(root);
			filtroComboBox.addItem(icp);
			filtroComboBox.addItem(todos);
			// The listener is added after the items, so the first item being selected initially
			// causes no reload; getListaTable fills the table with that same first list.
			filtroComboBox.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {

					// A change fires DESELECTED for the old item and SELECTED for the new one;
					// returning here makes each change reload the table only once.
					if (e.getStateChange() == ItemEvent.DESELECTED) {
						return;
					}

					// Items are matched by their localized text, so if two texts were equal, the
					// earlier branch would always win.
					String item = e.getItem().toString();
					if (item.equals(meus)) {
						getListaTable().setDados(listarMeusCertificados());
					} else if (item.equals(ca)) {
						getListaTable().setDados(listarCertificadosCA());
					} else if (item.equals(root)) {
						getListaTable().setDados(listarCertificadosROOT());
					} else if (item.equals(icp)) {
						getListaTable().setDados(listarCertificadosICPBrasil());
					} else if (item.equals(todos)) {
						getListaTable().setDados(listarTodosCertificados());
					}
					// The old selection belonged to rows no longer shown, so it is dropped and the
					// detail button disabled until a new row is picked.
					getDetalharButton().setEnabled(false);
					certSelecionado = null;
				}
			});
		}
		return filtroComboBox;
	}

	/**
	 * Each listar method follows this pattern: any exception is logged, shown to the user, and
	 * turned into a null result passed on to setDados.
	 */
	private List listarMeusCertificados() {
		try {
			return configurarLista(controle.listarMeusCertificados());
		} catch (Exception e) {
			log.gerarLogManutencaoErro(e.getMessage(), e);
			SwingUtils.showErro(e.getMessage());
			return null;
		}
	}

	private List listarCertificadosCA() {
		try {
			return configurarLista(controle.listarCertificadosCA());
		} catch (Exception e) {
			log.gerarLogManutencaoErro(e.getMessage(), e);
			SwingUtils.showErro(e.getMessage());
			return null;
		}
	}

	private List listarCertificadosROOT() {
		try {
			return configurarLista(controle.listarCertificadosROOT());
		} catch (Exception e) {
			log.gerarLogManutencaoErro(e.getMessage(), e);
			SwingUtils.showErro(e.getMessage());
			return null;
		}
	}

	private List listarCertificadosICPBrasil() {
		try {
			return configurarLista(controle.listarCertificadosICPBrasil());
		} catch (Exception e) {
			log.gerarLogManutencaoErro(e.getMessage(), e);
			SwingUtils.showErro(e.getMessage());
			return null;
		}
	}

	private List listarTodosCertificados() {
		try {
			return configurarLista(controle.listarTodosCertificados());
		} catch (Exception e) {
			log.gerarLogManutencaoErro(e.getMessage(), e);
			SwingUtils.showErro(e.getMessage());
			return null;
		}

	}

	private DefaultTable getListaTable() {

		// Model column positions: 0 is the Certificado object and 2 and 3 are the validity dates;
		// column 1, the issuer text, keeps the default renderer.
		final int certificado = 0;
		final int dataInicio = 2;
		final int dataFim = 3;

		if (listaTable == null) {
			listaTable = new DefaultTable(HEAD, listarMeusCertificados());

			DateFormat formato = DateFormat.getDateInstance();
			TableCellRenderer rendererData = new DateRenderer(formato);
			TableCellRenderer rendererCert = new CertificadoRenderer();
			listaTable.getColumnModel().getColumn(certificado).setCellRenderer(rendererCert);
			listaTable.getColumnModel().getColumn(dataInicio).setCellRenderer(rendererData);
			listaTable.getColumnModel().getColumn(dataFim).setCellRenderer(rendererData);
			listaTable.manterRenderer(true);
			listaTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			listaTable.addMouseListener(new MouseAdapter() {
				public void mouseReleased(MouseEvent e) {
					int linha = listaTable.getSelectedRow();
					// With no selection, getSelectedRow gives -1 and isRowSelected(-1) is false,
					// so a click on empty space leaves the current choice as it is.
					if (listaTable.isRowSelected(linha)) {
						Object objeto = listaTable.getValorColuna(linha, Certificado.class);
						certSelecionado = (Certificado) objeto;
						getDetalharButton().setEnabled(true);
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
			botoesPanel.add(getOkButton());
			botoesPanel.setBackground(getBackground());
		}
		return botoesPanel;
	}

	private JButton getDetalharButton() {
		if (detalharButton == null) {
			detalharButton = new JButton();
			detalharButton.setText(strings.get("gerenciarcertificado.botao.detalhar"));
			detalharButton.setEnabled(false);
			detalharButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					if (certSelecionado != null) {
						// The root pane's parent is cast to Dialog, so this panel must be shown
						// inside a Dialog, as abrir's Popup is given one to build on.
						Dialog dialog = (Dialog) getRootPane().getParent();
						CertificadoPanel.abrir(dialog, certSelecionado);
					}
				}
			});
		}
		return detalharButton;
	}

	private JButton getOkButton() {
		if (okButton == null) {
			okButton = new JButton();
			okButton.setText(strings.get("gerenciarcertificado.label.botao.ok"));
			okButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					Dialog dialog = (Dialog) getRootPane().getParent();
					// Hides the dialog rather than disposing it.
					dialog.setVisible(false);
				}
			});
		}
		return okButton;
	}

	/**
	 * Returns null for a null collection, otherwise one Object[4] per certificate in iteration
	 * order. A certificate with no issuer gives {cert, "", start, end}, so the issuer cell never
	 * holds null.
	 */
	private List configurarLista(final Collection<Certificado> certificados) {

		if (certificados == null) {
			return null;
		}

		final List linhas = new ArrayList();
		Object[] linha;

		for (Iterator i = certificados.iterator(); i.hasNext();) {
			Certificado cert = (Certificado) i.next();
			linha = new Object[4];
			linha[0] = cert;
			linha[1] = cert.getEmitidoPor() == null ? "" : cert.getEmitidoPor();
			linha[2] = cert.getInicioValidade();
			linha[3] = cert.getFimValidade();
			linhas.add(linha);
		}

		return linhas;
	}

	/**
	 * Opens a 500 by 300 Popup titled from the localized strings. The owner is tried first as a
	 * Dialog and, when that cast throws ClassCastException, as a Frame, so root must be one of the
	 * two.
	 */
	public static void abrir(Window root) {
		JPanel panel = new ListaCertificados();
		Popup popup = null;

		final int width = 500;
		final int height = 300;

		try {
			popup = new Popup((Dialog) root, panel, width, height);
		} catch (ClassCastException e) {
			popup = new Popup((Frame) root, panel, width, height);
		}
		popup.setTitle(strings.get("gerenciarcertificado.titulo"));
		popup.setVisible(true);
	}
}

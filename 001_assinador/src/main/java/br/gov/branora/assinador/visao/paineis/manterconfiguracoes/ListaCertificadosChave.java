/*
 * Shows a certificate list in a popup and lets the user confirm one entry. It embeds
 * ListaCertificadosChavePanel and adds OK and Cancel buttons to it. OK stays disabled until a
 * mouse release on the list leaves a selected entry that holds a certificate. OK stores the chosen
 * CertificadoChaveVo as the popup's result and hides the popup, while Cancel only hides it.
 */
package br.gov.branora.assinador.visao.paineis.manterconfiguracoes;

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

import javax.swing.JButton;
import javax.swing.JPanel;

public class ListaCertificadosChave extends JPanel {

	private static PropriedadesUtil strings = PropriedadesUtil.getStringsLocais();

	private ListaCertificadosChavePanel listaCertificados = null;

	private JButton okButton = null;

	private JButton cancelarButton = null;

	public ListaCertificadosChave() {
		super();
		inicializar();
	}

	public void inicializar() {
		setBackground(Color.WHITE);
		setLayout(new BorderLayout());
		add(getListaCertificados(), BorderLayout.CENTER);
	}

	/**
	 * @return the listaCertificados
	 */
	private ListaCertificadosChavePanel getListaCertificados() {
		if (listaCertificados == null) {
			listaCertificados = new ListaCertificadosChavePanel();
			// Both buttons go into the list panel's own button area, at positions 0 and 2.
			listaCertificados.addBotao(getOkButton(), 0);
			listaCertificados.addBotao(getCancelarButton(), 2);
			listaCertificados.addSelecaoListaListener(new MouseAdapter() {
				@Override
				public void mouseReleased(MouseEvent event) {
					CertificadoChaveVo vo = listaCertificados.getCertSelecionado();
					getOkButton().setEnabled(vo != null && vo.getCertificado() != null);
				}
			});

		}
		return listaCertificados;
	}

	private JButton getOkButton() {
		if (okButton == null) {
			okButton = new JButton();
			okButton.setText(strings.get("manterconfiguracoes.botao.ok"));
			// Starts disabled because nothing is selected yet.
			okButton.setEnabled(false);
			okButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// The cast to Popup is needed for setResultado, so this panel's root pane must
					// sit in a Popup.
					Popup popup = (Popup) getRootPane().getParent();
					CertificadoChaveVo vo = getListaCertificados().getCertSelecionado();
					popup.setResultado(vo);
					popup.setVisible(false);
				}
			});
		}
		return okButton;
	}

	private JButton getCancelarButton() {
		if (cancelarButton == null) {
			cancelarButton = new JButton();

			cancelarButton.setText(strings.get("manterconfiguracoes.botao.cancelar"));
			cancelarButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Hides the popup without calling setResultado, so the popup's result is left
					// unchanged.
					Dialog dialog = (Dialog) getRootPane().getParent();
					dialog.setVisible(false);
				}
			});
		}
		return cancelarButton;
	}

	/**
	 * Monta o popup com a lista de certificados para que o usuário selecione um
	 * 
	 * @param root
	 *            janela root onde o popup será montado
	 */
	public static Popup abrir(Window root) {
		Popup popup = null;
		JPanel painel = new ListaCertificadosChave();
		int width = 500;
		int height = 300;
		// Same owner choice as in ConfiguracaoPanel.abrir: a root that is not a Dialog falls
		// through to the Frame constructor.
		try {
			popup = new Popup((Dialog) root, painel, width, height);
		} catch (ClassCastException e) {
			popup = new Popup((Frame) root, painel, width, height);
		}
		popup.setTitle(strings.get("manterconfiguracoes.geral.certificado.popup.titulo"));
		popup.setVisible(true);
		// The popup is returned after setVisible(true) so the caller can read the chosen
		// certificate from it; a result is set only when OK was pressed.
		return popup;
	}
}

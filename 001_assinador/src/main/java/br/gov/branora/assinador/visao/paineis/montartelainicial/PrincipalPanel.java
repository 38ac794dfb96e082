/*
 * Lays out the main window content on a white background: a Cabecalho header at the top, the
 * CorpoPanel body filling the center and the StatusPanel bar at the bottom, each created once by
 * its lazy getter while the panel is being constructed.
 */
package br.gov.branora.assinador.visao.paineis.montartelainicial;

import br.gov.branora.assinador.visao.paineis.comum.Cabecalho;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JPanel;

public class PrincipalPanel extends JPanel {

	private CorpoPanel corpo = null;
	private StatusPanel status = null;
	private Cabecalho cabecalho = null;

	public PrincipalPanel() {
		super();
		inicializar();
	}

	private void inicializar() {
		setBackground(Color.WHITE);
		setLayout(new BorderLayout());
		add(getCabecalho(), BorderLayout.NORTH);
		add(getCorpo(), BorderLayout.CENTER);
		add(getStatus(), BorderLayout.SOUTH);
	}

	private CorpoPanel getCorpo() {
		if (corpo == null) {
			corpo = new CorpoPanel();
		}
		return corpo;
	}

	private StatusPanel getStatus() {
		if (status == null) {
			status = new StatusPanel();
		}
		return status;
	}

	private Cabecalho getCabecalho() {
		if (cabecalho == null) {
			cabecalho = new Cabecalho();
		}
		return cabecalho;
	}

}

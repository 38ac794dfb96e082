/*
 * Wraps one component in a modal, resizable dialog whose white BorderLayout content pane holds it
 * in the centre. The constructors differ only in the owner type and in sizing: pack to the
 * preferred size, or a fixed size centred over the owner. resultado is a free slot that content or
 * callers can fill and read after the modal call returns.
 */
package br.gov.branora.assinador.visao.paineis.comum;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JPanel;

public class Popup extends JDialog {

	private Object resultado;

	public Popup() {
		inicializar();

		// With no content the packed size is minimal, and null centres the dialog on the screen.
		pack();
		setLocationRelativeTo(null);
	}

	public Popup(Dialog parent, Component conteudo) {
		super(parent);

		configurar(parent, conteudo);
	}

	public Popup(Frame parent, Component conteudo) {
		super(parent);

		configurar(parent, conteudo);
	}

	public Popup(Dialog parent, Component conteudo, int width, int height) {
		super(parent);

		configurar(parent, conteudo, width, height);
	}

	public Popup(Frame parent, Component conteudo, int width, int height) {
		super(parent);

		configurar(parent, conteudo, width, height);
	}

	private void configurar(Component parent, Component conteudo) {
		// Must run first, because it replaces the content pane that the next line adds to.
		inicializar();

		getContentPane().add(conteudo, BorderLayout.CENTER);

		// Sized to the content's preferred size; the position is left unchanged here.
		pack();
	}

	private void configurar(Component parent, Component conteudo, int width, int height) {
		inicializar();

		getContentPane().add(conteudo, BorderLayout.CENTER);
		setSize(width, height);
		// A fixed size is applied first so that centring over the owner uses the final dimensions.
		setLocationRelativeTo(parent);
	}

	private void inicializar() {
		setContentPane(new JPanel(new BorderLayout()));
		getContentPane().setBackground(Color.WHITE);
		// Modal, so setVisible(true) blocks the caller until the dialog is hidden or disposed.
		setModal(true);
		setResizable(true);
		// Closing by the window frame disposes the dialog, while the OK buttons in the message
		// panels only hide it.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}

	public Object getResultado() {
		return resultado;
	}

	public void setResultado(Object _resultado) {
		resultado = _resultado;
	}
}

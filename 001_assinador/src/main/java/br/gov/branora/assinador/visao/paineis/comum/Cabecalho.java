/*
 * Builds a header strip with a light-blue background and one image fixed to its left edge.
 */
package br.gov.branora.assinador.visao.paineis.comum;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class Cabecalho extends JPanel {

	private static final String DIR_IMAGEM = "/br/gov/branora/assinador/visao/imagens/";

	public Cabecalho() {
		inicializar();
	}

	public void inicializar() {
		setLayout(new BorderLayout());
		setBackground(new Color(153, 192, 235));

		JLabel imagem = new JLabel();

		String imagemSrc = DIR_IMAGEM + "fundo_cabecalho.jpg";
		// The leading slash makes the path absolute on the classpath rather than relative to this
		// class's package.
		imagem.setIcon(new ImageIcon(this.getClass().getResource(imagemSrc)));

		add(imagem, BorderLayout.WEST);
	}
}

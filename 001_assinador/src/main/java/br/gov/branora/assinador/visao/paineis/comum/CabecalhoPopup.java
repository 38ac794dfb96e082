/*
 * Builds the white header used at the top of popup content. It has a logo in the first column and
 * two stacked localized titles in the second, with a separator under both. Each child is created
 * once by its getter and then reused. inicializar sets the white background before the getters
 * run, so the titles panel copies white rather than the default panel colour.
 */
package br.gov.branora.assinador.visao.paineis.comum;

import br.gov.branora.assinador.visao.util.PropriedadesUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

public class CabecalhoPopup extends JPanel {

	/**
	 * Localized text lookup, shared by every instance of this header.
	 */
	private static PropriedadesUtil strings = PropriedadesUtil
			.getStringsLocais();

	private JLabel imagemLogoLabel;
	private JPanel titulosPanel;
	private JLabel tituloLabel;
	private JLabel subTituloLabel;

	public CabecalhoPopup() {
		inicializar();
	}

	public void inicializar() {
		setBackground(Color.WHITE);
		setLayout(new GridBagLayout());

		// The same Insets object is reused by the logo and titles constraints, giving each 5
		// pixels of space above and below.
		Insets insets = new Insets(5, 0, 5, 0);
		GridBagConstraints constraints = new GridBagConstraints();

		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.insets = insets;
		add(getImagemLogoLabel(), constraints);

		// A fresh constraints object keeps the logo's NORTHWEST anchor from carrying over to the
		// titles.
		constraints = new GridBagConstraints();
		constraints.gridx = 1;
		constraints.gridy = 0;
		// Only this column has horizontal weight, so any extra width goes to the titles and the
		// logo keeps its natural width.
		constraints.weightx = 1.0;
		constraints.insets = insets;
		constraints.fill = GridBagConstraints.BOTH;
		add(getTitulosPanel(), constraints);

		constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = 1;
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.insets = new Insets(0, 0, 5, 0);
		// Spanning both columns makes the separator run under the logo and the titles alike.
		constraints.gridwidth = 2;
		add(new JSeparator(JSeparator.HORIZONTAL), constraints);
	}

	private JLabel getImagemLogoLabel() {
		if (imagemLogoLabel == null) {
			String imagemSrc = "/br/gov/branora/assinador/visao/imagens/logoPopup.jpg";
			imagemLogoLabel = new JLabel();
			imagemLogoLabel.setIcon(new ImageIcon(this.getClass().getResource(
					imagemSrc)));
		}

		return imagemLogoLabel;
	}

	private JPanel getTitulosPanel() {
		if (titulosPanel == null) {
			// Two rows in one column with a 14-pixel vertical gap between the title and the
			// subtitle.
			titulosPanel = new JPanel(new GridLayout(2, 1, 0, 14));
			titulosPanel.add(getTituloLabel());
			titulosPanel.add(getSubTituloLabel());
			titulosPanel.setBackground(getBackground());
		}

		return titulosPanel;
	}

	private JLabel getTituloLabel() {
		if (tituloLabel == null) {
			tituloLabel = new JLabel(strings
					.get("montartelainicial.cabecalho.popup.titulo"));
			tituloLabel.setFont(new Font("Arial", Font.BOLD, 16));
			// Bottom alignment here and top alignment on the subtitle push both texts toward the
			// 14-pixel gap between their equal-height cells.
			tituloLabel.setVerticalAlignment(SwingConstants.BOTTOM);
		}

		return tituloLabel;
	}

	private JLabel getSubTituloLabel() {
		if (subTituloLabel == null) {
			subTituloLabel = new JLabel(strings
					.get("montartelainicial.cabecalho.popup.subtitulo"));
			subTituloLabel.setFont(new Font("Arial", Font.PLAIN, 16));
			subTituloLabel.setVerticalAlignment(SwingConstants.TOP);
		}

		return subTituloLabel;
	}
}

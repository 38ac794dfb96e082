/*
 * Lays out a collection as a bulleted list: one JLabel per element, showing its toString beside an
 * icon, each on its own GridBag row stretched to the panel's width. estilo decides where spare
 * height goes. Constructors with no Icon argument use a filled 4 px dot, except those taking a
 * Font, which leave the icon null so the labels show no bullet. Constructors with no Font take a
 * plain JLabel's default font. A null collection gives an empty panel.
 */
package br.gov.branora.assinador.visao.util;

import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class MarcadorLista extends JPanel {
	
	/**
	 * With ESPALHADO every row gets equal vertical weight, so spare height spreads between items.
	 * CENTRO gives no weight, so the rows stay together in the middle. TOPO adds an empty weighted
	 * row after the items, which pushes them to the top.
	 */
	public static final int ESPALHADO = 0;
	public static final int CENTRO = 1;
	public static final int TOPO = 2;
	
	private Collection lista;
	private Icon icon;
	private Font font;
	private int estilo;

	public MarcadorLista(Collection _lista) {
		super();
		lista = _lista;
		icon = new Marcador(4);
		font = new JLabel().getFont();
		estilo = ESPALHADO;
		inicializar();
	}
	
	public MarcadorLista(Collection _lista, Icon _icon) {
		super();
		lista = _lista;
		icon = _icon;
		font = new JLabel().getFont();
		estilo = ESPALHADO;
		inicializar();
	}	
	
	public MarcadorLista(Collection _lista, Font _font) {
		super();
		lista = _lista;
		font = _font;
		estilo = ESPALHADO;
		inicializar();
	}	
	
	public MarcadorLista(Collection _lista, Font _font, Icon _icon) {
		super();
		lista = _lista;
		icon = _icon;
		font = _font;
		estilo = ESPALHADO;
		inicializar();
	}	
	
	public MarcadorLista(Collection _lista, int _estilo) {
		super();
		lista = _lista;
		icon = new Marcador(4);
		font = new JLabel().getFont();
		estilo = _estilo;
		inicializar();
	}
	
	public MarcadorLista(Collection _lista, Icon _icon, int _estilo) {
		super();
		lista = _lista;
		icon = _icon;
		font = new JLabel().getFont();
		estilo = _estilo;
		inicializar();
	}	
	
	public MarcadorLista(Collection _lista, Font _font, int _estilo) {
		super();
		lista = _lista;
		font = _font;
		estilo = _estilo;
		inicializar();
	}	
	
	public MarcadorLista(Collection _lista, Font _font, Icon _icon, int _estilo) {
		super();
		lista = _lista;
		icon = _icon;
		font = _font;
		estilo = _estilo;
		inicializar();
	}	
	
	private void inicializar() {
		setLayout(new GridBagLayout());
		GridBagConstraints constraints = null;
		if (lista != null) {
			int i = 0;
			Iterator iterator = lista.iterator();
			while (iterator.hasNext()) {
				Object elemento = iterator.next();
				constraints = new GridBagConstraints();
				constraints.fill = GridBagConstraints.BOTH;
				constraints.gridy = i;
				constraints.weightx = 1.0;
				if (estilo == ESPALHADO) {
					constraints.weighty = 1.0;
				}
				JLabel label = new JLabel(elemento.toString(),icon,SwingConstants.LEFT);
				label.setFont(font);
				add(label,constraints);
				i++;
			}
			// The filler goes in row i, the first row after the last item.
			if (estilo == TOPO) {
				constraints = new GridBagConstraints();
				constraints.gridy = i;
				constraints.weighty = 1.0;
				add(new JLabel(),constraints);
			}
		}
	}
	
	/**
	 * Paints a filled circle whose diameter is size at the icon's top-left corner; width and
	 * height both equal size.
	 */
	private static class Marcador implements Icon {
		private int size;
		public Marcador(int _size) {
			super();
			size = _size;
		}
		public void paintIcon(Component c, Graphics g, int x, int y) {
			g.fillArc(x, y, size, size, 0, 360);
		}
		public int getIconWidth() {
			return size;
		}
		public int getIconHeight() {
			return size;
		}		
	}	
}

/*
 * Wraps a text into lines of at most quantidade characters and stacks each line as its own JLabel
 * in one GridBag column. Every line uses the source label's font and is anchored by alinhamento,
 * which is centre by default. A break falls on a space when one is found; otherwise the word is
 * cut at the limit. The JLabel constructors use the caller's label as working storage: its text is
 * consumed during wrapping and ends up as the last line.
 */
package br.gov.branora.assinador.visao.util;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class QuebraLinha extends JPanel {
	
	private JLabel label;
	
	private int quantidade;
	
	private int alinhamento;
	
	/**
	 * Aliases for GridBagConstraints anchor values, passed in as alinhamentoX.
	 */
	public static final int NORTE = GridBagConstraints.NORTH;
	public static final int NOROESTE = GridBagConstraints.NORTHWEST;
	public static final int NORDESTE = GridBagConstraints.NORTHEAST;
	public static final int OESTE = GridBagConstraints.WEST;
	public static final int CENTER = GridBagConstraints.CENTER;
	public static final int LESTE = GridBagConstraints.EAST;
	public static final int SUL = GridBagConstraints.SOUTH;
	public static final int SULDOESTE = GridBagConstraints.SOUTHWEST;
	public static final int SULDESTE = GridBagConstraints.SOUTHEAST;
	
	public QuebraLinha(String texto, int _quantidade) {
		super();
		label = new JLabel(texto);
		quantidade = _quantidade;
		alinhamento = CENTER;
		inicializar();
	}
	
	public QuebraLinha(JLabel texto, int _quantidade) {
		super();
		label = texto;
		quantidade = _quantidade;
		alinhamento = CENTER;
		inicializar();
	}
	
	public QuebraLinha(String texto, int _quantidade, int alinhamentoX) {
		super();
		label = new JLabel(texto);
		quantidade = _quantidade;
		alinhamento = alinhamentoX;
		inicializar();
	}
	
	public QuebraLinha(JLabel texto, int _quantidade, int alinhamentoX) {
		super();
		label = texto;
		quantidade = _quantidade;
		alinhamento = alinhamentoX;
		inicializar();
	}
	
	private void inicializar() {
		setLayout(new GridBagLayout());
		// One constraints object is reused for every line. GridBagLayout copies constraints on
		// add, so changing gridy afterwards does not move earlier labels.
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.weightx = 1.0;
		constraints.anchor = alinhamento;
		
		Collection linhas = configurarLinhas();
		Iterator iterator = linhas.iterator();		
		
		int posy = 0;
		while (iterator.hasNext()) {
			String linha = (String)iterator.next();
			constraints.gridy = posy;
			JLabel jLabel = new JLabel(linha);
			jLabel.setFont(label.getFont());
			add(jLabel,constraints);
			posy++;
		}
	}
	
	/**
	 * Example with quantidade 4: "ab cd ef" yields "ab", "cd" and "ef", while "abcd efg" breaks at
	 * the space at index 4 and yields "abcd" and "efg". The remaining text is always added last,
	 * so an empty text yields one empty line.
	 */
	private Collection configurarLinhas() {
		Collection linhas = new ArrayList();
		while (label.getText().length() > quantidade) {
			String linha = label.getText().substring(0,quantidade);
			// Breaks at the last space inside the limit or right after it; the space itself is
			// dropped.
			int posi = label.getText().substring(0,quantidade + 1).lastIndexOf(" ");
			if (posi > 0) {
				label.setText(label.getText().substring(posi + 1));
				linhas.add(linha.substring(0,posi));
			}
			else {
				// sem espaço útil para quebrar: corta a palavra no limite
				int corte = Math.max(quantidade, 1);
				linhas.add(label.getText().substring(0,corte));
				label.setText(label.getText().substring(corte));
			}
		}
		linhas.add(label.getText());
		return linhas;
	}

}

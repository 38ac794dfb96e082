/*
 * Builds the content for a message dialog with an OK button underneath. inicializar chooses the
 * mode by whether mensagens is null. In single-message mode a Mensagem panel shows the text and
 * optional sub-message. In list mode each MensagemVo gets its own row, with an icon picked by its
 * type, under an optional titled border. Either view sits in a borderless scroll pane. The OK
 * button hides the enclosing Dialog.
 */
package br.gov.branora.assinador.visao.paineis.comum;

import br.gov.branora.assinador.modelo.vo.MensagemVo;
import br.gov.branora.assinador.visao.util.PropriedadesUtil;
import br.gov.branora.assinador.visao.util.SwingUtils;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

public class MensagemPanel extends JPanel {

	private static PropriedadesUtil strings;
	/**
	 * Maps each message type to an icon file name in the images directory; getListaMensagensPanel
	 * reads it.
	 */
	private static final Map ICONES ;

	static {
		strings = PropriedadesUtil.getStringsLocais();

		// icone de cada tipo de mensagem (MensagemVo.getTipo())
		ICONES = new HashMap();
		ICONES.put(MensagemVo.SUCESSO,		 "correto.gif");
		ICONES.put(MensagemVo.ERRO,  		 "erro.gif");
		ICONES.put(MensagemVo.ALERTA, 		 "alerta.gif");
	}

	private JButton						okButton;
	private JScrollPane					mensagemPanel;
	private JScrollPane					listaMensagensPanel;

	/**
	 * Null in the single-message constructors. If a null collection is passed to a list
	 * constructor, the panel also falls back to single-message mode.
	 */
	private Collection<MensagemVo> 		mensagens;
	private String 						mensagem;
	private String 						subMensagem;

	public MensagemPanel(String _mensagem) {
		mensagem = _mensagem;
		inicializar();
	}

	public MensagemPanel(String _mensagem, String _subMensagem) {
		mensagem = _mensagem;
		subMensagem = _subMensagem;
		inicializar();
	}

	public MensagemPanel(String titulo, Collection<MensagemVo> _mensagens) {
		this.mensagem = titulo;
		this.mensagens = _mensagens;
		this.inicializar();
	}

	public MensagemPanel(Collection<MensagemVo> _mensagens) {
		mensagens = _mensagens;
		inicializar();
	}

	private void inicializar() {
		setLayout(new GridBagLayout());
		setBackground(Color.WHITE);

		GridBagConstraints constraints = new GridBagConstraints();
		constraints.weightx = 1.0;
		constraints.weighty = 1.0;
		constraints.insets = new Insets(8, 8, 8, 8);
		constraints.fill = GridBagConstraints.BOTH;

		// An empty but non-null collection still selects list mode and shows an empty list.
		if(mensagens == null) {
			this.add(getMensagemPanel(), constraints);
		} else {
			// In list mode the anchor is WEST; with fill BOTH it only matters if the scroll pane
			// cannot take the whole cell.
			constraints.anchor = GridBagConstraints.WEST;
			this.add(getListaMensagensPanel(), constraints);
		}

		constraints = new GridBagConstraints();
		constraints.gridy = 1;
		constraints.insets = new Insets(8, 8, 8, 8);
		this.add(getOkButton(), constraints);
	}

	private JScrollPane getMensagemPanel() {
		if (mensagemPanel == null) {
			JPanel panel = new Mensagem(mensagem, subMensagem);

			panel.setBackground(this.getBackground());
			mensagemPanel = new JScrollPane(panel);
			mensagemPanel.setBorder(BorderFactory.createEmptyBorder());
		}

		return mensagemPanel;
	}

	private JScrollPane getListaMensagensPanel() {
		// Built once; later calls return the cached scroll pane.
		if (listaMensagensPanel == null && mensagens != null) {
			JPanel panel = new JPanel(new GridBagLayout());
			// Only the constructor that takes a title sets mensagem alongside the collection; the
			// one-argument list constructor gets no titled border.
			if (mensagem != null) {
				panel.setBorder(SwingUtils.criarBordaComTitulo(mensagem));
			}

			Iterator iterator = mensagens.iterator();
			int contador = 0;
			while (iterator.hasNext()) {
				MensagemVo mensagemVo = (MensagemVo) iterator.next();
				GridBagConstraints constraints = new GridBagConstraints();
				constraints.fill = GridBagConstraints.BOTH;
				// The running counter puts each message in its own row, so the third message goes
				// to row 2. Equal vertical weights share extra height evenly between rows.
				constraints.gridy = contador;
				constraints.weightx = 1.0;
				constraints.weighty = 1.0;

				String dir= "/br/gov/branora/assinador/visao/imagens/";
				// The key is the boxed message type, so it must equal a key used in ICONES to name
				// an existing file.
				String imagemSrc = dir + ICONES.get(Integer.valueOf(mensagemVo.getTipo()));
				Icon icon = new ImageIcon(this.getClass().getResource(imagemSrc));

				// The text comes from the message object's toString(), with the icon placed before
				// it.
				JLabel label = new JLabel(mensagemVo.getObjeto().toString(), icon, SwingConstants.LEFT);
				label.setFont(new Font("Tahoma", Font.PLAIN, 14));
				panel.add(label, constraints);

				contador++;
			}

			panel.setBackground(this.getBackground());
			listaMensagensPanel = new JScrollPane(panel);
			listaMensagensPanel.setBorder(BorderFactory.createEmptyBorder());
		}

		return listaMensagensPanel;
	}

	private JButton getOkButton() {
		if (okButton == null) {
			okButton = new JButton(strings.get("montartelainicial.mensagem.botao"));
			okButton.setPreferredSize(new Dimension(70, 20));
			okButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Like ListaMensagem, this requires the panel to be inside a Dialog. Hiding
					// instead of disposing lets a modal caller resume and read the dialog
					// afterwards.
					Dialog dialog = (Dialog) getRootPane().getParent();
					dialog.setVisible(false);
				}
			});
		}

		return okButton;
	}
}

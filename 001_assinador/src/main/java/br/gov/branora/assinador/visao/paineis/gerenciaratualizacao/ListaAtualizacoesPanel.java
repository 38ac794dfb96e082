/*
 * Shows the files pending update in a read-only two-column table of name and size, and asks the
 * user whether to apply them. The list is fetched once from AtualizacoesAcao in the constructor.
 * It fills the table, and it is handed to ProgressoAtualizacaoPanel when the user confirms. On
 * confirmation, EventoAtualizar runs the update popups in sequence and then hides the Dialog
 * hosting this panel, while the No button hides it at once. Both handlers cast the root pane's
 * parent to Dialog, so the panel must be shown inside a Dialog.
 */
package br.gov.branora.assinador.visao.paineis.gerenciaratualizacao;

import br.gov.branora.assinador.controle.AtualizacoesAcao;
import br.gov.branora.assinador.modelo.excecao.AutenticacaoException;
import br.gov.branora.assinador.modelo.vo.DetalhesArquivoVo;
import br.gov.branora.assinador.visao.paineis.comum.Popup;
import br.gov.branora.assinador.visao.util.PropriedadesUtil;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class ListaAtualizacoesPanel extends JPanel {

	private static PropriedadesUtil strings = PropriedadesUtil.getStringsLocais();

	private JLabel label;
	private JLabel pergunta;
	private JScrollPane scrollPane;
	private JTable tabela;
	private JButton botaoSim;
	private JButton botaoNao;
	private JPanel botoes;

	private List<DetalhesArquivoVo> lista;

	private AtualizacoesAcao controle = new AtualizacoesAcao();

	public ListaAtualizacoesPanel() {

		// The list must be loaded before inicializar, because getTabela sizes its data array from
		// it; an empty list gives a table with headers and no rows.
		lista = controle.listarArquivosParaAtualizacaoAssinador();
		inicializar();
	}

	private void inicializar() {

		setVisible(true);
		setLayout(new GridBagLayout());
		setBackground(Color.WHITE);

		GridBagConstraints constraints = new GridBagConstraints();
		int y = 0;

		// Four rows are stacked in order: title, table, question and buttons. One constraints
		// object is reused, so each row changes only what differs from the row above.
		constraints.gridy = y++;
		constraints.weightx = 1;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.insets = new Insets(10, 12, 0, 12);
		add(getLabel(), constraints);

		// Only the table row gets vertical weight, so when the dialog grows, all extra height goes
		// to the table.
		constraints.fill = GridBagConstraints.BOTH;
		constraints.gridy = y++;
		constraints.weighty = 1.0;
		add(getScroll(), constraints);

		constraints.fill = GridBagConstraints.NONE;
		constraints.gridy = y++;
		constraints.weighty = 0.0;
		add(getPergunta(), constraints);

		constraints.gridy = y++;
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.BOTH;
		// This edits the shared Insets object, but GridBagLayout clones the constraints on each
		// add, so rows already added keep a bottom inset of 0.
		constraints.insets.bottom = 10;
		add(getBotoes(), constraints);

	}

	private JLabel getLabel() {

		if (label == null) {

			label = new JLabel(strings.get("gerenciaratualizacoes.tela.lista.titulo"));
		}
		return label;
	}

	private JLabel getPergunta() {

		if (pergunta == null) {

			pergunta = new JLabel(strings.get("gerenciaratualizacoes.tela.lista.pergunta"));
		}
		return pergunta;
	}

	private JTable getTabela() {

		if (tabela == null) {

			// Each row holds the name and size of one DetalhesArquivoVo, in list order; for
			// example, two files give a 2x2 array.
			Object[][] conteudo = new Object[lista.size()][2];
			for (int i = 0; i < lista.size(); i++) {

				DetalhesArquivoVo vo = lista.get(i);
				int colunas = 0;
				conteudo[i][colunas++] = vo.getNome();
				conteudo[i][colunas++] = vo.getTamanho();
			}

			String[] titulos = {

				strings.get("gerenciaratualizacoes.tela.lista.tabela.nome"),
				strings.get("gerenciaratualizacoes.tela.lista.tabela.tamanho")
			};

			tabela = new JTable(conteudo, titulos);
			tabela.setOpaque(true);
			// Disabled, so rows can be neither selected nor edited.
			tabela.setEnabled(false);
			tabela.setFont(new Font("Arial", Font.BOLD, 12));
			tabela.setBackground(Color.WHITE);
		}
		return tabela;
	}

	private JScrollPane getScroll() {

		if (scrollPane == null) {

			scrollPane = new JScrollPane(getTabela());
			scrollPane.setVisible(true);
		}
		return scrollPane;
	}

	private JPanel getBotoes() {

		if (botoes == null) {

			botoes = new JPanel();
			botoes.setBackground(getBackground());
			botoes.add(getBotaoSim());
			botoes.add(getBotaoNao());
		}
		return botoes;
	}

	private JButton getBotaoSim() {

		if (botaoSim == null) {

			botaoSim = new JButton(strings.get("gerenciaratualizacoes.tela.lista.botao.sim"));
			botaoSim.setPreferredSize(new Dimension(70, 20));
			botaoSim.addActionListener(new EventoAtualizar());
		}
		return botaoSim;
	}

	private JButton getBotaoNao() {

		if (botaoNao == null) {

			botaoNao = new JButton(strings.get("gerenciaratualizacoes.tela.lista.botao.nao"));
			botaoNao.setPreferredSize(new Dimension(70, 20));
			botaoNao.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {

					Dialog dialog = (Dialog) getRootPane().getParent();
					dialog.setVisible(false);
				}
			});
		}
		return botaoNao;
	}

	private class EventoAtualizar implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {

			Dialog dialog = (Dialog) getRootPane().getParent();

			try {

				if (controle.atualizarFinalizadorAtualizacao()) {

					String msg1 = strings.get("gerenciaratualizacoes.tela.mensagem.ok.msg1");
					String msg2 = strings.get("gerenciaratualizacoes.tela.mensagem.ok.msg2");

					ProgressoAtualizacaoPanel progresso = new ProgressoAtualizacaoPanel(lista);
					Popup popup = new Popup(dialog, progresso, 400, 150);
					popup.setVisible(true);

					// isCancelado is read once setVisible returns. It is true after Cancel or an
					// authentication failure in the worker, and then neither the success message
					// nor finalizarAtualizacoes runs.
					if (!progresso.isCancelado()) {

						Popup popupSucesso = new Popup(dialog, new MensagemPanel(msg1, msg2), 400, 120);
						popupSucesso.setVisible(true);

						// Runs after the success popup, receiving both the files the worker
						// applied and the full list that was expected.
						controle.finalizarAtualizacoes(progresso.arquivosAtualizados(), progresso.arquivosEsperados());
					}
				}
				else {

					MensagemPanel msg = new MensagemPanel(strings.get("gerenciaratualizacoes.tela.mensagem.erro.msg1"));
					Popup popupSucesso = new Popup(dialog, msg, 400, 120);
					popupSucesso.setVisible(true);
				}
			}
			catch (AutenticacaoException ex) {

				String msg1 = strings.get("gerenciaratualizacoes.tela.mensagem.servidor.nao.confiavel");
				Popup popup = new Popup(dialog, new MensagemPanel(msg1), 400, 120);
				popup.setVisible(true);
			}

			// Reached after success, refusal or authentication failure alike, so the list dialog
			// closes after one attempt.
			dialog.setVisible(false);
		}
	}
}

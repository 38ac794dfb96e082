/*
 * Applies pending updates one file at a time on a worker thread, showing a progress bar, the
 * current file name and a Cancel button. The worker starts when the panel is first shown. It keeps
 * asking AtualizacoesAcao for the next updated file until it gets null or Cancel clears the run
 * flag, then stores the applied files and hides the hosting Dialog. Callers read isCancelado,
 * arquivosAtualizados and arquivosEsperados afterwards.
 */
package br.gov.branora.assinador.visao.paineis.gerenciaratualizacao;

import br.gov.branora.assinador.controle.AtualizacoesAcao;
import br.gov.branora.assinador.modelo.excecao.AutenticacaoException;
import br.gov.branora.assinador.modelo.vo.DetalhesArquivoVo;
import br.gov.branora.assinador.visao.paineis.comum.Popup;
import br.gov.branora.assinador.visao.util.PropriedadesUtil;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class ProgressoAtualizacaoPanel extends JPanel {

	private static PropriedadesUtil strings = PropriedadesUtil.getStringsLocais();

	private JLabel titulo;
	private JLabel arquivo;
	private JButton cancelar;
	private JProgressBar jProgressBar;

	private AtualizacoesAcao controle = new AtualizacoesAcao();
	private List<DetalhesArquivoVo> vos;
	private List<DetalhesArquivoVo> arquivosAtualizados;

	private Thread thread;
	/**
	 * 1 means keep going; bloquear sets 0 and the worker loop stops before its next file. The
	 * field is volatile, so the loop sees the change without locking.
	 */
	private volatile int mutex = 1;
	private boolean cancelado;

	public ProgressoAtualizacaoPanel(List<DetalhesArquivoVo> arquivos) {

		this.vos = arquivos;
		inicializar();
	}

	private void inicializar() {

		setLayout(new GridBagLayout());
		setBackground(Color.WHITE);

		GridBagConstraints constraints = new GridBagConstraints();

		int y = 0;

		constraints.gridy = y++;
		constraints.weightx = 1;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.insets = new Insets(10, 12, 0, 12);
		add(getTitulo(), constraints);

		constraints.gridy = y++;
		constraints.weightx = 1;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.insets = new Insets(10, 12, 0, 12);
		add(getArquivo(), constraints);

		constraints.gridy = y++;
		constraints.weightx = 1.0;
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.insets = new Insets(10, 12, 0, 12);
		add(getJProgressBar(), constraints);

		constraints.fill = GridBagConstraints.NONE;
		constraints.insets.bottom = 10;
		constraints.gridy = y++;
		add(getCancelar(), constraints);

		// The update starts once the popup holding the panel is shown, from the event queue that
		// the modal popup then runs, so the worker always finds its Dialog to hide.
		thread = new Thread(new Atualizar());
		// The listener fires on every hierarchy change, so the start is guarded by the thread's
		// state: a Thread can be started only once, and a second start would throw
		// IllegalThreadStateException.
		addHierarchyListener(new HierarchyListener() {

			@Override
			public void hierarchyChanged(HierarchyEvent e) {

				if (isShowing()) {
					SwingUtilities.invokeLater(new Runnable() {

						@Override
						public void run() {

							if (thread.getState() == Thread.State.NEW) {
								thread.start();
							}
						}
					});
				}
			}
		});
	}

	private JLabel getTitulo() {

		if (titulo == null) {

			titulo = new JLabel(strings.get("gerenciaratualizacoes.tela.progresso.titulo"));
			titulo.setVisible(true);
		}
		return titulo;
	}

	public boolean isCancelado() {

		return cancelado;
	}

	private boolean isExecutar() {

		if (mutex == 1) {
			return true;
		}
		return false;
	}

	private void bloquear() {

		mutex = 0;
	}

	private synchronized JProgressBar getJProgressBar() {

		if (jProgressBar == null) {

			// The bar has one step per expected file; with three files it moves 0, 1, 2, 3 as each
			// file comes back.
			jProgressBar = new JProgressBar(0, vos.size());
			jProgressBar.setStringPainted(true);
		}
		return jProgressBar;
	}

	private JButton getCancelar() {

		if (cancelar == null) {

			cancelar = new JButton(strings.get("gerenciaratualizacoes.tela.progresso.botao.cancelar"));
			cancelar.setVisible(true);

			cancelar.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {

					// The flag is cleared before the dialog is hidden; a controller call already
					// in progress still finishes, but the loop ends before recording its result.
					bloquear();
					esconderTela();
					cancelado = true;
				}

			});
		}
		return cancelar;
	}

	/**
	 * Stays null if the worker ended with an authentication failure; that path also sets
	 * cancelado.
	 */
	public synchronized List<DetalhesArquivoVo> arquivosAtualizados() {

		return arquivosAtualizados;
	}

	private synchronized void setArquivosAtualizados(List<DetalhesArquivoVo> arquivos) {

		this.arquivosAtualizados = arquivos;
	}

	public List<DetalhesArquivoVo> arquivosEsperados() {

		return vos;
	}

	private JLabel getArquivo() {

		if (arquivo == null) {

			arquivo = new JLabel();
			arquivo.setVisible(true);
		}
		return arquivo;
	}

	private synchronized void esconderTela() {

		Dialog dialog = (Dialog) getRootPane().getParent();
		dialog.setVisible(false);
	}

	private synchronized List<DetalhesArquivoVo> atualizar() {

		List<DetalhesArquivoVo> atualizados = new ArrayList<DetalhesArquivoVo>();

		DetalhesArquivoVo vo = controle.atualizarArquivosAssinador();
		// Each returned file advances the bar by one, shows its name and is recorded, and a null
		// return ends the run. The run flag is checked before each record, so a file returned
		// after Cancel is dropped.
		while (isExecutar() && vo != null) {

			int atual = getJProgressBar().getValue();
			getJProgressBar().setValue(atual + 1);

			getArquivo().setText(vo.getNome());
			atualizados.add(vo);

			vo = controle.atualizarArquivosAssinador();
		}
		return atualizados;
	}

	private class Atualizar implements Runnable {

		@Override
		public void run() {

			try {

				// AutenticacaoException is caught here although atualizar declares no exception,
				// so it is unchecked. The failure message is shown over the progress dialog, and
				// the run counts as cancelled.
				setArquivosAtualizados(atualizar());
			}
			catch (AutenticacaoException e) {

				String msg1 = strings.get("gerenciaratualizacoes.tela.mensagem.servidor.nao.confiavel");
				Popup popup = new Popup((Dialog) getRootPane().getParent(), new MensagemPanel(msg1), 400, 120);
				popup.setVisible(true);

				cancelado = true;
			}

			// Hides the progress Dialog after both success and authentication failure.
			esconderTela();
		}

	}
}

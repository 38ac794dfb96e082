package br.gov.branora.assinador.visao.paineis.manterconfiguracoes.listener;

import br.gov.branora.assinador.visao.paineis.manterconfiguracoes.ValidadorTela;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JTabbedPane;

/**
 * Valida a aba quando o usuário sai dela; se a validação falha (a tela já mostrou o erro), a aba
 * volta a ser a selecionada.
 */
public class ValidadorListener extends ComponentAdapter {

	private ValidadorTela tela;

	public ValidadorListener(ValidadorTela _tela) {
		tela = _tela;
	}

	@Override
	public void componentHidden(ComponentEvent e) {
		if (!tela.validar() && e.getComponent().getParent() instanceof JTabbedPane) {
			((JTabbedPane) e.getComponent().getParent()).setSelectedComponent(e.getComponent());
		}
	}
}

package br.gov.branora.assinador.visao.paineis.manterconfiguracoes.listener;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Campo de porta: só aceita dígitos; as teclas de edição continuam funcionando.
 */
public class CampoPortaListener extends KeyAdapter {

	@Override
	public void keyTyped(KeyEvent e) {
		char c = e.getKeyChar();
		if (!Character.isDigit(c) && !Character.isISOControl(c)) {
			e.consume();
		}
	}
}

/*
 * Checked exception that carries a message together with the DetalhesArquivoVo of the file
 * involved, which handlers can read or replace.
 */
package br.gov.branora.assinador.modelo.excecao;

import br.gov.branora.assinador.modelo.vo.DetalhesArquivoVo;

public class AtualizacaoException extends Exception {

	private DetalhesArquivoVo arquivo;

	public AtualizacaoException(String msg, DetalhesArquivoVo vo) {
		super(msg);
		this.arquivo = vo;
	}

	public DetalhesArquivoVo getArquivo() {
		return arquivo;
	}

	public void setArquivo(DetalhesArquivoVo arquivo) {
		this.arquivo = arquivo;
	}
}

/*
 * Callback contract for download attempts, typed by address A and downloaded item B; GerenteLCR
 * uses it as <String, X509CRL>, calling executarPreConexao before each attempt,
 * executarFalhaConexao or executarPosConexao after it, and executarPosConexoes after a batch.
 */
package br.gov.branora.assinador.gerencia.negocio;

import java.util.Collection;

public interface IConexaoListener<A, B> {
	/**
	 * Método chamado antes do servidor abrir a conexão.
	 * @param endereco
	 */
	public void executarPreConexao(A endereco);
	/**
	 * Método chamado quando o servidor enfrenta problemas com a conexão e deve tentar
	 * outra.
	 * @param exception erro da conexão anterior
	 */
	public void executarFalhaConexao(Exception exception);
	/**
	 * Método chamado após estabelecida uma conexão com sucesso.
	 * @param obj
	 */
	public void executarPosConexao(B obj);
	/**
	 * Método chamado ao final de todas as conexões com sucesso. O parâmetro
	 * representa uma coleção dos itens baixados.
	 *
	 * @param colecao coleção dos itens baixados
	 */
	public void executarPosConexoes(Collection<B> colecao);	
}

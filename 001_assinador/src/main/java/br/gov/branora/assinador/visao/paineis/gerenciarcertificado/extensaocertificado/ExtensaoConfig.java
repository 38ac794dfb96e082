package br.gov.branora.assinador.visao.paineis.gerenciarcertificado.extensaocertificado;

import br.gov.branora.assinador.gerencia.negocio.Certificado;

import java.util.HashMap;
import java.util.Map;

/**
 * Configurador de exibição de dados de campos de extensão de um certificado. Para cada tipo de
 * extensão, deve haver uma implementação específica.
 * 
 * @see #get(String)
 *
 */
public abstract class ExtensaoConfig {
	
	
	/**
	 * The map is keyed by extension OID. It holds prototypes only, and callers always get a fresh
	 * instance built by criarConfigurador.
	 */
	private static final Map EXTENSOES_CONFIG;

	static {
		EXTENSOES_CONFIG = new HashMap();
		EXTENSOES_CONFIG.put("2.5.29.31", new DistribuicaoLCRConfig());
		EXTENSOES_CONFIG.put("2.5.29.15", new UsoChaveConfig());
		EXTENSOES_CONFIG.put("2.5.29.19", new RestricoesBasicasConfig());
		EXTENSOES_CONFIG.put("2.5.29.14", new IDChaveAssuntoConfig());
		EXTENSOES_CONFIG.put("2.5.29.35", new IDChaveAutoridadeConfig());
		EXTENSOES_CONFIG.put("2.5.29.17", new OutrosNomesConfig());
	}
	
	/**
	 * Configura a informação de extensão de certificado.
	 * 
	 * @param certificado que contém a extensão.
	 * @param idCampo o ID do nodo/campo associado.
	 * @return um array de objetos. Na posição 0, encontra-se um <code>DadosCertificadoVo</code>; e na posição 1, o valor do campo, que pode ser uma lista de itens.
	 */
	public abstract Object[] configurar(Certificado certificado, int idCampo);
	
	/**
	 * Each subclass returns a new instance of itself. Per-call state therefore never leaks between
	 * uses of the shared prototype.
	 */
	abstract ExtensaoConfig criarConfigurador();

	/**
	 * Cria e retorna um configurador para o ID de extensão que for passado. 
	 * 
	 * @param oid da extensão.
	 * @return o configurador para a extensão, ou null se não houver nenhum cadastrado para o oid.
	 */
	public static ExtensaoConfig get(String oid) {
		// An OID with no entry returns null, so callers must handle extensions that are not shown.
		ExtensaoConfig config = (ExtensaoConfig) EXTENSOES_CONFIG.get(oid);
		if (config != null) {
			return config.criarConfigurador();
		}
		return null;
	}
}

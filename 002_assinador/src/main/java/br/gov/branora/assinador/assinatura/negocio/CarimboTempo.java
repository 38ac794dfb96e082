package br.gov.branora.assinador.assinatura.negocio;

import br.gov.branora.assinador.comum.util.AlgoritmoCriptograficoUtil;
import br.gov.branora.assinador.comum.util.GeradorHashUtil;
import br.gov.branora.assinador.comum.util.PropriedadesUtil;

import java.io.IOException;
import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampRequestGenerator;

/**
 * Define uma interface geral genérica para recebimento de carimbos de tempo,
 * independente do meio de comunicação.
 */
public abstract class CarimboTempo {

	private static PropriedadesUtil strings = PropriedadesUtil.getStringsLocais();

	private Log log = LogFactory.getLog(getClass());

	/** O algoritmo de hash & assinatura padrão */
	private static final String ALGORITMO_PADRAO_OID = TSPAlgorithms.SHA256;

	/**
	 * Envia uma requisição de carimbo de tempo para a entidade responsável, através do algoritmo padrão ALGORITMO_PADRAO_OID
	 * 
	 * @param conteudo
	 * @throws IOException
	 */
	public void enviarRequisicao(byte[] conteudo) throws IOException {
		try {
			enviarRequisicaoConteudo(conteudo, ALGORITMO_PADRAO_OID);
		} catch (NoSuchAlgorithmException e) {
			// não há o que fazer.
			log.fatal(strings.get("excecao.assinatura.algoritmo.assinar", ALGORITMO_PADRAO_OID));
		}
	}

	/**
	 * 
	 * Gera uma requisição de carimbo de tempo para o dado conteúdo em binário e algoritmo
	 * especificado e retorna o conteúdo em PKCS#7 carimbado do contéudo
	 * 
	 * @param conteudo conteúdo para carimbar
	 * @param algoritmo a OID do algoritmo de hash. Normalmente algo como TSPAlgorithms.SHA1, e por ai vai.
	 * 
	 * @return
	 * @throws IOException
	 * @throws NoSuchAlgorithmException
	 */
	public final byte[] carimbar(byte[] conteudo, String algoritmo) throws IOException, NoSuchAlgorithmException {
		enviarRequisicaoConteudo(conteudo, algoritmo);
		return receberResposta();
	}

	/**
	 * 
	 * Gera uma requisição de carimbo de tempo para o dado conteúdo em binário especificando o algoritmo
	 * binário <code>assinatura.getAssinatura()</code>, e retorna o novo envelope em PKCS#7 
	 * com carimbo do contéudo antigo.
	 * 
	 * @param assinatura assinatura a ser carimbada
	 * @param algoritmo OID para o algoritmo que deve ser usado para o carimbo. 
	 * 
	 * @return binário correspondente ao envelope PKCS#7 carimbado 
	 * 
	 * @throws IOException
	 * @throws NoSuchAlgorithmException
	 */
	public final byte[] carimbar(Assinatura assinatura, String algoritmo) throws IOException, NoSuchAlgorithmException {
		return carimbar(assinatura.getAssinatura(), algoritmo);
	}

	/**
	 * Gera uma requisição de carimbo de tempo a partir da assinatura
	 * <code>assinatura.getAssinatura()</code>, com o algoritmo padrão
	 * ALGORITMO_PADRAO_OID e retorna um novo envelope PKCS#7 com carimbo
	 * de tempo válido.
	 * 
	 * @param assinatura a assinatura a ser carimbada.
	 * @return binário correspondente ao envelope PKCS#7 carimbado 
	 * 
	 * @throws IOException em caso de problemas com a entrada e saída do carimbo.
	 */
	public final byte[] carimbar(Assinatura assinatura) throws IOException {
		return carimbar(assinatura.getAssinatura());
	}

	/**
	 * Gera uma requisição de carimbo de tempo para o dado conteúdo em binário
	 * com o algoritmo padrão ALGORITMO_PADRAO_OID.
	 * 
	 * @param conteudo
	 * @return
	 * 
	 * @throws IOException
	 */
	public final byte[] carimbar(byte[] conteudo) throws IOException {
		try {
			return carimbar(conteudo, ALGORITMO_PADRAO_OID);
		} catch (NoSuchAlgorithmException e) {
			// não há o que fazer.
			log.fatal(strings.get("excecao.assinatura.algoritmo.assinar", ALGORITMO_PADRAO_OID));
			return null;
		}
	}

	/**
	 * 
	 * Gera uma requisição de carimbo de tempo para o dado hash, algoritmo especificado
	 *  e retorna um PKCS#7 carimbado referente ao contéudo segundo o 'hash'.
	 * 
	 * @param hash conteúdo para carimbar
	 * @param algoritmo a OID do algoritmo de hash. Normalmente algo como TSPAlgorithms.SHA1, e por ai vai.
	 * 
	 * @return
	 * @throws IOException
	 */
	public final byte[] carimbarHash(byte[] hash, String algoritmo) throws IOException, NoSuchAlgorithmException {
		if (AlgoritmoCriptograficoUtil.recuperarNomeHash(algoritmo) == null) {
			throw new NoSuchAlgorithmException(strings.get("excecao.assinatura.algoritmo.assinar", algoritmo));
		}
		enviarRequisicaoHash(hash, algoritmo);
		return receberResposta();
	}

	/**
	 * Envia uma requisição em binário de um conteúdo num determinado algoritmo para o servidor
	 * de carimbos de tempo responsável.
	 * 
	 * @param conteudo o conteúdo em binário para conteúdo.
	 * @param algoritmo a OID (Object Identifier) do algoritmo que o servidor deve usar para assinar o hash. Normalmente algo
	 * 		  tipo TSPAlgorithms.SHA1, etc.
	 * @throws IOException
	 * @throws NoSuchAlgorithmException
	 */
	public abstract void enviarRequisicaoConteudo(byte[] conteudo, String algoritmo)
	        throws IOException, NoSuchAlgorithmException;

	/**
	 * Envia uma requisição de carimbo de tempo sobre um determinado 'algoritmo' para o servidor,
	 * num offset de sessão determinado pela implementação da classe.
	 * 
	 * @param hash o hash para ser carimbado
	 * @param algoritmo a OID (Object Identifier) do algoritmo que o servidor deve usar para assinar o hash. Normalmente algo
	 * 		  tipo TSPAlgorithms.SHA1, etc.
	 * @throws IOException
	 * @throws NoSuchAlgorithmException
	 */
	public abstract void enviarRequisicaoHash(byte[] hash, String algoritmo) throws IOException,
	        NoSuchAlgorithmException;

	/**
	 * Recebe uma resposta de carimbo de tempo a partir de uma entidade confiável.
	 * 
	 * @return a resposta em formato binário
	 * @throws IOException
	 */
	public abstract byte[] receberResposta() throws IOException;

	/**
	 * Gera um requerimento de carimbo para o conteúdo com o algoritmo e sob o nounce especificado
	 * 
	 * @param conteudo
	 * @param algoritmo
	 * @param nounce
	 * 
	 * @return o binário do requerimento ASN1 pronto para ser enviado
	 * 
	 * @throws IOException
	 * @throws NoSuchAlgorithmException
	 */
	protected byte[] gerarRequisicaoConteudo(byte[] conteudo, String algoritmo, BigInteger nounce) throws IOException,
	        NoSuchAlgorithmException {

		// Gerador de requisições, habilita o 'certReq'
		TimeStampRequestGenerator gerador = new TimeStampRequestGenerator();
		gerador.setCertReq(true);

		String nomeAlgoritmo = AlgoritmoCriptograficoUtil.recuperarNomeHash(algoritmo);
		byte[] buffer = GeradorHashUtil.gerarHash(conteudo, nomeAlgoritmo);

		// Gera a requisição usando o algoritmo e no nounce especificado
		TimeStampRequest requisicao = gerador.generate(algoritmo, buffer, nounce);

		// adapta para binário e retorna
		return requisicao.getEncoded();
	}

	/**
	 * Gera um requerimento de carimbo de tempo a partir do hash `hash`
	 * com o dado algoritmo `algoritmo` com o nounce definido pelo parâmetro `nounce`.
	 * 
	 * Permite escolher o algoritmo para recebido numa requisição de geração de carimbo.
	 * 
	 * @param hash o hash para gerar a resposta
	 * @param algoritmo
	 * @param nounce nounce sobre o qual deve ser formado o requerimento de carimbo de tempo.
	 * 
	 * @return
	 * @throws IOException
	 */
	protected byte[] gerarRequisicaoHash(byte[] hash, String algoritmo, BigInteger nounce) throws IOException {

		// Gerador de requisições, habilita o 'certReq'
		TimeStampRequestGenerator gerador = new TimeStampRequestGenerator();
		gerador.setCertReq(true);

		// Gera a requisição de hash usando o algoritmo e nounce especificados
		TimeStampRequest requisicao = gerador.generate(algoritmo, hash, nounce);

		// adapta para binário e retorna
		return requisicao.getEncoded();
	}

	/**
	 * Gera um requerimento de carimbo de tempo a partir do hash hash
	 * com o dado algoritmo algoritmo.
	 * 
	 * @param hash o hash para gerar a resposta
	 * @param algoritmo
	 * 
	 * @return o binário do requerimento
	 * 
	 * @throws IOException
	 */
	protected byte[] gerarRequisicaoHash(byte[] hash, String algoritmo) throws IOException {
		return gerarRequisicaoHash(hash, algoritmo, null);
	}

	/**
	 * Gera um requerimento para conteudo
	 * com o dado algoritmo algoritmo.
	 * 
	 * @param conteudo o conteúdo para gerar a resposta
	 * @param algoritmo o formato do algoritmo do hash do conteudo 
	 * 
	 * @return o binário do requerimento
	 * 
	 * @throws IOException
	 */
	protected byte[] gerarRequisicaoConteudo(byte[] conteudo, String algoritmo) throws IOException,
	        NoSuchAlgorithmException {
		return gerarRequisicaoConteudo(conteudo, algoritmo, null);
	}

	/**
	 * Gera um requerimento de carimbo de tempo a partir do contéudo com o
	 * ALGORITMO_PADRAO_OID.
	 * 
	 * @param conteudo o conteúdo em binário para conteúdo.
	 * 
	 * @return o binário do requerimento
	 * 
	 * @throws IOException
	 */
	protected byte[] gerarRequisicaoConteudo(byte[] conteudo) throws IOException, NoSuchAlgorithmException {
		return gerarRequisicaoConteudo(conteudo, ALGORITMO_PADRAO_OID, null);
	}

	/**
	 * Gera um requerimento de carimbo de tempo a partir do conteúdo em binário `conteudo`
	 * com o ALGORITMO_PADRAO_OID, com o nounce definido pelo parâmetro <code>nounce</code>.
	 * 
	 * Permite escolher o nounce de uma requisição de geração de carimbo.
	 * 
	 * @param conteudo o conteúdo para carimbar
	 * @param nounce a base sobre a qual deve ser gerado o carimbo
	 * @return
	 * @throws IOException
	 */
	protected byte[] gerarRequisicaoConteudo(byte[] conteudo, BigInteger nounce) throws IOException,
	        NoSuchAlgorithmException {
		return gerarRequisicaoConteudo(conteudo, ALGORITMO_PADRAO_OID, nounce);
	}
}

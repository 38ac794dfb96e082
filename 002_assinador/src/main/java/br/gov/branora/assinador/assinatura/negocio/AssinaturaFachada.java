/*
 * Single entry point for signing and time-stamping, kept as one lazily created instance whose
 * construction first makes sure the management facade exists. It holds no signing or stamping
 * state itself. Every stamping call asks CarimboTempoFabrica for a fresh client bound to the
 * server address, plus a proxy when one is given, and forwards the content, Assinatura or
 * precomputed hash. Every signing call builds a new Assinador from the key and certificate and
 * forwards the hash or content with any algorithm OIDs, returning the Assinatura that Assinador
 * produces.
 */
package br.gov.branora.assinador.assinatura.negocio;

import br.gov.branora.assinador.comum.excecoes.AssinaturaException;
import br.gov.branora.assinador.comum.excecoes.certificado.CertificadoPropositoException;
import br.gov.branora.assinador.gerencia.negocio.GerenciaFachada;

import java.io.IOException;
import java.net.Proxy;
import java.net.SocketAddress;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;

import org.bouncycastle.cms.CMSException;

/**
 * Fachada de alto nível para a função de assinar informações.
 * 
 *
 */
public final class AssinaturaFachada {
	
	/**
	 * Null until the first getInstancia call, then the one shared instance for the rest of the
	 * class's lifetime.
	 */
	private static AssinaturaFachada fachada;
	
	/**
	 * Método privado devido ao padrão fachada singleton.
	 */
	private AssinaturaFachada() {
		// garante que a fachada de gerência seja criada
		GerenciaFachada.getInstancia();
	}
	
	/**
	 * Retorna uma instância da fachada.
	 * 
	 * @return A instância.
	 */
	public static AssinaturaFachada getInstancia() {
		// Creation is deferred to the first request, so the constructor, and with it
		// GerenciaFachada.getInstancia, runs only when someone first needs this facade; later
		// calls skip this branch and return the same object.
		if (fachada == null) {
			fachada = new AssinaturaFachada();
		}		
		return fachada;
	}
		
	/**
	 * Carimba uma assinatura em um servidor de carimbo de tempo.
	 * 
	 * @param endereco O endereço do servidor.
	 * @param assinatura A assinatura.
	 * @return Um valor binário contendo o carimbo de tempo recebido.
	 * @throws IOException Caso ocorra algum problema de comunicação.
	 */
	public byte[] carimbar(SocketAddress endereco, Assinatura assinatura) throws IOException {
		// The factory is asked for a new stamping client on every call and nothing is cached here,
		// so each stamp is an independent exchange with the server at endereco; any IOException
		// from that exchange reaches the caller unchanged.
		return CarimboTempoFabrica.getInstancia().criarCarimboTempo(endereco).carimbar(assinatura);
	}

	/**
	 * Carimba uma assinatura em um servidor de carimbo de tempo, via um proxy.
	 * 
	 * @param endereco O endereço do servidor.
	 * @param proxy O proxy.
	 * @param assinatura A assinatura.
	 * @return Um valor binário contendo o carimbo de tempo recebido.
	 * @throws IOException Caso ocorra algum problema de comunicação.
	 */
	public byte[] carimbar(SocketAddress endereco, Proxy proxy, Assinatura assinatura) throws IOException {
		// Identical to the direct overload except that the client is created with the proxy, so
		// the server traffic is routed through it.
		return CarimboTempoFabrica.getInstancia().criarCarimboTempo(endereco, proxy).carimbar(assinatura);
	}
	
	/**
	 * Carimba um conteúdo especificado em um servidor de carimbo de tempo.
	 * 
	 * @param endereco O endereço do servidor.
	 * @param conteudo O conteúdo.
	 * @return Um valor binário contendo o carimbo de tempo recebido.
	 * @throws IOException Caso ocorra algum problema de comunicação.
	 */
	public byte[] carimbar(SocketAddress endereco, byte[] conteudo) throws IOException {
		// The raw content is handed over as is; any hashing before the request is left to the
		// stamping client, not done here.
		return CarimboTempoFabrica.getInstancia().criarCarimboTempo(endereco).carimbar(conteudo);
	}
	
	/**
	 * Carimba um conteúdo especificado em um servidor de carimbo de tempo, via um proxy.
	 * 
	 * @param endereco O endereço do servidor.
	 * @param proxy O proxy.
	 * @param conteudo O conteúdo.
	 * @return Um valor binário contendo o carimbo de tempo recebido.
	 * @throws IOException Caso ocorra algum problema de comunicação.
	 */
	public byte[] carimbar(SocketAddress endereco, Proxy proxy, byte[] conteudo) throws IOException {
		// Proxy-routed form of the raw-content stamp; the content reaches the client exactly as
		// the caller passed it.
		return CarimboTempoFabrica.getInstancia().criarCarimboTempo(endereco, proxy).carimbar(conteudo);
	}
	
	/**
	 * Carimba um conteúdo especificado em um servidor de carimbo de tempo.
	 * 
	 * @param endereco O endereço do servidor.
	 * @param conteudo O conteúdo.
	 * @param digesterOid Algoritmo de hash; não é utilizado.
	 * @return Um valor binário contendo o carimbo de tempo recebido.
	 * @throws IOException Caso ocorra algum problema de comunicação.
	 * @throws NoSuchAlgorithmException Caso o algoritmo de hash não seja encontrado.
	 */
	public byte[] carimbar(SocketAddress endereco, byte[] conteudo, String digesterOid) throws IOException, NoSuchAlgorithmException {
		// The call made here is the same one the two-argument content overload makes, so for equal
		// address and content both overloads send the same request whatever digesterOid holds.
		return CarimboTempoFabrica.getInstancia().criarCarimboTempo(endereco).carimbar(conteudo);
	}
	
	/**
	 * Carimba um conteúdo especificado em um servidor de carimbo de tempo, via um proxy.
	 * 
	 * @param endereco O endereço do servidor.
	 * @param proxy O proxy.
	 * @param conteudo O conteúdo.
	 * @param digesterOid Algoritmo de hash; não é utilizado.
	 * @return Um valor binário contendo o carimbo de tempo recebido.
	 * @throws IOException Caso ocorra algum problema de comunicação.
	 * @throws NoSuchAlgorithmException Caso o algoritmo de hash não seja encontrado.
	 */
	public byte[] carimbar(SocketAddress endereco, Proxy proxy, byte[] conteudo, String digesterOid) throws IOException, NoSuchAlgorithmException {
		// Same call as the proxy-routed content overload without an OID, so its result likewise
		// does not depend on digesterOid.
		return CarimboTempoFabrica.getInstancia().criarCarimboTempo(endereco, proxy).carimbar(conteudo);
	}
	
	/**
	 * Carimba um valor de hash em um servidor de carimbo de tempo.
	 * 
	 * @param endereco O endereço do servidor.
	 * @param hash O valor de hash.
	 * @param digesterOid O OID (Identificador de Objeto) do algoritmo de hash a ser usado ("SHA256", "SHA512", etc.).
	 * @return Um valor binário contendo o carimbo de tempo recebido.
	 * @throws IOException Caso ocorra algum problema de comunicação.
	 * @throws NoSuchAlgorithmException Caso o algoritmo de hash não seja encontrado.
	 */
	public byte[] carimbarHash(SocketAddress endereco, byte[] hash, String digesterOid) throws IOException, NoSuchAlgorithmException {
		// Unlike the content overloads, the bytes are treated as an already computed digest and
		// passed on together with digesterOid; nothing here hashes them again, so the caller must
		// supply a hash that was produced with that algorithm.
		return CarimboTempoFabrica.getInstancia().criarCarimboTempo(endereco).carimbarHash(hash, digesterOid);
	}
	
	/**
	 * Carimba um valor de hash em um servidor de carimbo de tempo, via um proxy.
	 * 
	 * @param endereco O endereço do servidor.
	 * @param proxy O proxy.
	 * @param hash O valor de hash.
	 * @param digesterOid O OID (Identificador de Objeto) do algoritmo de hash a ser usado ("SHA256", "SHA512", etc.).
	 * @return Um valor binário contendo o carimbo de tempo recebido.
	 * @throws IOException Caso ocorra algum problema de comunicação.
	 * @throws NoSuchAlgorithmException Caso o algoritmo de hash não seja encontrado.
	 */
	public byte[] carimbarHash(SocketAddress endereco, Proxy proxy, byte[] hash, String digesterOid) throws IOException, NoSuchAlgorithmException {
		// Proxy-routed form of the hash stamp; hash and digesterOid travel to the client
		// unchanged.
		return CarimboTempoFabrica.getInstancia().criarCarimboTempo(endereco, proxy).carimbarHash(hash, digesterOid);
	}
	
	/**
	 * Assina um valor hash para uso posterior fora do envelope (assinatura detached). A assinatura é realizada utilizando o algoritmo de hash e cipher default.
	 * 
	 * @param chave A chave privada.
	 * @param certificado O certificado correspondente à chave privada.
	 * @param hash O valor de hash.
	 * @return A assinatura.
	 * @throws CMSException Caso haja algum problema no processamento da assinatura.
	 * @throws NoSuchProviderException Caso o padrão de assinatura necesário não seja encontrado.
	 * @throws InvalidKeyException Caso a chave privada não seja compatível com o padrão de assinatura certificado.
	 * @throws CertificateEncodingException Caso o certificado não possa ser serializado.
	 * @throws SignatureException Caso haja algum problema no processamento da assinatura.
	 * @throws CertificateParsingException Caso o certificado seja considerado inválido (vencido, revogado, etc.).
	 * @throws CertificadoPropositoException Caso o certificado não esteja de acordo com o propósito de assinatura.
	 * @throws AssinaturaException Caso ocorra algum erro inesperado na geração da assinatura.
	 */
	public Assinatura assinarHashDetached(PrivateKey chave, X509Certificate certificado, byte[] hash) throws CertificadoPropositoException, CertificateParsingException, SignatureException, CertificateEncodingException, InvalidKeyException, NoSuchProviderException, CMSException, AssinaturaException {
		// A new Assinador is created for every call from the key and certificate given, so the
		// facade keeps no key material between requests and two calls with different certificates
		// cannot affect each other. Certificate purpose and parsing checks, and the CMS and key
		// errors listed, all come from Assinador; the facade adds none of its own.
		return new Assinador(chave, certificado).assinarHashDetached(hash);
	}
	
	/**
	 * Assina um valor hash para uso posterior fora do envelope (assinatura detached). A assinatura é realizada utilizando o algoritmo de cipher default.
	 * 
	 * @param chave A chave privada.
	 * @param certificado O certificado correspondente à chave privada.
	 * @param hash O valor de hash.
	 * @param digesterOid O OID (Identificador de Objeto) do algoritmo de hash a ser usado ("SHA256", "SHA512", etc.).
	 * @return A assinatura.
	 * @throws CMSException Caso haja algum problema no processamento da assinatura.
	 * @throws NoSuchProviderException Caso o padrão de assinatura necesário não seja encontrado.
	 * @throws InvalidKeyException Caso a chave privada não seja compatível com o padrão de assinatura certificado.
	 * @throws CertificateEncodingException Caso o certificado não possa ser serializado.
	 * @throws SignatureException Caso haja algum problema no processamento da assinatura.
	 * @throws CertificateParsingException Caso o certificado seja considerado inválido (vencido, revogado, etc.).
	 * @throws CertificadoPropositoException Caso o certificado não esteja de acordo com o propósito de assinatura.
	 * @throws AssinaturaException Caso ocorra algum erro inesperado na geração da assinatura.
	 * @throws NoSuchAlgorithmException Caso o algoritmo de hash não seja encontrado.
	 */
	
	public Assinatura assinarHashDetached(PrivateKey chave, X509Certificate certificado, byte[] hash, String digesterOid)	throws NoSuchAlgorithmException, CertificadoPropositoException, CertificateParsingException, SignatureException, CertificateEncodingException, InvalidKeyException, NoSuchProviderException, CMSException, AssinaturaException {
		// Same per-call Assinador, with the digest OID forwarded so the caller chooses the hash
		// algorithm; the supplied hash must already have been computed with it.
		return new Assinador(chave, certificado).assinarHashDetached(hash, digesterOid);
	}
	
	/**
	 * Assina um valor hash para uso posterior fora do envelope (assinatura detached).
	 * 
	 * @param chave A chave privada.
	 * @param certificado O certificado correspondente à chave privada.
	 * @param hash O valor de hash.
	 * @param digesterOid O OID (Identificador de Objeto) do algoritmo de hash a ser usado ("SHA256", "SHA512", etc.).
	 * @param cipherOid O OID (Identificador de Objeto) do algoritmo de criptografia a ser usado ("RSA", etc.). 
	 * @return A assinatura.
	 * @throws CMSException Caso haja algum problema no processamento da assinatura.
	 * @throws NoSuchProviderException Caso o padrão de assinatura necesário não seja encontrado.
	 * @throws InvalidKeyException Caso a chave privada não seja compatível com o padrão de assinatura certificado.
	 * @throws CertificateEncodingException Caso o certificado não possa ser serializado.
	 * @throws SignatureException Caso haja algum problema no processamento da assinatura.
	 * @throws CertificateParsingException Caso o certificado seja considerado inválido (vencido, revogado, etc.).
	 * @throws CertificadoPropositoException Caso o certificado não esteja de acordo com o propósito de assinatura.
	 * @throws AssinaturaException Caso ocorra algum erro inesperado na geração da assinatura.
	 * @throws NoSuchAlgorithmException Caso o algoritmo de hash não seja encontrado.
	 */
	
	public Assinatura assinarHashDetached(PrivateKey chave, X509Certificate certificado, byte[] hash, String digesterOid, String cipherOid) throws NoSuchAlgorithmException, CertificadoPropositoException, CertificateParsingException, SignatureException, CertificateEncodingException, InvalidKeyException, NoSuchProviderException, CMSException, AssinaturaException {
		// Both the digest and the cipher OID are forwarded, so neither algorithm falls back to
		// Assinador's default; the key has to suit the chosen cipher, or an InvalidKeyException or
		// similar is expected from Assinador.
		return new Assinador(chave, certificado).assinarHashDetached(hash, digesterOid, cipherOid);
	}
	
	/**
	 * Assina um conteúdo para uso posterior fora do envelope (assinatura detached). A assinatura é realizada utilizando o algoritmo de hash e cipher default.
	 * 
	 * @param chave A chave privada.
	 * @param certificado O certificado correspondente à chave privada.
	 * @param conteudo O conteúdo em si.
	 * @return A assinatura detached.
	 * @throws AssinaturaException Caso ocorra algum erro inesperado na geração da assinatura.
	 * @throws CertificadoPropositoException Caso o certificado não esteja de acordo com o propósito de assinatura.
	 * @throws CertificateParsingException Caso o certificado seja considerado inválido (vencido, revogado, etc.).
	 */
	public Assinatura assinarConteudoDetached(PrivateKey chave, X509Certificate certificado, byte[] conteudo) throws CertificadoPropositoException, CertificateParsingException, AssinaturaException {
		// This method declares only three checked exceptions, so the Assinador method it calls
		// cannot throw CMSException, key or signature exceptions as checked ones; any such failure
		// has to arrive wrapped in one of these three or as an unchecked exception.
		return new Assinador(chave, certificado).assinarConteudoDetached(conteudo);
	}
	
	/**
	 * Assina um conteúdo para uso posterior no envelope (assinatura attached). A assinatura é realizada utilizando o algoritmo de hash e cipher default.
	 * 
	 * @param chave A chave privada.
	 * @param certificado O certificado correspondente à chave privada.
	 * @param conteudo O conteúdo em si.
	 * @return A assinatura attached.
	 * @throws AssinaturaException Caso ocorra algum erro inesperado na geração da assinatura.
	 * @throws CertificadoPropositoException Caso o certificado não esteja de acordo com o propósito de assinatura.
	 * @throws CertificateParsingException Caso o certificado seja considerado inválido (vencido, revogado, etc.).
	 */
	public Assinatura assinarConteudoAttached(PrivateKey chave, X509Certificate certificado, byte[] conteudo) throws CertificadoPropositoException, CertificateParsingException, AssinaturaException {
		// Same delegation as the detached content variant, but through Assinador's attached path;
		// the result is the attached form described above.
		return new Assinador(chave, certificado).assinarConteudoAttached(conteudo);
	}
	
	/**
	 * Assina um conteúdo para uso posterior fora do envelope (assinatura detached).
	 * 
	 * @param chave A chave privada.
	 * @param certificado O certificado correspondente à chave privada.
	 * @param arquivo O conteúdo em si.
	 * @param digesterOid O OID (Identificador de Objeto) do algoritmo de hash a ser usado ("SHA256", "SHA512", etc.).
	 * @return A assinatura detached.
	 * @throws NoSuchAlgorithmException Caso o algoritmo de hash não seja encontrado.
	 * @throws AssinaturaException Caso ocorra algum erro inesperado na geração da assinatura.
	 * @throws CertificadoPropositoException Caso o certificado não esteja de acordo com o propósito de assinatura.
	 * @throws CertificateParsingException Caso o certificado seja considerado inválido (vencido, revogado, etc.).
	 */
	public Assinatura assinarConteudoDetached(PrivateKey chave, X509Certificate certificado, byte[] arquivo, String digesterOid) throws NoSuchAlgorithmException, CertificadoPropositoException, CertificateParsingException, AssinaturaException {
		// The content is passed with the chosen digest OID; compared with the default-algorithm
		// variant, only NoSuchAlgorithmException is added to the checked failures a caller must
		// handle.
		return new Assinador(chave, certificado).assinarConteudoDetached(arquivo, digesterOid);
	}
	
	/**
	 * Assina um conteúdo para uso posterior no envelope (assinatura attached).
	 * 
	 * @param chave A chave privada.
	 * @param certificado O certificado correspondente à chave privada.
	 * @param arquivo O conteúdo em si.
	 * @param digesterOid O OID (Identificador de Objeto) do algoritmo de hash a ser usado ("SHA256", "SHA512", etc.).
	 * @return A assinatura attached.
	 * @throws NoSuchAlgorithmException Caso o algoritmo de hash não seja encontrado.
	 * @throws AssinaturaException Caso ocorra algum erro inesperado na geração da assinatura.
	 * @throws CertificadoPropositoException Caso o certificado não esteja de acordo com o propósito de assinatura.
	 * @throws CertificateParsingException Caso o certificado seja considerado inválido (vencido, revogado, etc.).
	 */
	public Assinatura assinarConteudoAttached(PrivateKey chave, X509Certificate certificado, byte[] arquivo, String digesterOid) throws NoSuchAlgorithmException, CertificadoPropositoException, CertificateParsingException, AssinaturaException {
		// Attached counterpart with a caller-chosen digest; the parameter named arquivo carries
		// the same content bytes as conteudo in the other overloads.
		return new Assinador(chave, certificado).assinarConteudoAttached(arquivo, digesterOid);
	}
}

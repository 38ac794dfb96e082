/*
 * Opens URL connections that can go through a proxy, and at class load sets the JVM-wide default
 * SSL socket factory for HttpsURLConnection from an SSL context built with the default trust
 * managers. The proxy set through setDefaultProxy is a static field, so it affects every instance
 * and every later call that does not pass its own proxy. If the SSL setup fails, class
 * initialization fails with a runtime exception.
 */
package br.gov.branora.assinador.gerencia.negocio;

import br.gov.branora.assinador.comum.excecoes.AlgoritmoException;
import br.gov.branora.assinador.comum.excecoes.InfraEstruturaException;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

class GerenteConexao {
	private static final String SSL = "SSL";
	/**
	 * Shared by all instances; it stays null, meaning a direct connection, until setDefaultProxy
	 * is called.
	 */
	private static Proxy defaultProxy;

	static {
		try {
			SSLContext sc  = SSLContext.getInstance(SSL);
			// Usa os gerenciadores de confianca padrao da JVM.
			sc.init(null, null, new SecureRandom());
			// This replaces the default factory for every HttpsURLConnection in the JVM, not only
			// for connections made here.
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} catch (NoSuchAlgorithmException e) {
			throw new AlgoritmoException(e.getMessage(), e);
		} catch (KeyManagementException e) {
			throw new InfraEstruturaException(e.getMessage(), e);
		}
	}

	/**
	 * Obtem uma conexao para a url especificada.
	 * @param url, String; a url para onde serah aberta a conexao
	 * @return URLConnection; a conexao aberta
	 * @throws IOException se houver algum problema na abertura da conexao
	 */
	public URLConnection obterConexao(String url) throws IOException {
		return obterConexao(url, (Proxy)null);
	}
	
	/**
	 * Obtem uma conexao para a url especificada.
	 * @param url, String; a url para onde serah aberta a conexao
	 * @param proxy, Proxy; o proxy utilizado, se algum
	 * @return URLConnection; a conexao aberta
	 * @throws IOException se houver algum problema na abertura da conexao
	 */
	public URLConnection obterConexao(String url, Proxy proxy) throws IOException {
		// Precedence is the explicit proxy, then the shared default, then no proxy; the connection
		// is created but not yet connected.
		if(proxy != null) {
			return new URL(url).openConnection(proxy);
		}
		if(defaultProxy != null) {
			return new URL(url).openConnection(defaultProxy);
		}
		return new URL(url).openConnection();
	}
	
	/**
	 * Set o proxy de conexao. Todas as conexoes criadas por este objeto farao uso do proxy informado.
	 * @param proxy, Proxy; o proxy
	 */
	public static void setDefaultProxy(Proxy proxy) {
		defaultProxy = proxy;
	}
	
	/**
	 * Cria um {@code Proxy} para ser utilizado nas conexoes efetuadas por este objeto.
	 * @param endereco, String
	 * @param porta, int
	 * @return Proxy; o criado
	 */
	public static Proxy criarProxy(String endereco, int porta) {
		return criarProxy(endereco, porta, Proxy.Type.HTTP);
	}
	
	/**
	 * Cria um {@code Proxy} para ser utilizado nas conexoes efetuadas por este objeto.
	 * @param endereco, String
	 * @param porta, int
	 * @param tipo, Proxy.Type; o tipo do proxy, default {@code Proxy.Type.HTTP}
	 * @return Proxy; o criado
	 */
	public static Proxy criarProxy(String endereco, int porta, Proxy.Type tipo) {
		// InetSocketAddress tries to resolve the host name at once, and a port outside 0 to 65535
		// throws IllegalArgumentException.
		InetSocketAddress address = new InetSocketAddress(endereco, porta);
		return new Proxy(tipo, address);
	}
}

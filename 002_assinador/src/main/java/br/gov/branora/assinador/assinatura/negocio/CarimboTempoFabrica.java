package br.gov.branora.assinador.assinatura.negocio;

import java.io.IOException;
import java.net.Proxy;
import java.net.SocketAddress;
import java.net.URL;

/**
 * Clase responsável pela criação dos objetos de carimbo de tempo.
 * 
 * <p>
 * Carimbos de tempo podem ser criados a partir dos seguintes critérios:
 * <ul>
 * <li>Sockets - Um carimbo de tempo a partir de um socket: recebe um SocketAddress
 * <li>SOCKs - Um carimbo de tempo a partir de um socket e carimbo de tempo mediado
 *   por um servidor SOCKS ou outro proxy
 * </ul>
 * <p>
 * 
 * <p>
 * <i><b>TODO/XXX</b>: Permitir a obtenção de carimbos via HTTP, por exemplo</i>
 * 
 * @see CarimboTempo
 * @see CarimboTempoSocket
 * 
 */
final class CarimboTempoFabrica {

	/** A única instância da classe */
	private static CarimboTempoFabrica fabrica;

	/**
	 * Cria uma instância da classe
	 */
	private CarimboTempoFabrica() {
	}

	/**
	 * Retorna a instância única dessa classe
	 */
	public static CarimboTempoFabrica getInstancia() {
		if (fabrica == null)
			fabrica = new CarimboTempoFabrica();

		return fabrica;
	}

	/**
	 * Retorna uma instância de carimbo de tempo a partir do raw {@link SocketAddress}
	 * <b>sem</b> usar proxy.
	 *
	 * @param enderecoSocket o endereço de conexão - IP:porta - do servidor de carimbos de tempo
	 *
	 * @return
	 */
	public CarimboTempo criarCarimboTempo(SocketAddress enderecoSocket) throws IOException {
		return new CarimboTempoSocket(enderecoSocket);
	}

	/**
	 * Retorna uma instância de carimbo de tempo a partir do raw {@link SocketAddress},
	 * mediado por um intermediário tal como SOCKS, TOR, etc
	 *
	 * @param enderecoSocket o endereço de conexão - IP:porta - do servidor de carimbos de tempo
	 * @param proxy o handler para conexão com o proxy no lado do cliente
	 *
	 * @return
	 */
	public CarimboTempo criarCarimboTempo(SocketAddress enderecoSocket, Proxy proxy) throws IOException {
		return new CarimboTempoSocket(enderecoSocket, proxy);
	}

	/**
	 * Ainda não implementado: sempre lança {@link RuntimeException}.
	 *
	 * @param url
	 * @return
	 */
	public CarimboTempo criarCarimboTempo(URL url) throws IOException {
		throw new RuntimeException("Classe não implementada.");
	}

	/**
	 * 
	 * Ainda não implementado: sempre lança {@link RuntimeException}.
	 * 
	 * @param url
	 * @param proxy
	 * 
	 * @return
	 */
	public CarimboTempo criarCarimboTempo(URL url, Proxy proxy) throws IOException {
		throw new RuntimeException("Classe não implementada.");
	}
}

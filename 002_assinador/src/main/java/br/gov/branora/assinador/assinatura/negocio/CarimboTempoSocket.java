package br.gov.branora.assinador.assinatura.negocio;

import br.gov.branora.assinador.comum.excecoes.carimbotempo.ConexaoCarimboTempoException;
import br.gov.branora.assinador.comum.excecoes.envelope.EnvelopeException;
import br.gov.branora.assinador.comum.util.PropriedadesUtil;
import br.gov.branora.assinador.gerencia.negocio.GerenciaFachada;

import java.io.DataInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Proxy;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketAddress;
import java.security.NoSuchAlgorithmException;

import org.bouncycastle.asn1.ASN1InputStream;

/**
 * Classe responsável pela emissão de carimbos de tempo
 * 
 */
public class CarimboTempoSocket extends CarimboTempo {

	private static PropriedadesUtil strings = PropriedadesUtil.getStringsLocais();

	private InputStream in;
	private OutputStream out;

	/**
	 * Constrói um carimbo de tempo a partir de um socketAddress, conectando-se
	 * à entidade responsável pela emissão de carimbos
	 *
	 * @param endereco o endereço a ser conectado no formato IP:PORTA
	 *
	 * @throws IOException em caso de problemas com a entrada e saída do carimbo.
	 */
	public CarimboTempoSocket(SocketAddress endereco) throws IOException {
		// cria o socket sem proxy configurado
		Socket socket = new Socket();
		conectar(socket, endereco);

		// seta os verbos de transporte (entrada/saída)
		socket.setSoTimeout(10000);
		out = socket.getOutputStream();
		in = socket.getInputStream();
	}

	/**
	 * Constrói um carimbo de tempo a partir de um endereço do socket (host:porta), com
	 * intermediário <code>proxy</code>.
	 *
	 * @param endereco o endereço do socket, no formato IP:PORTA
	 * @param proxy um handler com as especificidades do proxy. Por exemplo, ver
	 * {@link Proxy} e {@link Socket#Socket(Proxy)}
	 *
	 * @throws IOException em caso de problemas de IO e/ou conexão com proxy
	 */
	public CarimboTempoSocket(SocketAddress endereco, Proxy proxy) throws IOException {
		// cria o socket usando o proxy
		Socket socket = new Socket(proxy);
		conectar(socket, endereco);

		// seta os verbos de transporte (entrada/saída)
		out = socket.getOutputStream();
		in = socket.getInputStream();
	}

	/**
	 * Conecta o socket; um servidor que recusa ou não é alcançado dá ConexaoCarimboTempoException.
	 */
	private static void conectar(Socket socket, SocketAddress endereco) throws IOException {
		try {
			socket.connect(endereco);
		} catch (SocketException e) {
			throw new ConexaoCarimboTempoException(e.getMessage(), e);
		}
	}

	/**
	 * Fecha os buffers de entrada e saída para o carimbo de tempo
	 */
	private void fechar() throws IOException {
		in.close();
		out.close();
	}

	/**
	 * Envia uma requisição de carimbo para a entidade confiável ao servidor do atual carimbo de tempo.
	 * 
	 * @param conteudo o conteúdo a ser carimbado
	 * @param algoritmo o algoritmo usado no carimbo de tempo
	 * 
	 * @throws IOException caso ocorra algum erro de comunicação
	 * @throws NoSuchAlgorithmException caso não exista o algoritmo para gerar o carimbo
	 */
	@Override
	public void enviarRequisicaoConteudo(byte[] conteudo, String algoritmo) throws IOException,
	        NoSuchAlgorithmException {

		DataOutputStream servidor = new DataOutputStream(out);

		byte[] buffer = gerarRequisicaoConteudo(conteudo, algoritmo);

		servidor.writeInt(buffer.length + 1);
		servidor.writeByte(0);
		servidor.write(buffer);
		servidor.flush();
	}

	/**
	 * Envia uma requisição de carimbo para a entidade confiável ao servidor do atual carimbo de tempo.
	 * 
	 * @param hash o hash a ser carimbado
	 * @param algoritmo o algoritmo usado no carimbo de tempo
	 * 
	 * @throws IOException caso ocorra algum erro de comunicação
	 */
	@Override
	public void enviarRequisicaoHash(byte[] hash, String algoritmo) throws IOException {

		DataOutputStream servidor = new DataOutputStream(out);

		byte[] buffer = gerarRequisicaoHash(hash, algoritmo);

		servidor.writeInt(buffer.length + 1);
		servidor.writeByte(0);
		servidor.write(buffer);

		servidor.flush();
	}

	/**
	 * Recebe uma resposta de carimbo de tempo válida a partir de um carimbador confiável.
	 * 
	 * @return
	 * 
	 * @throws IOException
	 */
	@Override
	public byte[] receberResposta() throws IOException {

		DataInputStream cliente = new DataInputStream(in);
		// lê do buffer e cria um bytebuffer correspondente
		int tamanho = cliente.readInt();
		byte status = cliente.readByte();

		if (status != 5 || tamanho < 1) {
			throw new ConexaoCarimboTempoException(strings.get("excecao.assinatura.carimbotempo.mensagem.incompleta"));
		}

		byte[] buffer = lerConteudo(cliente, tamanho - 1);

		// recebe uma mensagem de resposta (responde) e cria
		ASN1InputStream resposta = new ASN1InputStream(buffer);

		// fecha as pipes
		fechar();

		byte[] envelope = resposta.readObject().getEncoded();

		try {
			GerenciaFachada.getInstancia().gerarCarimboTempo(envelope);
		} catch (EnvelopeException e) {
			throw new ConexaoCarimboTempoException(strings.get("excecao.assinatura.carimbotempo.problema.retorno"));
		} catch (IOException e) {
			throw new ConexaoCarimboTempoException(strings.get("excecao.assinatura.carimbotempo.problema.retorno"));
		}

		return envelope;
	}

	/**
	 * Lê exatamente <code>tamanho</code> bytes da entrada, em blocos, à medida que chegam.
	 */
	private static byte[] lerConteudo(DataInputStream entrada, int tamanho) throws IOException {
		byte[] bloco = new byte[8192];
		ByteArrayOutputStream saida = new ByteArrayOutputStream(Math.min(tamanho, bloco.length));
		int restante = tamanho;
		while (restante > 0) {
			int lidos = entrada.read(bloco, 0, Math.min(bloco.length, restante));
			if (lidos < 0) {
				throw new EOFException();
			}
			saida.write(bloco, 0, lidos);
			restante -= lidos;
		}
		return saida.toByteArray();
	}
}

package br.gov.branora.assinador.protocolo.negocio;

import br.gov.branora.assinador.assinatura.negocio.Assinatura;
import br.gov.branora.assinador.assinatura.negocio.AssinaturaFachada;
import br.gov.branora.assinador.comum.excecoes.AssinaturaException;
import br.gov.branora.assinador.comum.excecoes.envelope.EnvelopeException;
import br.gov.branora.assinador.comum.excecoes.protocolo.ProtocoloException;
import br.gov.branora.assinador.comum.util.PropriedadesUtil;
import br.gov.branora.assinador.gerencia.negocio.Certificado;
import br.gov.branora.assinador.gerencia.negocio.Envelope;
import br.gov.branora.assinador.gerencia.negocio.GerenciaFachada;
import br.gov.branora.assinador.validacao.negocio.ValidacaoFachada;

import java.io.IOException;
import java.net.Proxy;
import java.net.SocketAddress;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;

/**
 * Protocolo encadeado: o registro t é a assinatura (attached) da concatenação do carimbo do
 * protocolo anterior (Pt-1, vazio no primeiro) com o carimbo do documento (Tt), e recebe ele
 * próprio um carimbo de tempo, que será o Pt-1 do registro seguinte.
 */
public class Protocolo {

	private static PropriedadesUtil strings = PropriedadesUtil.getStringsLocais();

	private Proxy proxy;
	private SocketAddress enderecoSocket;
	private byte[] ultimoCarimboTempo;
	private byte[] ultimoProtocolo;

	public Protocolo() {
	}

	public Protocolo(Proxy _proxy) {
		proxy = _proxy;
	}

	/** Servidor de carimbo de tempo usado por addProtocolo. */
	public void setEnderecoSocket(SocketAddress _enderecoSocket) {
		enderecoSocket = _enderecoSocket;
	}

	/**
	 * Assina Pt-1 || Tt e carimba a assinatura; só guarda o resultado quando os dois passos
	 * terminam.
	 */
	public void addProtocolo(byte[] tsAnterior, byte[] tsAtual, PrivateKey chave, X509Certificate certificado)
			throws IOException, ProtocoloException, AssinaturaException, CertificateException {
		if (enderecoSocket == null) {
			throw new ProtocoloException(strings.get("excecao.protocolo.semcarimbador"));
		}
		AssinaturaFachada fachada = AssinaturaFachada.getInstancia();
		Assinatura assinatura = fachada.assinarConteudoAttached(chave, certificado, concatenar(tsAnterior, tsAtual));
		byte[] carimbo = proxy == null ? fachada.carimbar(enderecoSocket, assinatura) : fachada.carimbar(
				enderecoSocket, proxy, assinatura);
		if (carimbo == null) {
			throw new ProtocoloException(strings.get("excecao.protocolo.semcarimbo"));
		}
		ultimoProtocolo = assinatura.getEnvelope();
		ultimoCarimboTempo = carimbo;
	}

	/**
	 * Confere que o protocolo assina exatamente Pt-1 || Tt e que a assinatura confere com o
	 * certificado que ele traz.
	 */
	public void verificarProtocolo(byte[] tsAnterior, byte[] tsAtual, byte[] protocolo) throws EnvelopeException,
			ProtocoloException, IOException {
		Envelope envelope = GerenciaFachada.getInstancia().gerarEnvelope(protocolo);
		byte[] esperado = concatenar(tsAnterior, tsAtual);
		if (!Arrays.equals(esperado, envelope.getConteudo()) || envelope.getAssinaturas().isEmpty()) {
			throw new ProtocoloException(strings.get("excecao.protocolo.conteudo"));
		}
		for (br.gov.branora.assinador.gerencia.negocio.Assinatura assinatura : envelope.getAssinaturas()) {
			Certificado certificado = envelope.getCertificado(assinatura.getSeletorCertificado());
			try {
				if (certificado == null) {
					throw new CertificateException(strings.get("excecao.protocolo.semcertificado"));
				}
				ValidacaoFachada.getInstancia().validarAssinaturaConteudo(assinatura,
						certificado.getCertificado().getPublicKey(), esperado, envelope.getIdTipoConteudo());
			} catch (GeneralSecurityException e) {
				throw new ProtocoloException(e.getMessage(), e);
			}
		}
	}

	public byte[] getUltimoCarimboTempo() {
		return ultimoCarimboTempo;
	}

	public byte[] getUltimoProtocolo() {
		return ultimoProtocolo;
	}

	private static byte[] concatenar(byte[] anterior, byte[] atual) {
		byte[] primeiro = anterior == null ? new byte[0] : anterior;
		byte[] dados = Arrays.copyOf(primeiro, primeiro.length + atual.length);
		System.arraycopy(atual, 0, dados, primeiro.length, atual.length);
		return dados;
	}
}

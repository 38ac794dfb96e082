/*
 * Verifies a signed envelope by checking each signature's certificate, its signature over the
 * content and a detached timestamp, and returns MensagemVo results per signature. An instance
 * pairs the envelope file with its parsed Envelope. The signed content comes from the envelope
 * when attached. Otherwise it is read from the file whose path is the envelope path minus its last
 * extension. The timestamp is read from that same base path plus ".tsr". verificar runs
 * VerificadorCertificado, VerificadorAssinatura and VerificadorCarimboTempo for each signature,
 * while obterCertificadosSemLCRsLocais gathers signing and timestamp certificates that have no
 * local revocation list.
 */
package br.gov.branora.assinador.modelo.negocio;

import br.gov.branora.assinador.comum.excecoes.carimbotempo.CarimboTempoException;
import br.gov.branora.assinador.comum.excecoes.certificado.CertificadoNaoEncontradoException;
import br.gov.branora.assinador.comum.excecoes.envelope.EnvelopeException;
import br.gov.branora.assinador.comum.excecoes.envelope.EnvelopeParsingException;
import br.gov.branora.assinador.comum.util.ConversorUtil;
import br.gov.branora.assinador.gerencia.negocio.Assinatura;
import br.gov.branora.assinador.gerencia.negocio.CarimboTempo;
import br.gov.branora.assinador.gerencia.negocio.Certificado;
import br.gov.branora.assinador.gerencia.negocio.Envelope;
import br.gov.branora.assinador.gerencia.negocio.GerenciaFachada;
import br.gov.branora.assinador.modelo.util.PropriedadesUtil;
import br.gov.branora.assinador.modelo.vo.MensagemVo;

import java.awt.Desktop;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.CertStoreException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import javax.security.auth.x500.X500Principal;

public class Verificador {
	
	private static PropriedadesUtil strings = PropriedadesUtil.getInstancia();
	
	/**
	 * Appended to the envelope path minus its last extension, so for example a/doc.pdf.sig is
	 * paired with a/doc.pdf.tsr.
	 */
	private static final String EXTENSAO_CARIMBO = ".tsr"; 
	
	private GerenciaFachada gerenciaFachada = GerenciaFachada.getInstancia();
	private GerenteLog log = GerenteLog.getInstancia();
	
	/**
	 * The envelope file itself; its path is the base for finding detached content and the
	 * timestamp file.
	 */
	private File arquivo;
	private Envelope envelope;
	
	/**
	 * A parse failure surfaces as EnvelopeParsingException, which isEnvelopeComAssinatura turns
	 * into false.
	 */
	public Verificador(File _arquivo) throws IOException, EnvelopeParsingException {
		arquivo = _arquivo;
		
		GerenteAssinador assinador = new GerenteAssinador();
		envelope = assinador.gerarEnvelope(_arquivo);
	}
	
	public Verificador(Envelope _envelope, File _arquivo) {
		arquivo = _arquivo;
		
		envelope = _envelope;
	}
	
	/**
	 * Strips the last extension from the envelope name (contrato.pdf.sig becomes contrato.pdf; a
	 * name without a dot is kept). Attached content is first written under that name into the
	 * system temp directory, replacing any file of that name there. Detached content is opened in
	 * place beside the envelope.
	 */
	public void abrirArquivoAssinado() throws IOException {
		File dir = arquivo.getParentFile();
		String nome = arquivo.getName();
		int indice = nome.lastIndexOf('.');
		if (indice > -1) {
			nome = nome.substring(0, indice);
		}
		if (isAttached()) {
			dir = new File(System.getProperty("java.io.tmpdir"));
			OutputStream output = new FileOutputStream(new File(dir, nome));
			try {
				output.write(envelope.getConteudo());
				
				output.flush();
			} finally {
				output.close();
			}
		}
		
		Desktop.getDesktop().open(new File(dir, nome));
	}
	
	public boolean possuiAssinatura() {
		if (envelope.getAssinaturas() != null && envelope.getAssinaturas().size() > 0)
			return true;
		
		return false;
	}
	
	/**
	 * Null or zero-length content both mean the signed data lives in a separate file.
	 */
	public boolean isAttached() {
		byte[] arquivoAssinado = envelope.getConteudo();
		if (arquivoAssinado != null && arquivoAssinado.length > 0)
			return true;

		return false;
	}
	
	/**
	 * Only parse failures map to false; an IOException reading the file still propagates.
	 */
	public static boolean isEnvelopeComAssinatura(File _arquivo) throws IOException {
		try {
			return new Verificador(_arquivo).possuiAssinatura();
		} catch (EnvelopeParsingException e) {
			return false;
		}
	}

	/**
	 * Returns one ASSINATURA message per signature, in envelope order. Each holds the chain,
	 * revocation and date results, then the purpose and content-signature results, then one
	 * timestamp message. The proxy is configured first so that network lookups during the checks
	 * use it. A missing detached content file ends the call with FileNotFoundException before any
	 * signature is checked. The timestamp file is read and verified again on every pass, so n
	 * signatures read it n times.
	 */
	public Collection<MensagemVo> verificar() throws IOException {
		GerenteConfiguracoes.getInstancia().configurarProxyGerencia();
		
		byte[] arquivoAssinado = recuperarArquivoAssinado();
		
		Collection<MensagemVo> resultados = new LinkedList<MensagemVo>();
		
		Iterator iterator = envelope.getAssinaturas().iterator();
		
		while (iterator.hasNext()) {
			Assinatura assinatura = (Assinatura) iterator.next();
			
			Certificado certificado = envelope.getCertificado(assinatura.getSeletorCertificado());
			X509Certificate certificate = certificado.getCertificado();
			Collection lista = new VerificadorCertificado(certificate).verificar();

			VerificadorAssinatura verificadorAss = new VerificadorAssinatura(assinatura);
			String idTipoConteudo = envelope.getIdTipoConteudo();
			lista.addAll(verificadorAss.verificar(certificate, arquivoAssinado, idTipoConteudo));
			
			MensagemVo vo = new MensagemVo(MensagemVo.ASSINATURA, certificado, lista);
			// Timestamp failures never throw here; they arrive as an ERRO message at the end of
			// this signature's list.
			vo.getMensagens().add(verificarCarimboTempo());
			
			resultados.add(vo);
		}
		
		return resultados;
	}
	
	/**
	 * Results for the signing certificates are added whole, so the same certificate can appear
	 * more than once. The timestamp authority's certificates are merged by issuer through
	 * addNovosEmissores. A missing timestamp file returns what was gathered so far, and any other
	 * timestamp failure is logged as a warning and does the same.
	 */
	public Collection<X509Certificate> obterCertificadosSemLCRsLocais() throws CertificadoNaoEncontradoException, CertStoreException {
		Collection<X509Certificate> resultado = new ArrayList<X509Certificate>();
		
		Iterator iterator = envelope.getAssinaturas().iterator();
		
		while (iterator.hasNext()) {
			Assinatura assinatura = (Assinatura) iterator.next();
			
			Certificado certificado = envelope.getCertificado(assinatura.getSeletorCertificado());
			
			VerificadorCertificado vc = new VerificadorCertificado(certificado.getCertificado());
			resultado.addAll(vc.obterCertificadosSemLCRsLocais());
		}
		
		try {
			CarimboTempo carimboTempo = recuperarCarimboTempo();
			Certificado certificado = carimboTempo.getCertificado(null);
			VerificadorCertificado vc = new VerificadorCertificado(certificado.getCertificado());
			addNovosEmissores(resultado, vc.obterCertificadosSemLCRsLocais());
		} catch (FileNotFoundException e) {
			// Sem arquivo de carimbo de tempo
			return resultado;
		} catch (Exception e) {
			this.log.gerarLogManutencaoAviso(e.getMessage(), e);
			return resultado;
		}
		
		return resultado;
	}
	
	// Adiciona cada novo certificado cujo emissor ainda não aparece na lista
	private void addNovosEmissores(Collection<X509Certificate> lista, Collection<X509Certificate> novos) {
		Iterator novosIterator = novos.iterator();
		
		while (novosIterator.hasNext()) {
			X509Certificate certificate = (X509Certificate) novosIterator.next();
			
			X509Certificate certificate2;
			X500Principal emissor;
			boolean encontrou = false;
			// Example: if lista holds a certificate issued by CA-X and novos holds ones issued by
			// CA-X and CA-Y, only the CA-Y one is added. Because lista grows inside the outer
			// loop, two new certificates with the same issuer add only the first.
			Iterator listaIterator = lista.iterator();
			while (listaIterator.hasNext()) {
				certificate2 = (X509Certificate) listaIterator.next();
				emissor = certificate2.getIssuerX500Principal();
				if (certificate.getIssuerX500Principal().equals(emissor)) {
					encontrou = true;
					break;
				}
			}
			if (!encontrou)
				lista.add(certificate);
		}
	}
	
	/**
	 * When nothing is attached, the path must contain a dot, because substring with index -1
	 * throws StringIndexOutOfBoundsException. FileNotFoundException is caught before IOException,
	 * so a missing file stays distinct from an unreadable one. Both are logged and rethrown with
	 * localized messages.
	 */
	private byte[] recuperarArquivoAssinado() throws IOException {
		if (isAttached()) {
			return envelope.getConteudo();
		}
		
		String caminho = arquivo.getPath();
		caminho = caminho.substring(0, caminho.lastIndexOf('.'));
		
		byte[] arquivoAssinado;
		try {
			InputStream stream = new FileInputStream(caminho);
			try {
				arquivoAssinado = ConversorUtil.streamToBytes(stream);
			} finally {
				stream.close();
			}
		} catch (FileNotFoundException e) {
			String msg = strings.get("verificacao.mensagem.erro.arquivo.original.nao.encontrado");
			this.log.gerarLogManutencaoErro(msg, e);
			throw new FileNotFoundException(msg);
		} catch (IOException e) {
			String msg = strings.get("verificacao.mensagem.erro.leitura.arquivo.original");
			this.log.gerarLogManutencaoErro(msg, e);
			throw new IOException(msg);
		}
		
		return arquivoAssinado;
	}
	
	/**
	 * Each failure is rethrown with a localized message but keeps its exception type, which lets
	 * obterCertificadosSemLCRsLocais treat FileNotFoundException as having no timestamp.
	 */
	private CarimboTempo recuperarCarimboTempo() throws IOException, EnvelopeException {
		String caminho = arquivo.getPath();
		caminho = caminho.substring(0, caminho.lastIndexOf('.'));
		
		CarimboTempo carimboTempo;
		try {
			InputStream stream = new FileInputStream(
					caminho + EXTENSAO_CARIMBO);
			try {
				carimboTempo = gerenciaFachada.gerarCarimboTempo(stream);
			} finally {
				stream.close();
			}
		} catch (FileNotFoundException e) {
			String msg = strings.get("verificacao.mensagem.erro.carimbo.nao.encontrado");
			throw new FileNotFoundException(msg);
		} catch (IOException e) {
			String msg = strings.get("verificacao.mensagem.erro.leitura.carimbo");
			throw new IOException(msg);
		} catch (EnvelopeException e) {
			String msg = strings.get("verificacao.mensagem.erro.padrao.leitura.carimbo");
			throw new EnvelopeException(msg);
		}
		
		return carimboTempo;
	}
	
	/**
	 * Tries the timestamp against each signature's bytes, then against the whole encoded envelope;
	 * the first match wins. If neither matches, an ERRO reporting an invalid timestamp is
	 * returned. Any exception, including a missing .tsr file, becomes an ERRO that carries the
	 * exception's message.
	 */
	private MensagemVo verificarCarimboTempo() {
		
		try {
			CarimboTempo carimboTempo = recuperarCarimboTempo();
			
			MensagemVo mensagem = verificarCarimboAssinatura(carimboTempo);
			if (mensagem != null)
				return mensagem;

			mensagem = verificarCarimboEnvelope(envelope.getEncode(), carimboTempo);
			if (mensagem != null)
				return mensagem;
			
			mensagem = new MensagemVo(MensagemVo.ERRO,
					strings.get("verificacao.mensagem.erro.carimbo.tempo.invalida"));
			return mensagem;
			
		} catch (Exception e) {
			this.log.gerarLogManutencaoAviso(e.getMessage(), e);
			return new MensagemVo(MensagemVo.ERRO, e.getMessage());
		}
	}
	
	/**
	 * Returns a CARIMBO message for the first signature whose bytes the timestamp covers;
	 * signatures that fail are only logged. Returns null when none match or there are no
	 * signatures.
	 */
	private MensagemVo verificarCarimboAssinatura(CarimboTempo carimboTempo) {
		VerificadorCarimboTempo verificadorCT = new VerificadorCarimboTempo(carimboTempo);
		Collection lista = null;
		Iterator iAssins = this.envelope.getAssinaturas().iterator();
		for (Assinatura assinaturaEnvelope = null; iAssins.hasNext();) {
			assinaturaEnvelope = (Assinatura)iAssins.next();
			
			try {
				lista = verificadorCT.verificar(assinaturaEnvelope.getAssinatura());
				
				return new MensagemVo(MensagemVo.CARIMBO, carimboTempo, lista);
			} catch (CarimboTempoException e) {
				this.log.gerarLogManutencaoAviso(e.getMessage());
			}
		}

		return null;
	}
	
	/**
	 * Returning null on CarimboTempoException lets verificarCarimboTempo fall through to its
	 * invalid-timestamp error.
	 */
	private MensagemVo verificarCarimboEnvelope(byte[] pacote, CarimboTempo carimboTempo) {
		try {
			VerificadorCarimboTempo verificadorCT = new VerificadorCarimboTempo(carimboTempo);
			
			Collection lista = verificadorCT.verificar(pacote);
			
			return new MensagemVo(MensagemVo.CARIMBO,
					carimboTempo, lista);
		} catch (CarimboTempoException e) {
			this.log.gerarLogManutencaoAviso(e.getMessage());
		}
		return null;
	}
}

/*
 * Gives one shared entry point to the validation checks: certificate chain, revocation, dates and
 * key purpose, signatures over content, and time-stamp tokens. Each method wraps its argument in a
 * new ValidadorCertificado, ValidadorAssinatura or ValidadorCarimboTempo and lets that object's
 * exceptions pass straight to the caller. The facade itself holds only its singleton and the
 * message strings.
 */
package br.gov.branora.assinador.validacao.negocio;

import br.gov.branora.assinador.comum.excecoes.carimbotempo.ConteudoCarimbadoException;
import br.gov.branora.assinador.comum.excecoes.certificado.CertificadoNaoEncontradoException;
import br.gov.branora.assinador.comum.excecoes.certificado.CertificadoPropositoException;
import br.gov.branora.assinador.comum.excecoes.certificado.CertificadoRevogadoException;
import br.gov.branora.assinador.comum.excecoes.certificado.ValidacaoCadeiaException;
import br.gov.branora.assinador.comum.util.PropriedadesUtil;
import br.gov.branora.assinador.gerencia.negocio.Assinatura;
import br.gov.branora.assinador.gerencia.negocio.CarimboTempo;
import br.gov.branora.assinador.gerencia.negocio.GerenciaFachada;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CRLException;
import java.security.cert.CertStoreException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;

/**
 * Fachada de validação de certificados, assinaturas e carimbos de tempo; cada chamada cria o
 * validador de que precisa.
 */
public final class ValidacaoFachada {

	/**
	 * Positions in the array from getKeyUsage follow the X.509 KeyUsage bit order, where bit 0 is
	 * digitalSignature and bit 1 is nonRepudiation.
	 */
	private static final int USO_ASSINATURA_DIGITAL = 0;
	private static final int USO_NAO_REPUDIO = 1;
	/**
	 * Created lazily by getInstancia and kept for the life of the class.
	 */
	private static ValidacaoFachada fachada;
	private static PropriedadesUtil strings = PropriedadesUtil.getStringsLocais();

	private ValidacaoFachada() {
		// Getting the management facade first ensures its singleton exists before any validation
		// runs; the returned instance is not kept.
		GerenciaFachada.getInstancia();
	}

	/**
	 * Synchronized so that two threads making the first call at the same time cannot each build an
	 * instance.
	 */
	public static synchronized ValidacaoFachada getInstancia() {
		if (fachada == null) {
			fachada = new ValidacaoFachada();
		}
		return fachada;
	}

	public void validarCadeia(X509Certificate certificado, boolean atualizarLcr) throws ValidacaoCadeiaException,
			CRLException, CertStoreException {
		new ValidadorCertificado(certificado).validarCadeia(atualizarLcr);
	}

	public void validarRevogacao(X509Certificate certificado, boolean atualizarLcr) throws CRLException,
			CertificadoRevogadoException, CertificadoNaoEncontradoException, CertStoreException {
		new ValidadorCertificado(certificado).validarRevogacao(atualizarLcr);
	}

	public void validarData(X509Certificate certificado) throws CertificateExpiredException,
			CertificateNotYetValidException {
		new ValidadorCertificado(certificado).validarData();
	}

	/**
	 * O uso da chave, quando presente, deve permitir assinatura digital ou não repúdio.
	 */
	public void validarPropositoAssinatura(X509Certificate certificado) throws CertificadoPropositoException {
		// getKeyUsage returns null when the certificate has no KeyUsage extension, and in that
		// case any purpose is accepted.
		boolean[] uso = certificado.getKeyUsage();
		// A certificate whose usage grants only keyEncipherment fails here; a certificate with
		// either of the two bits set passes.
		if (uso != null && !uso[USO_ASSINATURA_DIGITAL] && !uso[USO_NAO_REPUDIO]) {
			throw new CertificadoPropositoException(strings.get("excecao.validacao.assinatura.extendedkeyusage"));
		}
	}

	public void validarPropositoCarimboTempo(X509Certificate certificado) throws CertificadoPropositoException {
		ValidadorCarimboTempo.validarProposito(certificado);
	}

	public void validarAssinaturaConteudo(Assinatura assinatura, PublicKey chave, byte[] conteudo,
			String idTipoConteudo) throws SignatureException, InvalidKeyException, NoSuchAlgorithmException {
		// One call checks one SignerInfo. Callers with several signatures, such as
		// Protocolo.verificarProtocolo, loop and call once for each signature.
		new ValidadorAssinatura(assinatura).validarConteudo(chave, conteudo, idTipoConteudo);
	}

	public void validarAssinatura(CarimboTempo carimbo) throws SignatureException, InvalidKeyException,
			NoSuchAlgorithmException {
		new ValidadorCarimboTempo(carimbo).validarAssinatura();
	}

	public void validarValidadeComDataCarimbo(CarimboTempo carimbo) throws CertificateExpiredException,
			CertificateNotYetValidException {
		new ValidadorCarimboTempo(carimbo).validarValidadeComDataCarimbo();
	}

	public void validarConteudoCarimbado(CarimboTempo carimbo, byte[] conteudoCarimbado)
			throws ConteudoCarimbadoException {
		new ValidadorCarimboTempo(carimbo).validarConteudoCarimbado(conteudoCarimbado);
	}

	public void validarHashCarimbado(CarimboTempo carimbo, byte[] hashConteudo) throws ConteudoCarimbadoException {
		new ValidadorCarimboTempo(carimbo).validarHashCarimbado(hashConteudo);
	}
}

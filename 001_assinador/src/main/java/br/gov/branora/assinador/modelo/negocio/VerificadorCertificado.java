/*
 * Runs chain, revocation and validity-period checks on one X.509 certificate through
 * ValidacaoFachada, in two styles. The validar methods throw CertificadoException wrapping
 * MensagemVo results, and the verificar methods return the MensagemVo directly. The constructor
 * reads from configuration whether revocation lists may be refreshed, and this flag is passed to
 * every chain and revocation check. obterCertificadosSemLCRsLocais separately lists which of the
 * certificate and its intermediate chain have no revocation list in the local repository.
 */
package br.gov.branora.assinador.modelo.negocio;

import br.gov.branora.assinador.comum.excecoes.certificado.CertificadoNaoEncontradoException;
import br.gov.branora.assinador.comum.excecoes.certificado.CertificadoRevogadoException;
import br.gov.branora.assinador.comum.excecoes.certificado.ValidacaoCadeiaException;
import br.gov.branora.assinador.gerencia.negocio.GerenciaFachada;
import br.gov.branora.assinador.modelo.excecao.CertificadoException;
import br.gov.branora.assinador.modelo.negocio.configuracoes.Configuracoes;
import br.gov.branora.assinador.modelo.util.PropriedadesUtil;
import br.gov.branora.assinador.modelo.vo.MensagemVo;
import br.gov.branora.assinador.validacao.negocio.ValidacaoFachada;

import java.security.GeneralSecurityException;
import java.security.cert.CRLException;
import java.security.cert.CertStoreException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;

public class VerificadorCertificado {
	private static PropriedadesUtil strings = PropriedadesUtil.getInstancia();
	
	private ValidacaoFachada validacaoFachada = ValidacaoFachada.getInstancia();
	private GerenteLog log = GerenteLog.getInstancia();

	private X509Certificate certificado;
	
	/**
	 * Passed to chain and revocation validation; the constructor always replaces this default with
	 * the LCR setting.
	 */
	private boolean atualizarLcr = true;
	
	/**
	 * Configures the proxy before reading the settings, so later network lookups use it. Every
	 * construction repeats this, including the one inside validar.
	 */
	public VerificadorCertificado(X509Certificate _certificado) {
		certificado = _certificado;
		
		GerenteConfiguracoes.getInstancia().configurarProxyGerencia();
		Configuracoes config = GerenteConfiguracoes.getInstancia().getConfiguracoes();

		atualizarLcr = config.getLcr().isHabilitarLcr();
	}
	
	public void validarData() throws CertificadoException {
		try {
			this.validacaoFachada.validarData(certificado);
		} catch (CertificateException e) {
			MensagemVo erro = new MensagemVo(MensagemVo.ERRO, e.getMessage());
			throw new CertificadoException(erro);
		}
	}
	
	/**
	 * A revoked certificate is ERRO; any other security failure is only ALERTA.
	 */
	public void validarRevogacao() throws CertificadoException {
		try {
			validacaoFachada.validarRevogacao(certificado, atualizarLcr);
		} catch (CertificadoRevogadoException e) {
			MensagemVo mensagem = new MensagemVo(MensagemVo.ERRO, e.getMessage());
			throw new CertificadoException(mensagem);
		} catch (GeneralSecurityException e) {
			MensagemVo mensagem = new MensagemVo(MensagemVo.ALERTA, e.getMessage());
			throw new CertificadoException(mensagem);
		}
	}
	
	/**
	 * A chain failure is ERRO, while revocation list or certificate store problems are ALERTA
	 * because trust could not be decided.
	 */
	public void validarCadeia() throws CertificadoException {
		try {
			validacaoFachada.validarCadeia(certificado, atualizarLcr);
		} catch (ValidacaoCadeiaException e) {
			MensagemVo mensagem = new MensagemVo(MensagemVo.ERRO, e.getMessage());
			throw new CertificadoException(mensagem);
		} catch (CRLException e) {
			MensagemVo mensagem = new MensagemVo(MensagemVo.ALERTA,
					strings.get("verificacao.certificado.mensagem.alerta.cadeia.lcr"));
			throw new CertificadoException(mensagem);
		} catch (CertStoreException e) {
			MensagemVo mensagem = new MensagemVo(MensagemVo.ALERTA, e.getMessage());
			throw new CertificadoException(mensagem);
		}

	}
	
	/**
	 * ERRO and ALERTA both count as errors; all of them are thrown together in one exception, and
	 * nothing is thrown if none occur.
	 */
	public void validar() throws CertificadoException {
		// Example: if verificar returns SUCESSO for the chain, ALERTA for revocation and ERRO for
		// the date, the exception carries those last two.
		Collection<MensagemVo> erros = new ArrayList<MensagemVo>();
		Collection resultado = new VerificadorCertificado(certificado).verificar();
		Iterator iterator = resultado.iterator();

		while (iterator.hasNext()) {
			MensagemVo vo = (MensagemVo) iterator.next();
			if (vo.getTipo() == MensagemVo.ERRO || vo.getTipo() == MensagemVo.ALERTA)
				erros.add(vo);
		}

		if (!erros.isEmpty()) {
			throw new CertificadoException(erros);
		}
	}

	/**
	 * Always returns three messages, in the order chain, revocation, date, and none of these
	 * checks throws. Verificador and VerificadorCarimboTempo append further messages after them.
	 */
	public Collection<MensagemVo> verificar() {
		Collection<MensagemVo> resultado = new LinkedList<MensagemVo>();
		
		MensagemVo mensagem = verificarCadeia();
		resultado.add(mensagem);
		mensagem = verificarRevogacao();
		resultado.add(mensagem);
		mensagem = verificarData();
		resultado.add(mensagem);
		
		return resultado;
	}

	
	public MensagemVo verificarCadeia() {
		
		try {
			validacaoFachada.validarCadeia(certificado, atualizarLcr);
			return new MensagemVo(MensagemVo.SUCESSO, strings.get("verificacao.certificado.mensagem.sucesso.certificao.confiavel"));
		} catch (ValidacaoCadeiaException e) {
			this.log.gerarLogManutencaoDebug(e.getMessage());
			return new MensagemVo(MensagemVo.ERRO, strings.get("verificacao.certificado.mensagem.erro.certificao.nao.confiavel"));
		} catch (CRLException e) {
			this.log.gerarLogManutencaoDebug(e.getMessage());
			return new MensagemVo(MensagemVo.ALERTA, strings.get("verificacao.certificado.mensagem.alerta.cadeia.lcr"));
		} catch (CertStoreException e) {
			this.log.gerarLogManutencaoDebug(e.getMessage());
			return new MensagemVo(MensagemVo.ALERTA, e.getMessage());
		}
	}
	
	/**
	 * For a revoked certificate, the message is the exception text followed by the revocation date
	 * in parentheses, formatted with the default locale's date-time style.
	 */
	public MensagemVo verificarRevogacao() {
		
		try {
			validacaoFachada.validarRevogacao(certificado, atualizarLcr);
			return new MensagemVo(MensagemVo.SUCESSO, strings.get("verificacao.certificado.mensagem.sucesso.certificado.nao.revogado"));
		} catch (CertificadoRevogadoException e) {
			this.log.gerarLogManutencaoDebug(e.getMessage());
			Date data = e.getInformacoes().getRevocationDate();
			DateFormat format = DateFormat.getDateTimeInstance();
			StringBuilder builder = new StringBuilder(e.getMessage()).append(" (").append(format.format(data)).append(")");
			return new MensagemVo(MensagemVo.ERRO, builder.toString());
		} catch (GeneralSecurityException e) {
			this.log.gerarLogManutencaoDebug(e.getMessage());
			return new MensagemVo(MensagemVo.ALERTA, strings.get("verificacao.certificado.mensagem.alerta.obtencao.lcr"));
		}
	}
	
	/**
	 * Expired and not-yet-valid certificates get different ERRO texts.
	 */
	public MensagemVo verificarData() {
		
		try {
			this.validacaoFachada.validarData(this.certificado);
			return new MensagemVo(MensagemVo.SUCESSO, strings.get("verificacao.certificado.mensagem.sucesso.periodo.valido"));
		} catch (CertificateExpiredException e) {
			this.log.gerarLogManutencaoDebug(e.getMessage());
			return new MensagemVo(MensagemVo.ERRO, strings.get("verificacao.certificado.mensagem.erro.certificado.expirado"));
		} catch (CertificateNotYetValidException e) {
			this.log.gerarLogManutencaoDebug(e.getMessage());
			return new MensagemVo(MensagemVo.ERRO, strings.get("verificacao.certificado.mensagem.erro.periodo.invalido"));
		}
	}
	
	/**
	 * Adds the certificate itself when no local revocation list covers it, then each intermediate
	 * that lacks one. With no intermediate chain, only that first result is returned. With no
	 * local lists for the chain, the whole chain is added. Otherwise an intermediate counts as
	 * covered when some list's issuer name equals the intermediate's issuer name, compared as
	 * getName strings. Example: for the chain [B issued by A, C issued by B] and one local list
	 * issued by A, only C is added.
	 */
	public Collection<X509Certificate> obterCertificadosSemLCRsLocais() throws CertificadoNaoEncontradoException, CertStoreException {
		GerenciaFachada gerenciaFachada = GerenciaFachada.getInstancia();

		Collection<X509Certificate> resultado = new ArrayList<X509Certificate>();

		X509CRL lcr = gerenciaFachada.recuperarLCRRepositorio(certificado);
		
		if (lcr == null) {
			resultado.add(certificado);
		}
		
		Collection cadeia = gerenciaFachada.recuperarCadeiaIntermediaria(certificado);
		if (cadeia == null || cadeia.isEmpty()) {
			return resultado;
		}
		
		Collection lcrs = gerenciaFachada.recuperarLCRsRepositorio(cadeia);
		if (lcrs == null || lcrs.isEmpty()) {
			resultado.addAll(cadeia);
			return resultado;
		}
		
		Iterator cadeiaIterator = cadeia.iterator();
		while (cadeiaIterator.hasNext()) {
			boolean encontrou = false;
			
			// A local of its own, so the field keeps the certificate being verified.
			X509Certificate certificadoCadeia = (X509Certificate) cadeiaIterator.next();
			
			Iterator lcrIterator = lcrs.iterator();
			while (lcrIterator.hasNext()) {
				// Reusing lcr here does no harm, since its first value was needed only for the
				// null check above.
				lcr = (X509CRL) lcrIterator.next();
				
				String emissor = lcr.getIssuerX500Principal().getName();
				if (certificadoCadeia.getIssuerX500Principal().getName().equals(emissor)) {
					encontrou = true;
					break;
				}
			}
			if (!encontrou)
				resultado.add(certificadoCadeia);
		}
	
		return resultado;
	}
}

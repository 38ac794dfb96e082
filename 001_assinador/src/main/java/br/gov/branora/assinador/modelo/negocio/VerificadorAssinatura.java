/*
 * Checks one signature against its signer's certificate and the signed bytes, and turns
 * ValidacaoFachada outcomes into MensagemVo results instead of exceptions.
 */
package br.gov.branora.assinador.modelo.negocio;

import br.gov.branora.assinador.comum.excecoes.certificado.CertificadoPropositoException;
import br.gov.branora.assinador.gerencia.negocio.Assinatura;
import br.gov.branora.assinador.modelo.util.PropriedadesUtil;
import br.gov.branora.assinador.modelo.vo.MensagemVo;
import br.gov.branora.assinador.validacao.negocio.ValidacaoFachada;

import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.LinkedList;

public class VerificadorAssinatura {
	private static PropriedadesUtil strings = PropriedadesUtil.getInstancia();
	
	private ValidacaoFachada validacaoFachada = ValidacaoFachada.getInstancia();
	private GerenteLog log = GerenteLog.getInstancia();
	
	private Assinatura assinatura;
	
	public VerificadorAssinatura(Assinatura _assinatura) {
		assinatura = _assinatura;
	}

	/**
	 * Always returns exactly two messages, purpose first and signature second. Verificador appends
	 * them after the certificate checks.
	 */
	public Collection<MensagemVo> verificar(X509Certificate certificado, byte[] conteudoAssinado, 
			String idTipoConteudo) {
		Collection<MensagemVo> resultado = new LinkedList<MensagemVo>();
		
		MensagemVo mensagem = verificarProposito(certificado);
		resultado.add(mensagem);
		
		PublicKey chave = certificado.getPublicKey();
		mensagem = verificarAssinatura(chave, conteudoAssinado, idTipoConteudo);
		resultado.add(mensagem);
		
		return resultado;
	}
	
	/**
	 * A purpose failure is logged at debug level and reported as ERRO; it does not stop the
	 * signature check that verificar runs next.
	 */
	public MensagemVo verificarProposito(X509Certificate certificado) {
		
		try {
			validacaoFachada.validarPropositoAssinatura(certificado);
			
			return new MensagemVo(MensagemVo.SUCESSO,
					strings.get("verificacao.assinatura.sucesso.proposito.valido"));
		} catch (CertificadoPropositoException e) {
			this.log.gerarLogManutencaoDebug(e.getMessage());
			
			return new MensagemVo(MensagemVo.ERRO, strings.get("verificacao.assinatura.erro.proposito.invalido"));
		}
	}
	
	/**
	 * An unavailable algorithm yields ALERTA with the exception's message, since the signature
	 * could not be judged; any other security failure is ERRO. NoSuchAlgorithmException must be
	 * caught before its superclass GeneralSecurityException, otherwise Java rejects the later
	 * catch as unreachable.
	 */
	public MensagemVo verificarAssinatura(PublicKey chave, byte[] conteudo, String idTipoConteudo) {
		
		try {
			validacaoFachada.validarAssinaturaConteudo(assinatura, chave, conteudo, idTipoConteudo);
			
			return new MensagemVo(MensagemVo.SUCESSO,
					strings.get("verificacao.assinatura.sucesso.assinatura.valida"));
		} catch (NoSuchAlgorithmException e) {
			this.log.gerarLogManutencaoDebug(e.getMessage());
			
			return new MensagemVo(MensagemVo.ALERTA, e.getMessage());
		} catch (GeneralSecurityException e) {
			this.log.gerarLogManutencaoDebug(e.getMessage());
			
			return new MensagemVo(MensagemVo.ERRO, strings.get("verificacao.assinatura.erro.invalida"));
		}
	}
}

/*
 * Verifies a parsed timestamp in several ways. It checks that the timestamp covers the given bytes
 * and that the authority's certificate passes the usual checks. It also checks that this
 * certificate is valid at the stamped date and fit for timestamping, and that the timestamp's own
 * signature holds. verificar runs all of these and gathers MensagemVo results, while each single
 * check is public and returns one message, turning validation exceptions into ALERTA or ERRO.
 */
package br.gov.branora.assinador.modelo.negocio;

import br.gov.branora.assinador.comum.excecoes.carimbotempo.ConteudoCarimbadoException;
import br.gov.branora.assinador.comum.excecoes.certificado.CertificadoPropositoException;
import br.gov.branora.assinador.gerencia.negocio.CarimboTempo;
import br.gov.branora.assinador.gerencia.negocio.Certificado;
import br.gov.branora.assinador.modelo.util.PropriedadesUtil;
import br.gov.branora.assinador.modelo.vo.MensagemVo;
import br.gov.branora.assinador.validacao.negocio.ValidacaoFachada;

import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.Collection;
import java.util.LinkedList;

public class VerificadorCarimboTempo {
	private static PropriedadesUtil strings = PropriedadesUtil.getInstancia();
	
	private ValidacaoFachada validacaoFachada = ValidacaoFachada.getInstancia();
	
	private CarimboTempo carimboTempo;
	private GerenteLog log = GerenteLog.getInstancia();
	
	public VerificadorCarimboTempo(CarimboTempo _carimboTempo) {
		carimboTempo = _carimboTempo;
	}

	/**
	 * The coverage check runs first and is the only one that throws, so Verificador can try
	 * several candidate byte arrays and move on. Once it passes, messages follow in a fixed order:
	 * chain, revocation and date for the authority's certificate, then validity at the stamped
	 * date, purpose, signature, and finally the serial.
	 */
	public Collection<MensagemVo> verificar(byte[] conteudoCarimbado) throws ConteudoCarimbadoException {
		validacaoFachada.validarConteudoCarimbado(carimboTempo, conteudoCarimbado);

		Collection<MensagemVo> info = new LinkedList<MensagemVo>();
		Certificado certificado = carimboTempo.getCertificado(null);
		Collection certs = new VerificadorCertificado(certificado.getCertificado()).verificar();
		
		info.addAll(certs);
		
		MensagemVo mensagem = verificarValidadeComDataCarimbo();
		info.add(mensagem);
		
		mensagem = verificarProposito();
		info.add(mensagem);
		
		mensagem = verificarAssinatura();
		info.add(mensagem);

		String rotulo = strings.get("verificacao.carimbo.tempo.rotulo.numero.serial");
		// The trailing SERIAL message carries the timestamp serial number after a localized label.
		mensagem = new MensagemVo(MensagemVo.SERIAL, 
				rotulo + carimboTempo.getNumeroSerial());
		
		info.add(mensagem);
		return info;
	}
	
	/**
	 * Checks the authority's certificate against the stamped date; a CertificateException becomes
	 * ERRO with its own message.
	 */
	public MensagemVo verificarValidadeComDataCarimbo() {
		
		try {
			validacaoFachada.validarValidadeComDataCarimbo(carimboTempo);
			
			return new MensagemVo(MensagemVo.SUCESSO,
					strings.get("verificacao.carimbo.tempo.mensagem.sucesso.data.certificado.carimbo"));
			
		} catch (CertificateException e) {
			this.log.gerarLogManutencaoDebug(e.getMessage());
			
			return new MensagemVo(MensagemVo.ERRO, e.getMessage());
		}
	}
	
	public MensagemVo verificarProposito() {
		
		try {
			
			Certificado certificado = carimboTempo.getCertificado(null);

			validacaoFachada.validarPropositoCarimboTempo(certificado.getCertificado());
			
			return new MensagemVo(MensagemVo.SUCESSO,
					strings.get("verificacao.carimbo.tempo.mensagem.sucesso.proposito.valido"));
			
		} catch (CertificadoPropositoException e) {
			this.log.gerarLogManutencaoDebug(e.getMessage());
			
			return new MensagemVo(MensagemVo.ERRO,
					strings.get("verificacao.carimbo.tempo.mensagem.sucesso.proposito.invalido"));
		}
	}
	
	/**
	 * As in VerificadorAssinatura, an unavailable algorithm gives ALERTA and other security
	 * failures give ERRO, but here both carry the exception's own message.
	 */
	public MensagemVo verificarAssinatura() {
		
		try {
			validacaoFachada.validarAssinatura(carimboTempo);

			return new MensagemVo(MensagemVo.SUCESSO, strings.get("verificacao.carimbo.tempo.mensagem.sucesso.assinatura.valida"));
		} catch (NoSuchAlgorithmException e) {
			this.log.gerarLogManutencaoDebug(e.getMessage());
			
			return new MensagemVo(MensagemVo.ALERTA, e.getMessage());
		} catch (GeneralSecurityException e) {
			this.log.gerarLogManutencaoDebug(e.getMessage());
			
			return new MensagemVo(MensagemVo.ERRO, e.getMessage());
		}
	}
}

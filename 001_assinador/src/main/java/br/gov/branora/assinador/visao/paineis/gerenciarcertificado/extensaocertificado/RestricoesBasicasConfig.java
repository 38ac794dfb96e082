/*
 * Shows a certificate's basic-constraints value as two label-value items: subject type and path
 * restriction.
 */
package br.gov.branora.assinador.visao.paineis.gerenciarcertificado.extensaocertificado;

import br.gov.branora.assinador.gerencia.negocio.Certificado;
import br.gov.branora.assinador.visao.util.PropriedadesUtil;
import br.gov.branora.assinador.visao.vo.DadosCertificadoVo;

/**
 * Configurador de restrições básicas para um certificado.
 *
 */
class RestricoesBasicasConfig extends ExtensaoConfig {

	private static PropriedadesUtil strings = PropriedadesUtil.getStringsLocais();
	
	private static final String TITULO = strings.get("gerenciarcertificado.detalhes.campos.restricoesbasicas");
	private static final String TIPO_ASSUNTO = strings.get("gerenciarcertificado.detalhes.label.tipoassunto");
	private static final String CA = strings.get("gerenciarcertificado.detalhes.label.ca");
	private static final String ETIDADE_FINAL = strings.get("gerenciarcertificado.detalhes.label.entidadefinal");
	private static final String RESTRICAO = strings.get("gerenciarcertificado.detalhes.label.restricaocaminho");
	private static final String NENHUM = strings.get("gerenciarcertificado.detalhes.label.nenhum");
	
	@Override
	public Object[] configurar(Certificado certificado, int idCampo) {

		DadosCertificadoVo dadosCert = new DadosCertificadoVo(idCampo);
		dadosCert.setTitulo(TITULO);
		
		StringBuilder campo = new StringBuilder();
		
		// The X509Certificate accessor returns -1 when the certificate is not a CA; otherwise it
		// returns the path length limit, or Integer.MAX_VALUE when no limit is set.
		int basicConstraints = certificado.getCertificado().getBasicConstraints();
		
		if (basicConstraints < 0) { // Entidade Final
			//Tipo do assunto <- Entidade final
			campo.append(TIPO_ASSUNTO).append(ETIDADE_FINAL).append(",");
			//Restrições do caminho < - Nenhum
			campo.append(RESTRICAO).append(NENHUM);
		} else { // CA
			//Tipo do assunto <- C A
			campo.append(TIPO_ASSUNTO).append(CA).append(",");

			//Restrições do caminho < - Nenhum ou numero
			campo.append(RESTRICAO);
			// Only the unlimited case prints NENHUM; a limit of 0 prints 0 after RESTRICAO,
			// following the CA item.
			campo.append(
				basicConstraints == Integer.MAX_VALUE? NENHUM : String.valueOf(basicConstraints));
		}
		
		String valorTela = campo.toString();
		dadosCert.setRotulo(valorTela);
		// The label keeps the comma; the description puts each item on its own line, and any comma
		// inside a localized label also becomes a line break.
		dadosCert.setDescricao(valorTela.replaceAll("[,]", "\n"));

		return new Object[] { dadosCert, dadosCert.getRotulo() };
	}
	
	@Override
	public ExtensaoConfig criarConfigurador() {
		return new RestricoesBasicasConfig();
	}
}

/*
 * Shows the collection from getUsoChaveCertificado as one line of text without its surrounding
 * brackets.
 */
package br.gov.branora.assinador.visao.paineis.gerenciarcertificado.extensaocertificado;

import br.gov.branora.assinador.gerencia.negocio.Certificado;
import br.gov.branora.assinador.visao.util.PropriedadesUtil;
import br.gov.branora.assinador.visao.vo.DadosCertificadoVo;

import java.util.Collection;

/**
 * Configurador para a informação de uso da chave.
 *
 */
class UsoChaveConfig extends ExtensaoConfig {

	private static PropriedadesUtil strings = PropriedadesUtil.getStringsLocais();
	private static final String USO_CHAVE = strings.get("gerenciarcertificado.detalhes.campos.uso.chave");
	
	@Override
	public Object[] configurar(Certificado certificado, int idCampo) {
		DadosCertificadoVo dadosCert = new DadosCertificadoVo(idCampo);

		dadosCert.setTitulo(USO_CHAVE);
		
		Collection usoChave = certificado.getUsoChaveCertificado();
		// For a null or empty collection nothing is set, so label and description keep their
		// constructor values.
		if (usoChave != null && !usoChave.isEmpty()) {
			// Remove os colchetes da representação da coleção
			StringBuilder builder = new StringBuilder(usoChave.toString());
			// Relies on a toString of the form [a, b]: removing the first and last characters
			// leaves a, b. Any other format loses its own first and last characters instead.
			builder.deleteCharAt(0);
			builder.deleteCharAt(builder.length() - 1);
			String chaveTela = builder.toString();
			
			dadosCert.setRotulo(chaveTela);
			dadosCert.setDescricao(chaveTela);
		}
		return new Object[] { dadosCert, dadosCert.getRotulo() };
	}
	
	@Override
	public ExtensaoConfig criarConfigurador() {
		return new UsoChaveConfig();
	}
}

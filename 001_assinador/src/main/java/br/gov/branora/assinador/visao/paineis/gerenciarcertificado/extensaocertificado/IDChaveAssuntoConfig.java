/*
 * Shows the subject key identifier bytes of a certificate as hexadecimal text, stored as both
 * label and description.
 */
package br.gov.branora.assinador.visao.paineis.gerenciarcertificado.extensaocertificado;

import br.gov.branora.assinador.comum.util.ConversorUtil;
import br.gov.branora.assinador.gerencia.negocio.Certificado;
import br.gov.branora.assinador.modelo.util.StringUtils;
import br.gov.branora.assinador.visao.util.PropriedadesUtil;
import br.gov.branora.assinador.visao.vo.DadosCertificadoVo;

/**
 * Configurador para a informação de ID da chave do assunto.
 *
 */
class IDChaveAssuntoConfig extends ExtensaoConfig {

	private static PropriedadesUtil strings = PropriedadesUtil.getStringsLocais();

	private static final String TITULO = strings.get("gerenciarcertificado.detalhes.campos.idchaveassunto");
	
	@Override
	public Object[] configurar(Certificado certificado, int idCampo) {

		DadosCertificadoVo dadosCert = new DadosCertificadoVo(idCampo);

		dadosCert.setTitulo(TITULO);
		// The raw bytes go through toHexadecimal and then StringUtils.addEspacos(…, 2, 1), the
		// same treatment this package gives the authority key identifier and serial number.
		String campo = ConversorUtil.toHexadecimal(certificado.getIDChaveAssunto());
		campo = StringUtils.addEspacos(campo, 2, 1);
		dadosCert.setRotulo(campo);
		dadosCert.setDescricao(campo);

		return new Object[] { dadosCert, dadosCert.getRotulo() };
	}
	
	@Override
	public ExtensaoConfig criarConfigurador() {
		return new IDChaveAssuntoConfig();
	}
}

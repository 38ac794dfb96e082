/*
 * Turns the map returned by getIDChaveAutoridade into multi-line text, one block per recognised
 * key code, in the map's iteration order. Key-identifier and serial bytes become hexadecimal
 * lines. The issuer bytes are parsed as an X500Principal, and configurarDominioNome splits its
 * name into indented lines. Keys matching none of the three Certificado codes are skipped.
 */
package br.gov.branora.assinador.visao.paineis.gerenciarcertificado.extensaocertificado;

import br.gov.branora.assinador.comum.util.ConversorUtil;
import br.gov.branora.assinador.controle.LogAcao;
import br.gov.branora.assinador.gerencia.negocio.Certificado;
import br.gov.branora.assinador.modelo.util.StringUtils;
import br.gov.branora.assinador.visao.util.PropriedadesUtil;
import br.gov.branora.assinador.visao.vo.DadosCertificadoVo;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import javax.security.auth.x500.X500Principal;

/**
 * Configurador de Identificador de Chave da Autoridade Certificadora.
 *
 */
class IDChaveAutoridadeConfig extends ExtensaoConfig {

	private static PropriedadesUtil strings = PropriedadesUtil.getStringsLocais();
	
	private static final String TITULO = strings.get("gerenciarcertificado.detalhes.campos.idchaveautoridade");
	private static final String ID_CHAVE = strings.get("gerenciarcertificado.detalhes.autoridade.idchave");
	private static final String EMISSOR_CERT = strings.get("gerenciarcertificado.detalhes.autoridade.emissorcert");
	private static final String ENDERECO_DIR = strings.get("gerenciarcertificado.detalhes.autoridade.enderecodir");
	private static final String NUMERO_SERIE = strings.get("gerenciarcertificado.detalhes.autoridade.serial");
	
	@Override
	public Object[] configurar(Certificado certificado, int idCampo) {
		String espacos = "     ";
		String quebraLinha = "\n";
		// Shared indent: five spaces before the directory label, widened to ten for the name
		// components by the issuer branch.
		StringBuilder arvore = new StringBuilder(espacos);
		
		DadosCertificadoVo dadosCert = new DadosCertificadoVo(idCampo);

		dadosCert.setTitulo(TITULO);
		StringBuilder campo = new StringBuilder();
		
		try {
			Map mapIdAutoridade = certificado.getIDChaveAutoridade();
			
			Iterator iterMap = mapIdAutoridade.keySet().iterator();
			while (iterMap.hasNext()) {
				Integer key = (Integer) iterMap.next();
				// Values must be byte arrays; any other type throws ClassCastException, which the
				// catch below logs.
				byte chaveBa[] = (byte[]) mapIdAutoridade.get(key);

				//Se o campo for ID Chave
				if (key.equals(Certificado.COD_ID_AUTORIDADE)) {
					String idChave = ConversorUtil.toHexadecimal(chaveBa);
					idChave = StringUtils.addEspacos(idChave, 2, 1);
					campo.append(ID_CHAVE).append("=").append(idChave);
					campo.append("\n");
				
				} else if (key.equals(Certificado.COD_NOME_AUTORIDADE)) {
					//Se o campo for Emissor
					campo.append(EMISSOR_CERT).append(":").append(quebraLinha).append(arvore);
					arvore.append(espacos);
					campo.append(ENDERECO_DIR).append(":").append(quebraLinha).append(arvore);
					
					// The constructor decodes the encoded name; bytes that do not parse throw
					// IllegalArgumentException, which also ends the loop through the catch.
					X500Principal x500Princ = new X500Principal(chaveBa);
					String dn = x500Princ.toString();
					campo.append(configurarDominioNome(dn, arvore));
					campo.append("\n");
					
				} else if (key.equals(Certificado.COD_SERIAL_AUTORIDADE)) {
					//Se o campo for Serial(Número de Série).
					String idChave = ConversorUtil.toHexadecimal(chaveBa);
					idChave = StringUtils.addEspacos(idChave, 2, 1);
					campo.append(NUMERO_SERIE).append("=").append(idChave);
					campo.append("\n");
				} // Demais campos são desconsiderados
			}
			
		} catch (Exception e) {
			new LogAcao().gerarLogManutencaoErro(e.getMessage(), e);
		}
		
		String campoTotal = campo.toString();
		dadosCert.setRotulo(campoTotal);
		dadosCert.setDescricao(campoTotal);
		
		return new Object[] { dadosCert, dadosCert.getRotulo() };
	}
	
	/**
	 * Configura o Domínio Nome (DN).
	 * 
	 * @param dn com o formato DC=1, DC=2, DC=3, etc.
	 * @return o domínio nome formatado.
	 */
	private static String configurarDominioNome(String dn, StringBuilder arvore) {
		// Joins the components with a newline plus the indent, then cuts at the last newline to
		// drop the trailing indent. For example, components A and B with a ten-space indent give
		// A, a newline, ten spaces, then B. An empty collection makes lastIndexOf return -1 and
		// substring throw, which the caller's catch handles.
		StringBuilder valorFinalTela = new StringBuilder();

		Collection valor = ConversorUtil.getDominioNome(dn);

		Iterator iter = valor.iterator();
		while (iter.hasNext()) {
			valorFinalTela.append(iter.next());
			valorFinalTela.append("\n").append(arvore);
		}
		String valorTela = valorFinalTela.toString();
		valorTela = valorTela.substring(0, valorTela.lastIndexOf("\n"));
		
		return valorTela;
	}

	@Override
	public ExtensaoConfig criarConfigurador() {
		return new IDChaveAutoridadeConfig();
	}
}

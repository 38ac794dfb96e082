/*
 * Builds an indented text tree from the strings returned by getDistribuicaoLCR, with one numbered
 * node per entry and fixed labels nested beneath it. An entry containing a comma is split into
 * name components by configurarDominioNome. Any other entry is printed as is after the URL label.
 * The same text is stored as both label and description of the returned DadosCertificadoVo.
 */
package br.gov.branora.assinador.visao.paineis.gerenciarcertificado.extensaocertificado;

import br.gov.branora.assinador.comum.excecoes.lcr.LCREnderecoNoCertificadoException;
import br.gov.branora.assinador.comum.util.ConversorUtil;
import br.gov.branora.assinador.controle.LogAcao;
import br.gov.branora.assinador.gerencia.negocio.Certificado;
import br.gov.branora.assinador.visao.util.PropriedadesUtil;
import br.gov.branora.assinador.visao.vo.DadosCertificadoVo;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Configurador da exibição para a informação de distribuição de CRL contida no certificado.
 *
 */
class DistribuicaoLCRConfig extends ExtensaoConfig {

	/**
	 * Must stay above the label constants, because static initializers run in textual order;
	 * declared later, it would still be null when they call get.
	 */
	private static PropriedadesUtil strings = PropriedadesUtil.getStringsLocais();
	
	private static final String DIST_LCR = strings.get("gerenciarcertificado.detalhes.campos.distlcr");
	private static final String NOME_DIST = strings.get("gerenciarcertificado.detalhes.label.lcr.nomedistribuicao");
	private static final String NOME_COMPLETO = strings.get("gerenciarcertificado.detalhes.label.lcr.nomecompleto");
	private static final String ENDERECO_DIR = strings.get("gerenciarcertificado.detalhes.label.lcr.enderecodir");
	private static final String ENDERECO_URL = strings.get("gerenciarcertificado.detalhes.label.lcr.url");
	
	@Override
	public Object[] configurar(Certificado certificado, int idCampo) {
		
		DadosCertificadoVo dadosCert = new DadosCertificadoVo(idCampo);
		
		dadosCert.setTitulo(DIST_LCR);
		
		try {
			Collection lista = certificado.getDistribuicaoLCR();
			String espacos = "     ";
			StringBuilder valorTela = new StringBuilder();
			
			Iterator iter = lista.iterator();
			
			int cont = 1;
			while (iter.hasNext()) {
				// Restarts at five spaces for each entry and grows by five before each nested
				// label: 10 spaces before the name, 15 before the full name and 20 before the
				// address.
				StringBuilder arvore = new StringBuilder(espacos);
				
				String valor = (String) iter.next();
				
				valorTela.append("[").append(cont).append("]");
				//Nome do node
				valorTela.append(DIST_LCR).append("\n");
				//Primeiro filho
				arvore.append(espacos);
				valorTela.append(arvore).append(NOME_DIST).append("\n");
				arvore.append(espacos);
				valorTela.append(arvore).append(NOME_COMPLETO).append("\n");

				
				//Segundo filho
				arvore.append(espacos);
				// With a comma, the directory label sits at 20 spaces and its components start at
				// 25. Without one, an entry value v gives a line of 20 spaces, then ENDERECO_URL,
				// then v.
				if (valor.indexOf(",") > -1) {
					valorTela.append(arvore).append(ENDERECO_DIR).append("\n");
					
					StringBuilder arvoreTmp = new StringBuilder(arvore);
					arvoreTmp.append(espacos);
					valorTela.append(arvoreTmp);
					valorTela.append(configurarDominioNome(valor, arvoreTmp));
					
				} else {
					valorTela.append(arvore).append(ENDERECO_URL).append(valor);				
				}
				valorTela.append("\n");
				cont++;
			}
			dadosCert.setRotulo(valorTela.toString());
			dadosCert.setDescricao(valorTela.toString());
		} catch (LCREnderecoNoCertificadoException e) {
			// A failed read is logged and rotulo and descricao stay as the constructor set them;
			// the object is still returned.
			new LogAcao().gerarLogManutencaoAviso(e.getMessage(), e);
		} 
		return new Object[]{dadosCert, dadosCert.getRotulo() };
	}

	/**
	 * Configura o Domínio Nome (DN).
	 *  
	 * @param dn com o formato DC=1, DC=2, DC=3, etc.
	 * @param arvore configura a arvore em formato String.
	 * @return valor do campo formatado .
	 */
	private static String configurarDominioNome(String dn, StringBuilder arvore) {
		StringBuilder valorFinalTela = new StringBuilder();
		
		Collection valor = ConversorUtil.getDominioNome(dn);
		// Only a List is reversed, in place, so its components print in the opposite order from
		// getDominioNome; each component is followed by a newline and the indent.
		if (valor instanceof List) {
			Collections.reverse((List) valor);
		}
		
		Iterator iter = valor.iterator();
		while (iter.hasNext()) {
			valorFinalTela.append(iter.next());
			valorFinalTela.append("\n").append(arvore);
		}
		
		return valorFinalTela.toString();
	}

	@Override
	public ExtensaoConfig criarConfigurador() {
		return new DistribuicaoLCRConfig();
	}

}

/*
 * Formats a certificate's alternative-name data as comma-separated text for the details panel. An
 * ICPCertificado is printed from its typed getters in a fixed order. Any other certificate has its
 * names read through getSubjectAlternativeNames. configurar stores that text as the label and,
 * with every comma turned into a newline, as the description.
 */
package br.gov.branora.assinador.visao.paineis.gerenciarcertificado.extensaocertificado;

import br.gov.branora.assinador.comum.util.ConversorUtil;
import br.gov.branora.assinador.gerencia.negocio.Certificado;
import br.gov.branora.assinador.gerencia.negocio.ICPCertificado;
import br.gov.branora.assinador.modelo.util.StringUtils;
import br.gov.branora.assinador.visao.util.PropriedadesUtil;
import br.gov.branora.assinador.visao.vo.DadosCertificadoVo;

import java.security.cert.CertificateParsingException;
import java.text.DateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Configurador para o campo Outros Nomes (SANs).
 * 
 */
class OutrosNomesConfig extends ExtensaoConfig {
	
	/**
	 * Must stay above TITULO, because static initializers run in textual order and TITULO calls
	 * get on it.
	 */
	private static PropriedadesUtil strings = PropriedadesUtil.getStringsLocais();
	
	/**
	 * Ends every item; configurar turns each occurrence into a line break for the description,
	 * including any comma inside a value.
	 */
	private static final char SEPARADOR = ',';
	
	private static final String TITULO = strings.get("gerenciarcertificado.detalhes.campos.outrosnomes");
	
	@Override
	public Object[] configurar(Certificado certificado, int idCampo) {
		DadosCertificadoVo dadosCert = new DadosCertificadoVo(idCampo);
		dadosCert.setTitulo(TITULO);
		
		String campo;
		if (certificado instanceof ICPCertificado) {
			// An ICPCertificado is printed only from its getters; its alternative-name extension
			// is not read here.
			campo = imprimirCamposICP((ICPCertificado) certificado);
		} else {
			campo = imprimirCampos(certificado);
		}
		
		dadosCert.setRotulo(campo);
		// The pattern is the character class [,], so this is a plain comma-to-newline replacement;
		// the label keeps the commas.
		dadosCert.setDescricao(campo.replaceAll(
				"[" + SEPARADOR + "]", "\n"));
		
		return new Object[] { dadosCert, dadosCert.getRotulo()};
	}
	
	private String imprimirCamposICP(ICPCertificado certificado) {
		// Each non-null field adds label, colon, space, value and separator, so the text keeps a
		// trailing comma, and all fields null yield an empty string. Labels are looked up on every
		// call.
		StringBuilder valorFinalTela = new StringBuilder();

		if (certificado.getCpf() != null) {
			String rotulo = strings.get("gerenciarcertificado.detalhes.label.icp.cpf");
			valorFinalTela.append(rotulo).append(": ")
				.append(mascararCPF(certificado.getCpf())).append(SEPARADOR);
		}
		if (certificado.getCnpj() != null) {
			String rotulo = strings.get("gerenciarcertificado.detalhes.label.icp.cnpj");
			valorFinalTela.append(rotulo).append(": ")
				.append(certificado.getCnpj()).append(SEPARADOR);
		}
		if (certificado.getRg() != null) {
			String rotulo = strings.get("gerenciarcertificado.detalhes.label.icp.rg");
			valorFinalTela.append(rotulo).append(": ")
				.append(certificado.getRg()).append(SEPARADOR);
		}
		if (certificado.getOrgaoExpeditor() != null) {
			String rotulo = strings.get("gerenciarcertificado.detalhes.label.icp.orgaoexp");
			String orgaoExpeditor = certificado.getOrgaoExpeditor();
			valorFinalTela.append(rotulo).append(": ")
				.append(orgaoExpeditor).append(SEPARADOR);
		}
		if (certificado.getUf() != null) {
			String rotulo = strings.get("gerenciarcertificado.detalhes.label.icp.uf");
			valorFinalTela.append(rotulo).append(": ")
				.append(certificado.getUf()).append(SEPARADOR);
		}
		if (certificado.getPis() != null) {
			String rotulo = strings.get("gerenciarcertificado.detalhes.label.icp.pis");
			valorFinalTela.append(rotulo).append(": ")
				.append(certificado.getPis()).append(SEPARADOR);
		}
		if (certificado.getDataNascimento() != null) {
			String rotulo = 
					strings.get("gerenciarcertificado.detalhes.label.icp.dtnascimento");
			Date dataNascimento = certificado.getDataNascimento();
			// Uses the default locale's medium date style, so the same date reads differently on
			// machines set to other locales.
			String strData = DateFormat.getDateInstance().format(dataNascimento);
			valorFinalTela.append(rotulo).append(": ")
				.append(strData).append(SEPARADOR);
		}
		if (certificado.getNomeResponsavel() != null) {
			String rotulo = 
				strings.get("gerenciarcertificado.detalhes.label.icp.nomeresponsavel");
			String nomeResponsavel = certificado.getNomeResponsavel();
			valorFinalTela.append(rotulo).append(": ")
				.append(nomeResponsavel).append(SEPARADOR);
		}
		if (certificado.getTituloEleitor() != null) {
			String rotulo = strings.get("gerenciarcertificado.detalhes.label.icp.titulo");
			String tEleitor = certificado.getTituloEleitor();
			valorFinalTela.append(rotulo).append(": ")
				.append(tEleitor).append(SEPARADOR);
		}
		if (certificado.getUfEleitor() != null) {
			String rotulo = strings.get("gerenciarcertificado.detalhes.label.icp.ufeleitoral");
			String ufEleitor = certificado.getUfEleitor();
			valorFinalTela.append(rotulo).append(": ")
				.append(ufEleitor).append(SEPARADOR);
		}
		if (certificado.getMunicipioEleitor() != null) {
			String rotulo = 
				strings.get("gerenciarcertificado.detalhes.label.icp.municipaleleitoral");
			String munEleitor = certificado.getMunicipioEleitor();
			valorFinalTela.append(rotulo).append(": ")
				.append(munEleitor).append(SEPARADOR);
		}
		if (certificado.getSecao() != null) {
			String rotulo = strings.get("gerenciarcertificado.detalhes.label.icp.secao");
			valorFinalTela.append(rotulo).append(": ")
				.append(certificado.getSecao()).append(SEPARADOR);
		}
		if (certificado.getZona() != null) {
			String rotulo = strings.get("gerenciarcertificado.detalhes.label.icp.zona");
			valorFinalTela.append(rotulo).append(": ")
				.append(certificado.getZona()).append(SEPARADOR);
		}
		if (certificado.getInssPessoaJuridica() != null) {
			String rotulo = 
				strings.get("gerenciarcertificado.detalhes.label.icp.insspjuridica");
			valorFinalTela.append(rotulo).append(": ")
				.append(certificado.getInssPessoaJuridica()).append(SEPARADOR);
		}
		if (certificado.getInssPessoaFisica() != null) {
			String rotulo = 
				strings.get("gerenciarcertificado.detalhes.label.icp.insspfisica");
			valorFinalTela.append(rotulo).append(": ")
				.append(certificado.getInssPessoaFisica()).append(SEPARADOR);
		}

		return valorFinalTela.toString();
	}

	/**
	 * This returns an empty text when the certificate has no alternative names, and the parse
	 * error's message when they fail to parse.
	 */
	private String imprimirCampos(Certificado certificado) {
		Collection c;
		try {
			// Each element is a two-item list of a type code and a value; index 1 is a String for
			// textual name types and a byte array for encoded ones.
			c = certificado.getCertificado().getSubjectAlternativeNames();
			
			if (c == null) {
				return "";
			}
			StringBuilder valorFinalTela = new StringBuilder();

			Iterator i = c.iterator();
			while (i.hasNext()) {

				List l = (List) i.next();
				// Values of any type other than String or byte array add nothing.
				Object objeto = l.get(1);

				if (objeto instanceof String ) { // Contendo um nome válido
					String campo = strings.get("gerenciarcertificado.detalhes.label.nome");
					
					StringBuilder campoTmp = new StringBuilder();
					campoTmp.append(campo).append("=").append( // campo nome
							objeto).append(SEPARADOR);
					// Text names are inserted at the front while byte entries are appended, so all
					// text names come first and in reverse order. For example, String a, bytes x
					// and String b give b's entry, a's entry, then x's.
					valorFinalTela.insert(0, campoTmp);
					
				} else if (objeto instanceof byte[]) { 
					String valor = ConversorUtil.toHexadecimal((byte[]) objeto);
					valor = StringUtils.addEspacos(valor, 2, 1);
					
					String campo = 
						strings.get("gerenciarcertificado.detalhes.label.outronome");
					// The hex value goes on its own line indented by four spaces, and that newline
					// stays in the label as well as the description.
					valorFinalTela.append(campo).append(":")
						.append("\n    ").append(valor).append(SEPARADOR);
				}
			}

			return valorFinalTela.toString();

		} catch (CertificateParsingException e) {
			return e.getMessage();
		}
	}

	/**
	 * Configura a mascara para o CPF (XXX.XXX.XXX-XX).
	 * 
	 * @param cpf sem máscara
	 * @return cpf o cpf formatado
	 */
	private String mascararCPF(String cpf) {
		// Only an 11-character value is masked: 12345678901 becomes 123.456.789-01. Null or any
		// other length is returned unchanged, and the characters are not checked to be digits.
		if (cpf != null && cpf.length() == 11) {
			String mascarado = cpf.substring(0, 3) + '.';
			mascarado += cpf.substring(3, 6) + '.';
			mascarado += cpf.substring(6, 9) + '-';
			mascarado += cpf.substring(9, cpf.length());
			return mascarado;
		}
		return cpf;
	}

	@Override
	public ExtensaoConfig criarConfigurador() {
		return new OutrosNomesConfig();
	}
}

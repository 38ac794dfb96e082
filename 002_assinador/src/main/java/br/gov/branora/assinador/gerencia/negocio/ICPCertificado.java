/*
 * Reads ICP-Brasil data from a certificate's subject alternative names when an instance is built.
 * The superclass wraps the certificate, then processarCamposICP walks the alternative names. Text
 * values go to setEmail, and binary otherName values are decoded by OutroNome and matched against
 * OIDs read from the ICP configuration, each match filling fields by fixed character positions.
 * Construction fails unless at least one configured OID is found. The getters return only what
 * parsing stored, with null for fields whose OID was absent or whose slice failed.
 */
package br.gov.branora.assinador.gerencia.negocio;

import br.gov.branora.assinador.comum.util.PropriedadesUtil;

import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Esta classe complementa {@link Certificado} processando as extensões da ICP
 * Brasil. Ela deve ser usada somente quando o certificado submetido for deste
 * tipo.
 * 
 * 
 */
public class ICPCertificado extends Certificado {
	private static PropriedadesUtil icp = PropriedadesUtil.getIcpConfig();
	private static PropriedadesUtil strings = PropriedadesUtil
			.getStringsLocais();
	/**
	 * Each OID is read once, when the class loads, from the ICP configuration.
	 */
	private static final String COD_TITULO = icp.get("certificado.icpbrasil.codtitulo");
	private static final String COD_PRINC_PJ = icp.get("certificado.icpbrasil.codprincipalpj");
	private static final String COD_PRINC_PF = icp.get("certificado.icpbrasil.codprincipalpf");
	private static final String COD_RESP = icp.get("certificado.icpbrasil.codresponsavel");
	private static final String COD_CNPJ = icp.get("certificado.icpbrasil.codcnpj");
	private static final String INSS_PJ = icp.get("certificado.icpbrasil.insspjuridica");
	private static final String INSS_PF = icp.get("certificado.icpbrasil.insspfisica");
	private Log log = LogFactory.getLog(getClass());
	private boolean isICP = false;
	private String tituloEleitor;
	private String zona;
	private String secao;
	private String municipioEleitor;
	private String ufEleitor;
	private Date dataNascimento;
	private String cpf;
	private String pis;
	private String rg;
	private String orgaoExpeditor;
	private String uf;
	private String nomeResponsavel;
	private String cnpj;
	private String inssPessoaJuridica;
	private String inssPessoaFisica;
	private boolean pj;

	public ICPCertificado(X509Certificate certificado) throws CertificateParsingException {
		super(certificado);
		processarCamposICP();
	}

	/**
	 * Processa os campos do ICP Brasil para facilitar recuperação de informações
	 * futuramente.
	 * 
	 * @throws CertificateParsingException
	 */
	private void processarCamposICP() throws CertificateParsingException {
        Collection nomesAlternativos = getCertificado().getSubjectAlternativeNames();        
		if (nomesAlternativos == null || nomesAlternativos.isEmpty()) {
			String msg = strings.get("excecao.gerencia.certificado.semnomesalternativos");
            
			throw new CertificateParsingException(msg);
		}
        
		for (Iterator iterador = nomesAlternativos.iterator(); iterador.hasNext();) {
			// Per the X509Certificate API each entry is a two-element list: index 0 is the name
			// type, index 1 the value, a String for textual types and a DER byte array for others
			// such as otherName.
			List lista = (List) iterador.next();
			Object objeto = lista.get(1);
			if (objeto instanceof String) {
				// Any String value, whatever its name type, is passed to setEmail.
				setEmail((String) objeto);
                
			} else if (objeto instanceof byte[]) {
				processarBytes((byte[]) objeto);
			}
		}
        
		// isICP is set only by processarBytes on a configured OID match; without one the
		// certificate is rejected here.
		if (!isICP) {
			String msg = strings.get("excecao.gerencia.certificado.icp.invalido");
			throw new CertificateParsingException(msg);
		}
	}

	private void processarBytes(byte[] bytes) {
		// At most one branch runs per name; names with an unknown OID are ignored without error.
		OutroNome oICP = new OutroNome(bytes);
        
		if (oICP.getOid().equals(COD_TITULO)) {
			isICP = true;
			processarTituloEleitoral(oICP.getEncodedString());
		} else if (oICP.getOid().equals(COD_PRINC_PJ)) {
			isICP = true;
			// pj is set only by the legal-entity principal OID; other certificates leave it false.
			pj = true;
			processarCamposPrincipais(oICP.getEncodedString());
		} else if (oICP.getOid().equals(COD_PRINC_PF)) {
			isICP = true;
			processarCamposPrincipais(oICP.getEncodedString());
		} else if (oICP.getOid().equals(COD_RESP)) {
			isICP = true;
			// The first four characters of the decoded string are dropped before storing, as in
			// the next three branches.
			nomeResponsavel = oICP.getEncodedString().substring(4);                    
		} else if (oICP.getOid().equals(COD_CNPJ)) {
			isICP = true;
			cnpj = oICP.getEncodedString().substring(4);                    
		} else if (oICP.getOid().equals(INSS_PJ)) {
			isICP = true;
			inssPessoaJuridica = oICP.getEncodedString().substring(4);                    
		} else if (oICP.getOid().equals(INSS_PF)) {
			isICP = true;
			inssPessoaFisica = oICP.getEncodedString().substring(4);                    
		}
	}

	private void processarTituloEleitoral(String encoded) {
		try {
			// Fixed layout: title 4–15 (12 chars), zone 16–18, section 19–22, municipality from 23
			// up to the last two chars, which hold the state; a 30-char string gives municipality
			// 23–27 and state 28–29.
			tituloEleitor = encoded.substring(4, 16);
			zona = encoded.substring(16, 19);
			secao = encoded.substring(19, 23);
			municipioEleitor = encoded
					.substring(23, encoded.length() - 2);
			ufEleitor = encoded.substring(encoded.length() - 2);
		} catch (Exception e) {
			String[] param = { encoded };
			String msg = strings.get(
					"excecao.gerencia.certificado.icp.lendotitulo",
					param);
			log.error(msg, e);
		}
	}

	private void processarCamposPrincipais(String encoded) {
		try {
			// Characters 4–11 are parsed as ddMMyyyy in their own try, so a bad date does not stop
			// the document fields below.
			DateFormat format = new SimpleDateFormat("ddMMyyyy");
			dataNascimento = format.parse(encoded.substring(4, 12));
		} catch (Exception e) {
			String[] param = { encoded };
			String msg = strings
					.get("excecao.gerencia.certificado.icp.lendodtnascimento",
							param);
			log.error(msg, e);
		}

		try {
			// CPF 12–22, PIS 23–33, RG 34–48, issuing body from 49 up to the last two chars, which
			// hold the state; a 53-char string gives issuing body 49–50 and state 51–52.
			cpf = encoded.substring(12, 23);
			pis = encoded.substring(23, 34);
			rg = encoded.substring(34, 49);
			int indiceUf = encoded.length() - 2;
			orgaoExpeditor = encoded.substring(49, indiceUf);
			uf = encoded.substring(indiceUf);
		} catch (Exception e) {
			String[] param = { encoded };
			String msg = strings.get(
					"excecao.gerencia.certificado.icp.lendocpfrg",
					param);
			log.error(msg, e);
		}
	}

	public String getCnpj() {
		return cnpj;
	}
    
	public String getInssPessoaFisica() {
		return inssPessoaFisica;
	}
    
	public String getInssPessoaJuridica() {
		return inssPessoaJuridica;
	}
    
	public String getCpf() {
		return cpf;
	}
    
	public Date getDataNascimento() {
		return dataNascimento;
	}
    
	public String getMunicipioEleitor() {
		return municipioEleitor;
	}
    
	public String getNomeResponsavel() {
		return nomeResponsavel;
	}
    
	public String getOrgaoExpeditor() {
		return orgaoExpeditor;
	}
    
	public String getPis() {
		return pis;
	}
    
	public boolean isPj() {
		return pj;
	}
    
	public String getRg() {
		return rg;
	}
    
	public String getSecao() {
		return secao;
	}
    
	public String getTituloEleitor() {
		return tituloEleitor;
	}
    
	@Override
	public String getUf() {
		return uf;
	}
    
	public String getUfEleitor() {
		return ufEleitor;
	}
    
	public String getZona() {
		return zona;
	}
    
	public String getICPBrasil() {
		// "true" for every constructed instance, since the constructor throws when isICP stays
		// false.
		return String.valueOf(isICP);
	}
}

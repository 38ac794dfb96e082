/*
 * Wraps one X509Certificate and exposes its fields in display-ready form: subject and issuer name
 * attributes, validity dates as day/month/year text, labels for key usage, extension bytes, key
 * identifiers and the ICP-Brasil policy type. Most derived values are computed on first request
 * and cached in instance fields, so later calls reuse them. Name attributes come from scanning the
 * DN string in recuperarValor. Extensions are read from the given certificate first; when it
 * returns nothing, they are read from a Bouncy Castle copy built by parsing the certificate's DER
 * encoding, which is itself parsed once and cached.
 */
package br.gov.branora.assinador.gerencia.negocio;

import br.gov.branora.assinador.comum.excecoes.lcr.LCREnderecoNoCertificadoException;
import br.gov.branora.assinador.comum.util.PropriedadesUtil;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidParameterException;
import java.security.PublicKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.X509CertificateStructure;
import org.bouncycastle.jce.provider.X509CertificateObject;
import org.bouncycastle.x509.extension.AuthorityKeyIdentifierStructure;
import org.bouncycastle.x509.extension.SubjectKeyIdentifierStructure;

/**
 * <p>Representa um Certificado Digital.
 * 
 * <p>Disponibiliza o objeto X509Certificate onde a respectiva classe
 * representa um certificado conforme especifica&ccedil;&atilde;o X.509 v3. 
 * 
 * <p>A classe utiliza o <code>SimpleDateFormat</code> <strong>dd/MM/yyyy</strong> ao formatar datas.
 * 
 * <p>Seu construtor requer o X509Certificate representado pelo certificado.
 *
 */
public class Certificado {
	/**C&oacute;digo identificador da 1&ordf; entrada na tabela do tipo AuthorityKeyIdentifier indicando o atributo &quot;KeyIdentifier&quot;.**/
	public static final Integer COD_ID_AUTORIDADE = new Integer(1);
	/**C&oacute;digo identificador da 2&ordf; entrada na tabela do tipo AuthorityKeyIdentifier indicando o atributo &quot;CertSerialNumber&quot;.**/
	public static final Integer COD_SERIAL_AUTORIDADE = new Integer(2);
	/**C&oacute;digo identificador da 3&ordf; entrada na tabela do tipo AuthorityKeyIdentifier indicando o atributo &quot;DNName&quot;.**/
	public static final Integer COD_NOME_AUTORIDADE = new Integer(3);
	/**Tipo do formato de certificado digital: &quot;X.509&quot;.**/
	public static final String TIPO_CERTIFICADO = "X.509";
	/**Indice na tabela KeyUsage indicando o uso de &quot;DigitalSignature&quot;.**/
	public static final int ASSINATURA_DIGITAL = 0;
	/**Indice na tabela KeyUsage indicando o uso de &quot;NonRepudiator&quot;.**/
	public static final int NAO_REPUDIO = 1;
	/**Indice na tabela KeyUsage indicando o uso de &quot;KeyEncipherment&quot;.**/
	public static final int ENCRIPTACAO_CHAVE = 2;
	/**Indice na tabela KeyUsage indicando o uso de &quot;DataEncipherment&quot;.**/
	public static final int ENCRIPTACAO_DADOS = 3;
	/**Indice na tabela KeyUsage indicando o uso de &quot;KeyAgreement&quot;.**/
	public static final int PERMISSAO_CHAVE = 4;
	/**Indice na tabela KeyUsage indicando o uso de &quot;KeyCertificateSign&quot;.**/
	public static final int ASSINATURA_CERTIFICADO = 5;
	/**Indice na tabela KeyUsage indicando o uso de &quot;CRLSign&quot;.**/
	public static final int ASSINATURA_LCR = 6;
	/**Indice na tabela KeyUsage indicando o uso de &quot;EncipherOnly&quot;.**/
	public static final int SOMENTE_ENCRIPTACAO = 7;
	/**Indice na tabela KeyUsage indicando o uso de &quot;DecipherOnly&quot;.**/
	public static final int SOMENTE_DECRIPTACAO = 8;
	
	/** Identificador do recurso que define a fun&ccedil;&atilde;o do certificado como 
	 * Autentica&ccedil;&atilde;o de Servidores.
	 * 
	 *  Id-KP-serverAuth OBJECT IDENTIFIER ::= {id-kp 1}
     *  id-kp OBJECT IDENTIFIER ::= {id-pkix 3}
     * 
     * 	id-pkix OBJECT IDENTIFIER ::=
     *		 { iso(1) identified-organization(3) dod(6) internet(1)
	 *			security(5) mechanisms(5) pkix(7) }
     */
	public static final String ID_KP_SERVER_AUTH = "1.3.6.1.5.5.7.3.1";
	/** Identificador do recurso que define a fun&ccedil;&atilde;o do certificado como 
	 * Autentica&ccedil;&atilde;o de Cliente.
	 * 
	 *   id-kp-clientAuth OBJECT IDENTIFIER ::= { id-kp 2 } 
	 */
	public static final String ID_KP_CLIENT_AUTH = "1.3.6.1.5.5.7.3.2";
	/** Identificador do recurso que define a fun&ccedil;&atilde;o do certificado como 
	 * C&oacute;digo de Assinatura.
	 * 
	 *  id-kp-codeSigning OBJECT IDENTIFIER ::= { id-kp 3 }
	 */
	public static final String ID_KP_CODE_SIGNING = "1.3.6.1.5.5.7.3.3";
	/** Identificador do recurso que define a fun&ccedil;&atilde;o do certificado como 
	 * Prote&ccedil;&atilde;o de Emails.
	 * 
	 *  id-kp-emailProtection OBJECT IDENTIFIER ::= { id-kp 4 }
	 */
	public static final String ID_KP_EMAIL_PROTECTION = "1.3.6.1.5.5.7.3.4";
	
	/** Identificador do recurso que define a fun&ccedil;&atilde;o do certificado como 
	 * Carimbo de Tempo.
	 * 
	 *  id-kp-timeStamping OBJECT IDENTIFIER ::= { id-kp 8 } 
	 */
	public static final String ID_KP_TIME_STAMPING = "1.3.6.1.5.5.7.3.8";
	/** Identificador do recurso que define a fun&ccedil;&atilde;o do certificado como 
	 * Assinatura de Number OCSP.
	 * 
	 *   id-kp-OCSPSigning OBJECT IDENTIFIER ::= { id-kp 9 } 
	 */
	public static final String ID_KP_OCSP_SIGNING = "1.3.6.1.5.5.7.3.9";
	/** Identificador do recurso que define a informa&ccedil;&atilde;o de Distribui&ccedil;&atilde;o do LCR.**/
	public static final String ID_DISTRIBUICAO_LCR = "2.5.29.31";
	/** Identificador do recurso que define as informa&ccedil;&otilde;es do uso de chaves.**/
	public static final String ID_USO_CHAVE = "2.5.29.15";
	/** Identificador do recurso que define as restri&ccedil;&otilde;es de um certificado.**/
	public static final String ID_RESTRICOES_BASICAS = "2.5.29.19";
	/** <p>Identificador do recurso que define a chave p&uacute;blica de assunto.
	 * 
	 * <p>Quando o assunto do certificado tamb&eacute;m representa uma autoridade certificadora. Usualmente
	 * indica um <strong>ID Key Identifier</strong>.
	 */
	public static final String ID_CHAVE_ASSUNTO = "2.5.29.14";
	/** <p>Identificador do recurso que define a chave p&uacute;blica de autoridade.
	 * 
	 * <p>Quando o certificado &eacute; base de assinatura de outros certificados. Usualmente
	 * indica um <strong>ID Key Identifier</strong>.
	 */
	public static final String ID_CHAVE_AUTORIDADE = "2.5.29.35";
	/** Identificador do recurso que define o outro nome do assunto.**/
	public static final String ID_OUTROS_NOMES_ASSUNTO = "2.5.29.17";
		
	/** Identificador do recurso que defne o tipo de pol&iacute;tica do certificado ICP-BRASIL**/
	public static final String ID_POLITICAS = "2.5.29.32";
	/**
	 * Per-instance formatter shared by the two formatted validity getters; the pattern gives
	 * two-digit day and month and a four-digit year, separated by slashes.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
		
	/**
	 * Localized key-usage labels kept in KeyUsage bit order, so the label at index i describes bit
	 * i. configurarUsoCertificado relies on this order, so the nine adds in the static block must
	 * stay in the order of the ASSINATURA_DIGITAL..SOMENTE_DECRIPTACAO constants.
	 */
	private static final List USO_CERTIFICADO = new ArrayList();
	/**
	 * Maps ICP-Brasil policy OID prefixes to their type label; obterTipoPolitica matches an OID
	 * against these keys by whole arcs, so at most one key matches.
	 */
	private static final Map<String, String> TIPO_POLICE =  new HashMap();	
	/** Ativa opera&ccedil;&otilde;es de assinatura e valida&ccedil;&atilde;o que requerem o uso de <strong>Digital Signature</strong> e <strong>Non Repudiation</strong>.**/
	public static final boolean[] ASSNATURA_KEY_USAGE = {true, true, false, false, false, false, false, false, false};
	/**Campo CN (Nome Comum) em um certificado X501**/
	static public final String COD_NOME = "CN";
	/**Campo L (Cidade) em um certificado X501**/
	static public final String COD_CIDADE = "L";
	/**Campo ST (Estado) em um certificado X501**/
	static public final String COD_UF = "ST";
	/**Campo C (Pa&iacute;s) em um certificado X501**/
	static public final String COD_PAIS = "C";
	/**Campo EMAILADDRESS (Email) em um certificado X501**/
	static public final String COD_EMAIL = "EMAILADDRESS";
	/**
	 * Declared before the static blocks on purpose: static initializers run in textual order, and
	 * the label block reads this field, so moving it below would leave it null there and fail
	 * class initialization.
	 */
	private static PropriedadesUtil strings = PropriedadesUtil.getStringsLocais();
	static{
		// Index 0, the digitalSignature bit; each following add takes the next bit position.
		USO_CERTIFICADO.add(strings.get("rotulo.gerencia.usocertificado.assinatura"));
		USO_CERTIFICADO.add(strings.get("rotulo.gerencia.usocertificado.naorepudio"));
		USO_CERTIFICADO.add(strings.get("rotulo.gerencia.usocertificado.encriptacaochave"));
		USO_CERTIFICADO.add(strings.get("rotulo.gerencia.usocertificado.encriptacaodados"));
		USO_CERTIFICADO.add(strings.get("rotulo.gerencia.usocertificado.permissaochave"));
		USO_CERTIFICADO.add(strings.get("rotulo.gerencia.usocertificado.chaveassinaturacert"));
		USO_CERTIFICADO.add(strings.get("rotulo.gerencia.usocertificado.assinaturadelcr"));
		USO_CERTIFICADO.add(strings.get("rotulo.gerencia.usocertificado.somenteencriptacao"));
		USO_CERTIFICADO.add(strings.get("rotulo.gerencia.usocertificado.somentedecriptacao"));		
	}
	static{
		// Only these eight OIDs are known; a policy OID that starts with none of them yields a
		// null policy type.
		TIPO_POLICE.put("2.16.76.1.2.1", "A1");
		TIPO_POLICE.put("2.16.76.1.2.2", "A2");
		TIPO_POLICE.put("2.16.76.1.2.3", "A3");
		TIPO_POLICE.put("2.16.76.1.2.4", "A4");
		TIPO_POLICE.put("2.16.76.1.2.101", "S1");
		TIPO_POLICE.put("2.16.76.1.2.102", "S2");
		TIPO_POLICE.put("2.16.76.1.2.103", "S3");
		TIPO_POLICE.put("2.16.76.1.2.104", "S4");
	}
	
	private Log log = LogFactory.getLog(getClass());
	/**
	 * This field and the next four are filled lazily from the subject DN by their getters; email
	 * can also be set directly through setEmail, which keeps getEmail from reading the DN.
	 */
	private String nome;
	private String uf;
	private String cidade;
	private String pais;
	private String email;
	private String emitidoPor;
	/**
	 * Set of labels built by configurarUsoCertificado; stays null when the certificate has no
	 * KeyUsage extension, so in that case each call recomputes and returns null.
	 */
	private Collection usoChaveCertificado;
	/**
	 * Cached result of GerenteLCR; stays null until a lookup succeeds.
	 */
	private Collection distribuicaoLCR;
	private Set<String> extensoesCriticasIDs;
	private Set<String> extensoesNaoCriticasIDs;
	/**
	 * Key identifier from the subject key identifier extension; null while the extension is absent
	 * or unreadable, so each later call tries again.
	 */
	private byte[] idChaveAssunto;
	/**
	 * Keys are the COD_*_AUTORIDADE constants; the values are raw byte arrays.
	 */
	private Map<Integer, byte[]> idChaveAutoridade;
	private String tipoPolitica;
	/**
	 * Never null once construction succeeds; every getter reads from it directly.
	 */
	private X509Certificate certificado;
	/**
	 * Bouncy Castle copy of certificado, created only when an extension lookup needs it; stays
	 * null if the DER could not be parsed.
	 */
	private X509CertificateObject certificadoObject;
		
	/**
	 * Construtor que requer a representa&ccedil;&atilde;o de um
	 * certificado conforme especifica&ccedil;&atilde;o X.509 v3.
	 * 
	 * @param _certificado certificado X.509.
	 */
	public Certificado(X509Certificate _certificado){
		// Rejects null at once so that no getter has to guard against a missing certificate later.
		if(_certificado==null){
			String msg = strings.get("excecao.gerencia.certificado.requerido");
			throw new InvalidParameterException(msg);
		}
		
		certificado = _certificado;
	}
		
	/**
	 * Recupera o certificado.
	 * 
	 * @return o X509Certificate
	 */
	public X509Certificate getCertificado(){
		return certificado;
	}
	
	/**
	 * Configura o email do certificado.
	 * 
	 * @param _email o email
	 */
	public void setEmail(String _email){
		email = _email;
	}
	
	/**
	 * Recupera o algoritimo de assinatura utilizado.
	 * 
	 * @return <strong>MD5 with RSA encryption</strong> ou <strong>SHA-1 with RSA encryption</strong>
	 * ou ainda outro algoritmo dependendo do certificado.
	 */
	public String getAlgoritimoAssinatura(){
		return certificado.getSigAlgName();
	}
	
	/**
	 * Recupera os pontos de distribui&ccedil;&atilde;o de LCR do certificado.
	 * 
	 * @return a Collection de distribui&ccedil;&atilde;o de LCR.
	 */
	public Collection getDistribuicaoLCR() throws LCREnderecoNoCertificadoException{
		// If GerenteLCR throws, the exception reaches the caller and the cache stays null, so the
		// next call repeats the lookup.
		if(distribuicaoLCR==null){
			distribuicaoLCR =  new GerenteLCR().recuperarDistribuicaoLCR(getCertificado());
		}
		return distribuicaoLCR;
	}
		
	/**
	 * Recupera o ID do algoritmo de assinatura utilizado.
	 * 
	 * @return a String ID OID.
	 */
	public String getAlgoritimoID(){
		return certificado.getSigAlgOID();
	}
	
	/**
	 * Recupera a assinatura do certificado.
	 * 
	 * @return array de bytes.
	 */
	public byte[] getAssinatura(){
		return certificado.getSignature();
	}
	
	/**
	 * Recupera chave p&uacute;blica do certificado.
	 * 
	 * <p>O formato aqui empregado &eacute; o especificado em 
	 * </p><em>X.509 SubjectPublicKeyInfo (RFC3280)</em>.
	 *
	 * @return a PublicKey.
	 */
	public PublicKey getChavePublica(){
		return certificado.getPublicKey();
	}
	
	/**
	 * <p>Recupera a chave p&uacute;blica do certificado.
	 * 
	 * <p>O formato aqui empregado &eacute; o especificado em 
	 * </p><em>PKCS#1 Binary Format RSAPublicKey Structure</em>.
	 * 
	 * @return o array de bytes.
	 */
	public byte[] getChavePublicaEncode(){
		// getEncoded on a public key gives the SubjectPublicKeyInfo DER, which wraps the algorithm
		// identifier around the key bits. Parsing it and returning only the inner bit string
		// leaves the bare key structure, which for RSA is the PKCS#1 RSAPublicKey. If parsing
		// fails, the whole SubjectPublicKeyInfo encoding is returned instead, so callers get the
		// wrapped form in that case.
		byte[] encode = getCertificado().getPublicKey().getEncoded();
		ASN1InputStream stream = new ASN1InputStream(encode);		
		try{
			SubjectPublicKeyInfo info = SubjectPublicKeyInfo.getInstance(stream.readObject());
			return info.getPublicKeyData().getBytes();
		}catch(IOException e){
			log.error(e.getMessage(), e);
			return encode;
		}		
	}
	
	/**
	 * Recupera o 'cidade' do campo &quot;subject's 'distinguished' name&quot;.
	 * 
	 * @return a cidade.
	 */
	public String getCidade(){
		if(cidade==null){
			// getName gives the DN as text, and recuperarValor takes the value of the L attribute
			// from it.
			cidade = recuperarValor(certificado.getSubjectDN().getName(), COD_CIDADE);
		}
		return cidade;
	}
	
	/**
	 * Recupera o uso da chave.
	 * 
	 * @return uso da chave do certificado natureza String. 
	 * Contendo um ou mais possibilidades, de acordo com o campo
	 * KeyUsage do certificado.
	 */
	public Collection getUsoChaveCertificado(){
		if(usoChaveCertificado==null){
			configurarUsoCertificado();
		}	
		return usoChaveCertificado;
	}
	
	/**
	 * Recupera o email do certificado.
	 * 
	 * @return o email. Caso nulo, bucar&aacute; o valor no assunto do certificado.
	 */
	public String getEmail(){
		if(email==null){
			// Runs only when setEmail has not supplied a value, or was given null.
			email = recuperarValor(certificado.getSubjectDN().getName(), COD_EMAIL);
		}
		return email;
	}
	
	/**
	 * Recupera o 'diferenciador' no campo &quot;issuer's 'distinguished' name&quot;.
	 * 
	 * @return o nome.
	 */
	public String getEmitidoPor(){
		if(emitidoPor==null){
			// Uses the CN attribute of the issuer DN, not the subject DN.
			emitidoPor = recuperarValor(certificado.getIssuerDN().getName(), COD_NOME);
		}
		return emitidoPor;
	}
	
	/**
	 * Recupera a data de fim de validade do uso do certificado.
	 * 
	 * @return a <code>Date</code> de v&aacute;lida.
	 */
	public Date getFimValidade(){
		return certificado.getNotAfter();
	}
	
	/**
	 * Recupera a data de fim de validade do certificado formatada.
	 * 
	 * @return a String formatada.
	 */
	public String getFimDataValidadeFormatada(){
		// Formatted with the instance formatter, so the output follows its day/month/year pattern.
		return format.format(certificado.getNotAfter());
	}
	
	/**
	 * Recupera a data de in&iacute;cio de validade do uso do certificado.
	 * 
	 * @return a <code>Date</code> de v&aacute;lida.
	 */
	public Date getInicioValidade(){
		return certificado.getNotBefore();
	}
	
	/**
	 * Recupera a data de in&iacute;cio de validade do certificado formatada.
	 * 
	 * @return a String formatada.
	 */
	public String getInicioDataValidadeFormatada(){
		return format.format(certificado.getNotBefore());
	}
	
	/**
	 * Recupera o nome do certificado.
	 * 
	 * @return o nome. Caso nulo, bucar&aacute; o valor no assunto do certificado.
	 */
	public String getNome(){
		if(nome==null){
			nome = recuperarValor(certificado.getSubjectDN().getName(), COD_NOME);
		}
		return nome;
	}
	
	/**
	 * Retorna o n&uacute;mero de s&eacute;rie do certificado.
	 * 
	 * @return o n&uacute;mero de s&eacute;rie.
	 */
	public BigInteger getNumeroSerie(){
		return certificado.getSerialNumber();
	}
	
	/**
	 * Recupera o atributo 'pa&iacute;s' no campo &quot;subject's 'distinguished' name&quot;.
	 * 
	 * @return o pa&iacute;s. Caso nulo, bucar&aacute; o valor no assunto do certificado.
	 */
	public String getPais(){
		if(pais==null){
			pais = recuperarValor(certificado.getSubjectDN().getName(), COD_PAIS);
		}
		return pais;
	}
	
	/**
	 * Recupera o atributo 'unidade federativa' no campo &quot;subject's 'distinguished' name&quot;.
	 * 
	 * @return a UF. Caso nulo, bucar&aacute; o valor no assunto do certificado.
	 */
	public String getUf(){
		if(uf==null){
			uf = recuperarValor(certificado.getSubjectDN().getName(), COD_UF);
		}
		return uf;
	}
	
	/**
	 * Recupera a vers&atilde;o do certificado.
	 * 
	 * @return a vers&atilde;o.
	 */
	public int getVersao(){
		return certificado.getVersion();
	}
	
	/**
	 * Recupera extens&otilde;es que possuem a flag cr&iacute;tica ligada.
	 * 
	 * @return o Set contendo as constantes ID da extens&atilde;o. Se nenhuma extens&atilde;o
	 * for cr&iacute;tica retorna um Set vazio.
	 */
	public Set<String> getExtensoesCriticasIDs(){
		if(extensoesCriticasIDs==null){
			// Taken from the reparsed Bouncy Castle object rather than from certificado, and
			// cached after the first call.
			extensoesCriticasIDs = getCertificadoObject().getCriticalExtensionOIDs();
		}
		return extensoesCriticasIDs;
	}
	
	/**
	 * Recupera extens&otilde;es que possuem a flag cr&iacute;tica desligada.
	 * 
	 * @return o Set contendo as constantes ID da extens&atilde;o. Se nenhuma extens&atilde;o
	 * for n&atilde;o-cr&iacute;tica retorna um Set vazio.
	 */
	public Set<String> getExtensoesNaoCriticasIDs(){
		if(extensoesNaoCriticasIDs==null){
			extensoesNaoCriticasIDs = getCertificadoObject().getNonCriticalExtensionOIDs();
		}
		return extensoesNaoCriticasIDs;
	}
	
	/**
	 * Recupera o valor bruto da extens&atilde;o caso existe.
	 * 
	 * @param id constante ID.
	 * 
	 * @return o array de bytes
	 */
	public byte[] getExtensao(String id){		
		byte[] 							extension;
		
		// getExtensionValue returns the DER OCTET STRING that wraps the extension's value, so
		// callers must unwrap it; getTipoPolitica does this before decoding.
		extension = getCertificado().getExtensionValue(id);
		if(extension!=null){
			return extension;
		}
		
		// Reached only when the given certificate reports no such extension; the Bouncy Castle
		// copy is asked as a second source and may also return null.
		X509CertificateObject c = getCertificadoObject();
		extension = c.getExtensionValue(id);
		
		return extension;		
	}
	
	/**
	 * Recupera o ID chave de assunto.
	 * 
	 * @return o array de bytes
	 * 
	 * @see #ID_CHAVE_ASSUNTO
	 */
	public byte[] getIDChaveAssunto(){
		if(idChaveAssunto==null){
			byte[] bytes = getExtensao(ID_CHAVE_ASSUNTO);
			if(bytes!=null){
				try{
					// The structure unwraps the OCTET STRING and yields the raw key identifier
					// bytes; an IOException is logged and leaves the cache null.
					idChaveAssunto = new SubjectKeyIdentifierStructure(bytes).getKeyIdentifier();
				}catch(IOException e){
					log.error(e.getMessage(), e);
				}				
			}
		}
		
		return idChaveAssunto;
	}
	
	/**
	 * Recupera o ID chave de autoridade.
	 * 
	 * @return o Map contendo os arrays de bytes do <em>KeyIdentifier</em>, do <em>CertSerialNumber</em>
	 * e do nome codificado em DER do <em>CertIssuer</em>, indexados pelas chaves
	 * <code>Certificado.COD_ID_AUTORIDADE</code>, <code>Certificado.COD_SERIAL_AUTORIDADE</code>
	 * e <code>Certificado.COD_NOME_AUTORIDADE</code>, respectivamente; ou <em>null</em> se
	 * o certificado n&atilde;o possuir a extens&atilde;o.
	 * 
	 * @see #ID_CHAVE_AUTORIDADE
	 */
	public Map<Integer, byte[]> getIDChaveAutoridade(){
		// A missing extension returns null without caching, so the extension is looked up again on
		// the next call.
		if(idChaveAutoridade==null){
			byte[] bytes = getExtensao(ID_CHAVE_AUTORIDADE);
			if(bytes==null){
				return null;
			}
			
			// The map is assigned before parsing, so if the structure throws IOException an empty
			// map is cached and returned from then on. LinkedHashMap keeps the entries in
			// insertion order: identifier, then issuer name, then serial.
			idChaveAutoridade = new LinkedHashMap<Integer, byte[]>();
			try{			
				AuthorityKeyIdentifierStructure estrutura = new AuthorityKeyIdentifierStructure(bytes);
				if(estrutura.getKeyIdentifier()!=null){
					idChaveAutoridade.put(COD_ID_AUTORIDADE, estrutura.getKeyIdentifier());	
				}
					
				if(estrutura.getAuthorityCertIssuer()!=null){
					try{
						// Only the first GeneralName of the issuer is used, converted to its DER
						// bytes; any failure here is logged and only the name entry is left out.
						byte[] autoridade = estrutura.getAuthorityCertIssuer().getNames()[0].getName().getDERObject().getEncoded();
						idChaveAutoridade.put(COD_NOME_AUTORIDADE, autoridade);
					}catch(Exception e){
						log.error(e.getMessage(), e);
					}					
				}
				
				if(estrutura.getAuthorityCertSerialNumber()!=null){
					// BigInteger.toByteArray gives big-endian two's complement with a sign byte
					// when needed, so serial 128 becomes the two bytes 0x00 0x80.
					byte[] serial = estrutura.getAuthorityCertSerialNumber().toByteArray();
					idChaveAutoridade.put(COD_SERIAL_AUTORIDADE, serial);
				}
				
			}catch(IOException e){
				log.error(e.getMessage(), e);
			}			
		}
		
		return idChaveAutoridade;
	}
	
	/**
	 * Recupera o tipo da pol&iacute;tica do certificado.
	 * 
	 * @return a String contendo o tipo da pol&iacute;tica.
	 * {A1, A2, A3, A4, S1, S2, S3, S4} ou nulo se o certificado
	 * n&atilde;o possu&iacute;r essa informa&ccedil;&atilde;o ou n&atilde;o
	 * pertenecer &agrave; ICP-Brasil.
	 */
	public String getTipoPolitica(){
		// getBasicConstraints returns -1 when the certificate is not a CA, so only end-entity
		// certificates are checked and CA certificates always get null. A null lookup result is
		// not cached, so it is recomputed on every call.
		if(certificado.getBasicConstraints()<0 && tipoPolitica==null){
			byte[] encode = getExtensao(ID_POLITICAS);
			if(encode!=null){
				try{
					ASN1InputStream stream = new ASN1InputStream(encode);
					// First the wrapping OCTET STRING is unwrapped, then its contents are read as
					// the CertificatePolicies SEQUENCE; only the first PolicyInformation in it is
					// used.
					ASN1OctetString octet = (ASN1OctetString)stream.readObject();
					stream = new ASN1InputStream(octet.getOctets());
					ASN1Sequence sequence = (ASN1Sequence) stream.readObject();					
					Enumeration e = sequence.getObjects();
					if(e.hasMoreElements()){
						PolicyInformation info = PolicyInformation.getInstance(e.nextElement());
						tipoPolitica = obterTipoPolitica(info.getPolicyIdentifier().getId());
					}					
					
				}catch(Exception e){
					log.error(e.getMessage(), e);
				}
			}			
		}
		
		return tipoPolitica;
	}
	
	/**
	 * Verifica se o certificado &eacute; v&aacute;lido para uso espec&iacute;fico.
	 * 
	 * @param proposito proposito de uso.
	 * @return <em>true</em> se o certificado for v&aacute;lido para o uso; <em>false</em>, se o certificado
	 * for inv&aacute;lido.
	 */
	public boolean isPropositoValido(int proposito){		
		// proposito is a bit index such as ASSINATURA_DIGITAL or NAO_REPUDIO. A
		// certificate without KeyUsage gives false, and an index past the end of the returned
		// array throws ArrayIndexOutOfBoundsException.
		boolean[] uso = certificado.getKeyUsage();
		if(uso!=null && uso[proposito]){
			return true;			
		}
		
		return false;
	}
	
	@Override
	public String toString(){
		return certificado.toString();
	}	
	
	/**
	 * Returns the label of the key that is the given OID or a whole-arc prefix of it. For example,
	 * an OID of 2.16.76.1.2.3.5 starts with 2.16.76.1.2.3., so the result is A3, while
	 * 2.16.76.1.2.101 matches only S1.
	 */
	private String obterTipoPolitica(String _idPolitica){
		Iterator iterator = TIPO_POLICE.keySet().iterator();
		while(iterator.hasNext()){
			String id = (String)iterator.next();
			if(_idPolitica.equals(id) || _idPolitica.startsWith(id + ".")){
				return TIPO_POLICE.get(id);
			}
		}
		
		return null;
	}
	
	/**
	 * Parses on first use; on an encoding or IO failure it logs and returns null, and the next
	 * call tries the parse again.
	 */
	private X509CertificateObject getCertificadoObject(){
		if(certificadoObject==null){
			try{
				certificadoObject = parseCertificadoObject(getCertificado());				
			}catch(CertificateEncodingException e){
				log.error(e.getMessage(), e);
			}catch(IOException e){
				log.error(e.getMessage(), e);
			}			
		}
		
		return certificadoObject;
		
	}
	
	private void configurarUsoCertificado(){
		// Turns each set bit into the label at the same index. For example, an array matching
		// ASSNATURA_KEY_USAGE (bits 0 and 1 set) yields the signature and non-repudiation labels,
		// in that order, because LinkedHashSet keeps insertion order.
		boolean[] uso = certificado.getKeyUsage();
		if(uso!=null){
			Set lista = new LinkedHashSet();
			for(int i=0; i<uso.length; i++){
				if(uso[i]){					
					lista.add(USO_CERTIFICADO.get(i));
				}
			}
			
			usoChaveCertificado = lista;
		}				
	}
		
	/**
	 * Returns the text after "parametro=" up to the next comma, or to the end of the DN, and
	 * returns null for a null DN or one without that attribute.
	 */
	private static String recuperarValor(String dn, String parametro){
		if(dn==null){
			return null;
		}
		
		// localiza o atributo como "parametro=" no inicio do DN ou apos um separador
		int indice = -1;
		// indexOf alone could find the name inside another token, so each hit is accepted only at
		// the start of the DN or right after a comma or space. For example, when searching C in
		// "OU=ABC=1, C=BR", the first "C=" follows 'B' and is skipped, so BR is returned.
		int inicio = dn.indexOf(parametro + "=");
		while(inicio>-1){
			if(inicio==0 || dn.charAt(inicio-1)==',' || dn.charAt(inicio-1)==' '){
				indice = inicio;
				break;
			}
			inicio = dn.indexOf(parametro + "=", inicio+1);
		}
		if(indice>-1){
			// indexOf from indice finds the '=' of the matched attribute itself, so the value
			// starts right after it.
			dn = dn.substring(dn.indexOf("=", indice)+1);
			indice = dn.indexOf(",");
			if(indice>-1){
				return dn.substring(0, indice);
			}else{
				return dn.substring(0);
			}
		}
		
		return null;		
	}
	
	/**
	 * Rebuilds the certificate as a Bouncy Castle object from its DER encoding; encoding and parse
	 * errors are passed on to the caller.
	 */
	private static X509CertificateObject parseCertificadoObject(X509Certificate certificado) throws CertificateEncodingException, IOException{		
		ASN1InputStream stream = new ASN1InputStream(certificado.getEncoded());		
		Object obj = stream.readObject();		
		X509CertificateStructure estrutura = X509CertificateStructure.getInstance(obj);		
		try {
			return new X509CertificateObject(estrutura);
		} catch (java.security.cert.CertificateParsingException e) {
			// BouncyCastle 1.46 reports a bad structure this way; it reaches callers as IOException.
			throw new IOException(e.getMessage(), e);
		}
	}
	
	/**
	 * Package-level form of getExtensao for code holding only an X509Certificate: same two-step
	 * lookup, but parse errors propagate instead of being logged, and nothing is cached.
	 */
	static byte[] recuperarExtensao(X509Certificate certificado, String id) throws CertificateEncodingException, IOException{				
		byte[] crlExtension = certificado.getExtensionValue(id);		
		if(crlExtension==null){
			X509CertificateObject c = parseCertificadoObject(certificado);
			crlExtension = c.getExtensionValue(id);
		}		
		
		return crlExtension;
	}
}

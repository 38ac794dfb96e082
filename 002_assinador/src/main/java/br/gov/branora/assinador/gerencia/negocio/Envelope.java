/*
 * Parses a CMS/PKCS#7 signed-data envelope from DER or PEM bytes and gives access to its
 * certificates, CRLs, signer infos and embedded content. The constructor parses the envelope,
 * opens a collection CertStore over its certificates and CRLs through the Bouncy Castle provider,
 * and copies any embedded content at once. Certificates, CRLs and signatures are converted lazily
 * on first request and then cached. Store failures are logged and give null rather than an
 * exception.
 */
package br.gov.branora.assinador.gerencia.negocio;

import br.gov.branora.assinador.comum.excecoes.AlgoritmoException;
import br.gov.branora.assinador.comum.excecoes.envelope.EnvelopeParsingException;
import br.gov.branora.assinador.comum.util.ConversorUtil;
import br.gov.branora.assinador.comum.util.PropriedadesUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.ProviderException;
import java.security.cert.CertSelector;
import java.security.cert.CertStore;
import java.security.cert.CertStoreException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Collection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.openssl.PEMReader;

/**
 * <p>Representa um envelope <em>Cryptographic Message Syntax</em> (CMS)
 * ou <em>RSA Data Security Public Key Cryptography Standards</em> (PKCS#7).
 * 
 * <p>Construtor requer uma fonte contendo os bytes do envelope.
 * 
 */
public class Envelope {
	/**
	 * Name of the Bouncy Castle provider. It must be registered with Security
	 * (Gerencia.inicializar does this), otherwise the CertStore lookup fails with
	 * NoSuchProviderException, which is rethrown as ProviderException.
	 */
	private static final String PROVEDOR = "BC";
	private static final String TIPO = "Collection";	
	private static PropriedadesUtil strings = PropriedadesUtil.getStringsLocais();	
	private Log log = LogFactory.getLog(getClass());
	private CMSSignedData envelope;	
	private CertStore certStore;
	private Collection<Assinatura> assinaturas;
	private Collection<Certificado> certificados;
	private Collection<X509CRL> lcrs;
	private byte[] conteudo;
		
	/**
	 * Construtor da classe, requer uma fonte contendo o objeto correspondente
	 * ao envelope em bytes.
	 * 
	 * @param _envelope [IN]
	 * 		  stream contendo os bytes do envelope.
	 */
	public Envelope(InputStream _envelope) throws IOException, EnvelopeParsingException{
		// The whole stream is read into memory before parsing.
		this(ConversorUtil.streamToBytes(_envelope));
	}
	
	/**
	 * Construtor da classe, requer o objeto correspondente
	 * ao envelope em bytes, codificado em DER ou em PEM.
	 * 
	 * Uma exce&ccedil;&atilde;o &eacute; lan&ccedil;ada se o envelope n&atilde;o
	 * estiver codificado como um dado <em>CMS</em>.
	 * 
	 * @param _envelope [IN]
	 * 		  bytes contendo o envelope.
	 * 
	 */
	public Envelope(byte[] _envelope) throws  EnvelopeParsingException{
		try{			
			try{
				// Tried first as binary CMS; CMSSignedData throws IllegalArgumentException on
				// bytes it cannot decode, which sends the input to the PEM path.
				envelope = new CMSSignedData(_envelope);
			}catch(IllegalArgumentException e){
				Reader reader = new InputStreamReader(new ByteArrayInputStream(_envelope));
				// The PEM object must be a ContentInfo; a different object type causes a
				// ClassCastException, and a null result fails when CMSSignedData is built. Both
				// are caught by the generic handler below.
				ContentInfo  info = (ContentInfo)new PEMReader(reader).readObject();
				envelope = new CMSSignedData(info);				
			}
			
			certStore = envelope.getCertificatesAndCRLs(TIPO, PROVEDOR);
			// Runs inside the try, so a failure while copying the content is also reported as the
			// generic envelope parsing error.
			carregarConteudo();
		}catch(NoSuchAlgorithmException e){
			log.error(e.getMessage());
			throw new AlgoritmoException(e.getMessage());			
		}catch(NoSuchProviderException e){
			log.error(e.getMessage());			
			throw new ProviderException(e.getMessage());
		}catch(Exception e){
			log.error(e.getMessage());
			String msg = strings.get("excecao.gerencia.envelope.leiturapkcs7");
			throw new EnvelopeParsingException(msg);
		}	
	}
		
	/**
	 * Recupera uma única instância de certificado correspondente
	 * ao filtro passado como parâmetro.
	 * 
	 * @return certificado correspondente ou <strong>null</strong> se
	 * não houver correspondência.
	 * @see Certificado
	 */
	public Certificado getCertificado(CertSelector seletor){
		// Returns only the first certificate the store yields for the selector; a store error is
		// logged and treated as no match.
		Collection colecao;
				
		try{
			colecao = certStore.getCertificates(seletor);
			if(colecao==null || colecao.isEmpty()){
				return null;	
			}
			return new Certificado((X509Certificate)colecao.iterator().next());			
		}catch(CertStoreException e){
			log.error(e.getMessage(), e);
		}
					
		return null;
	}
	
	/**
	 * Retorna uma lista do certificados inclu&iacute;dos no envelope.
	 * 
	 * @return Collection de certificado
	 * @see Certificado
	 */
	public Collection<Certificado> getCertificados(){
		if(certificados==null){
			try{				
				// A null selector returns every certificate in the envelope. If the store throws,
				// the cache stays null, so null is returned and the next call retries.
				Collection lista = certStore.getCertificates(null);
				certificados = new GerenteCertificado().parseLista(lista);
			}catch(CertStoreException e){
				log.error(e.getMessage(), e);
			}			
		}
		
		return certificados;
	}
	
	/**
	 * Recupera a lista do assinaturas inclu&iacute;das no envelope.
	 *  
	 * @return Collection de assinaturas
	 * @see Assinatura
	 */
	public Collection<Assinatura> getAssinaturas(){				
		// Parsed once from the signer infos; the check skips parsing when the envelope reports no
		// signer infos, and in that case null is returned.
		if(assinaturas==null && envelope.getSignerInfos() !=null){			
			assinaturas = Assinatura.parseLista(envelope.getSignerInfos().getSigners());
		}
		
		return assinaturas;
	}	
	
	/**
	 * Recupera uma lista do LCR inclu&iacute;das no envelope.
	 * 
	 * @return Collection de X509CRL
	 */
	public Collection<X509CRL> getLCRs(){
		if(lcrs==null){
			try{
				// A null selector returns all CRLs; the unchecked cast assumes the collection
				// store holds only X509CRL instances.
				lcrs = (Collection<X509CRL>) certStore.getCRLs(null);				
			}catch(CertStoreException e){
				log.error(e.getMessage(), e);
			}		
		}
		
		return lcrs;
	}
	
	/**
	 * Recupera a <em>ObjectIdentifier</em> do item <em>SignedContentType</em>.
	 * 
	 * @return a <em>ObjectIdentifier</em> da String
	 */
	public String getIdTipoConteudo(){
		return envelope.getSignedContentTypeOID();
	}	
	
	/**
	 * Recupera o conte&uacute;do do envelope CMS.
	 * 
	 * @return o array de bytes ou <em>null</em> se n&atilde;o possuir.
	 */
	public byte[] getConteudo(){
		return conteudo;
	}
	
	/**
	 * Recupera o envelope codificado.
	 * 
	 * @return o array de bytes
	 * 
	 * @throws IOException 
	 * se ocorrer algum problema ao recuperar o array de bytes.
	 */
	public byte[] getEncode() throws IOException{
		// Returns the encoding of the parsed CMSSignedData.
		return envelope.getEncoded();
	}
	
	/**
	 * A detached signature carries no signed content, so conteudo stays null; otherwise the
	 * content is written into memory once, at construction.
	 */
	private void carregarConteudo() throws EnvelopeParsingException{
		if(envelope.getSignedContent()!=null){
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			try{
				envelope.getSignedContent().write(outputStream);
			}catch(CMSException e){
				throw new EnvelopeParsingException(e.getMessage());
			}catch(IOException e){
				throw new EnvelopeParsingException(e.getMessage());
			}
			
			conteudo = outputStream.toByteArray();			
		}		
	}	
}

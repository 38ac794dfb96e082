/*
 * Builds Certificado objects from X.509 data and finds issuers, roots and chains for certificates
 * held in a repository obtained from DaoFactory. recuperarEmissor is the basic step: it asks the
 * repository for certificates whose subject equals the issuer name and picks the one whose public
 * key verifies the signature. recuperarRaiz, recuperarCadeia and recuperarCadeiaIntermediaria
 * repeat that step upward until a certificate is its own issuer. filtrarCertificadosICPBrasil
 * compares the root found that way with a public key from the ICP configuration. parseLista turns
 * lists of X509Certificate into Certificado or ICPCertificado through gerarCertificado.
 */
package br.gov.branora.assinador.gerencia.negocio;

import br.gov.branora.assinador.comum.excecoes.AlgoritmoException;
import br.gov.branora.assinador.comum.excecoes.certificado.CertificadoNaoEncontradoException;
import br.gov.branora.assinador.comum.util.PropriedadesUtil;
import br.gov.branora.assinador.gerencia.dao.CertificadoDao;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.ProviderException;
import java.security.SignatureException;
import java.security.cert.CertStoreException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.security.auth.x500.X500Principal;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.bouncycastle.util.encoders.Hex;

/**Gerencia o repositório de certificados X.509v3*/
class GerenteCertificado{

	/**
	 * Key in the ICP configuration whose value is the hex encoded public key that ICP-Brasil roots
	 * are compared against.
	 */
	private static final String CHAVE_PUBLICA_ICP = "certificado.icpbrasil.chave.publica";

	/**
	 * Localized message texts, shared by all instances.
	 */
	private static PropriedadesUtil strings = PropriedadesUtil.getStringsLocais();
	private static PropriedadesUtil icpbrasil = PropriedadesUtil.getIcpConfig();

	private Log log = LogFactory.getLog(getClass());

	/**
	 * Each instance takes the certificate repository from DaoFactory when it is built; every store
	 * lookup in this class goes through it.
	 */
	private CertificadoDao dao = DaoFactory.getInstancia().getRepositorioCertificado();

	protected GerenteCertificado(){}

	/**Recupera a lista de certificados seguindo a regra do seletor*/
	protected Collection<X509Certificate> getCertificados(X509CertSelector seletor) throws CertStoreException{
		return dao.getCertificados(seletor);
	}

	/**Recupera a lista de certificados emitidos para o usuário dono do armazém*/
	protected Collection<Certificado> listarMeusCertificados() throws CertStoreException{
		Collection<X509Certificate> certificados = dao.listarMeusCertificados();
		return parseLista(certificados);
	}

	/**Recupera a lista de certificados emitidos pelas autoridades certificadoras (AC) contidas no armazem*/
	protected Collection<Certificado> listarCertificadosCA() throws CertStoreException{
		Collection<X509Certificate> certificados = dao.listarCertificadosCA();
		return parseLista(certificados);
	}

	/**Recupera a lista de certificados autoassinados contidos no armazem*/
	protected Collection<Certificado> listarCertificadosROOT() throws CertStoreException{
		Collection<X509Certificate> certificados = dao.listarCertificadosROOT();
		return parseLista(certificados);
	}

	/**Recupera a lista de certificados emitidos pelas AC-ROOT da ICP-Brasil contidos no armazem*/
	protected Collection<Certificado> listarCertificadosICPBrasil() throws CertStoreException{
		Collection<X509Certificate> certificados = dao.listarTodosCertificados();
		return filtrarCertificadosICPBrasil(certificados);
	}

	/**Recupera a lista de certificados da ICP-Brasil da lista passada por parametro*/
	protected Collection<Certificado> filtrarCertificadosICPBrasil(Collection<X509Certificate> certificados) throws CertStoreException{

		// A null list gives null, not an empty list.
		if (certificados == null)	return null;

		// Decoded from the configured hex string on each call, before the loop, so it is done once
		// per list.
		byte[] chavePublica = Hex.decode(icpbrasil.get(CHAVE_PUBLICA_ICP)); 

		Collection<Certificado> listaICP = new ArrayList<Certificado>();

		Iterator<X509Certificate> iterator = certificados.iterator();
		while (iterator.hasNext()) {

			X509Certificate certificado = iterator.next();

			// Walks the store up to the root separately for every certificate in the list.
			Certificado raiz = recuperarRaiz(certificado);

			// A null root means the chain stops short of a self-signed certificate, and that
			// certificate is skipped; MessageDigest.isEqual compares the two byte arrays by length
			// and content.
			if (raiz != null)
				if (MessageDigest.isEqual(raiz.getChavePublicaEncode(),chavePublica))
					listaICP.add(gerarCertificado(certificado));
		}

		return listaICP;		
	}

	/**Recupera a lista com todos os certificados contidos no armazem*/
	protected Collection<Certificado> listarTodosCertificados() throws CertStoreException{		
		return parseLista(dao.listarTodosCertificados());
	}

	/**Recupera a raiz de um certificado dentro do Armazém (base local)*/
	protected Certificado recuperarRaiz(X509Certificate certificado) throws CertStoreException{

		try{
			while (certificado!=null){
				Certificado certEmissor = recuperarEmissor(certificado);
				X509Certificate emissor = certEmissor.getCertificado();

				if (certificado.equals(emissor)){            
					return new Certificado(emissor);
				}
				certificado = emissor;
			}
		} catch (CertificadoNaoEncontradoException e) {
			// A missing issuer anywhere on the way up ends the search, and null is returned
			// instead of a partial result.
			log.debug(e.getMessage(), e);
		}
		return null;
	}

	/**Recupera a raiz de uma cadeia de certificados: o primeiro certificado autoassinado encontrado*/
	protected Certificado recuperarRaiz(Collection<X509Certificate> cadeia){
		if (cadeia==null)  return null;

		// The first match in iteration order wins, so if a collection holds two self-signed
		// certificates the result depends on its order.
		for (X509Certificate certificado : cadeia) {
			// Only names are compared here; the signature is not verified, unlike in
			// recuperarEmissor.
			X500Principal emissor = certificado.getIssuerX500Principal();
			X500Principal subject = certificado.getSubjectX500Principal();

			//certificado autoassinado
			if (emissor.equals(subject)){
				return new Certificado(certificado);
			}
		}
		return null;
	}

	/**Recupera a cadeia do certificado passado por parametro até a raiz (Self Signed)*/
	protected Collection<X509Certificate> recuperarCadeia(X509Certificate certificado) throws CertStoreException{

		X509Certificate emissor = null; 
		Collection<X509Certificate> cadeia = new ArrayList<X509Certificate>();

		try {
			while (certificado!=null){

				emissor = recuperarEmissor(certificado).getCertificado();

				// Reaching a self-signed issuer ends the walk; that root is already in cadeia from
				// the step before, unless the starting certificate was itself the root, in which
				// case cadeia is still empty.
				if (certificado.equals(emissor)){
					return cadeia;
				}
				cadeia.add(emissor);
				certificado = emissor;
			}
		} catch (CertificadoNaoEncontradoException e) {
			//o emissor não foi localizado, a cadeia montada até aqui é retornada
			log.debug(e.getMessage(), e);
		}		
		return cadeia;
	}

	/**Recupera a cadeia do certificado passado por parametro até a raiz (Self Signed)*/
	protected Collection<Certificado> recuperarCadeia(Certificado certificado) throws CertStoreException{
		// certificado must not be null, since getCertificado is called on it at once.
		Collection<X509Certificate> lista = recuperarCadeia(certificado.getCertificado());

		return parseLista(lista);

	}

	/**Recupera a cadeia do certificado passado por parametro até a AC que vai emitir a LCR (não incluindo a Raiz)*/
	protected Collection<X509Certificate> recuperarCadeiaIntermediaria(X509Certificate certificado) throws CertStoreException{
		X509Certificate emissor = null; 
		Collection<X509Certificate> cadeia = new ArrayList<X509Certificate>();

		try {
			while (certificado!=null){

				emissor = recuperarEmissor(certificado).getCertificado();

				if (certificado.equals(emissor)){
					// The root was added on the step before, so removing it leaves only the
					// intermediates; when the starting certificate is the root, the list is empty
					// and remove changes nothing.
					cadeia.remove(emissor);
					return cadeia;
				}
				cadeia.add(emissor);
				certificado = emissor;
			}
		} catch (CertificadoNaoEncontradoException e) {
			//o emissor não foi localizado, a cadeia montada até aqui é retornada
			log.debug(e.getMessage(), e);
		}		
		// If the walk stopped on a missing issuer, no root was added, so nothing is removed and
		// every issuer found is returned.
		return cadeia;
	}

	/**Recupera a cadeia do certificado passado por parametro até a AC que vai emitir a LCR (não incluindo a Raiz)*/
	protected Collection<Certificado> recuperarCadeiaIntermediaria(Certificado certificado) throws CertStoreException{
		Collection<X509Certificate> lista = recuperarCadeiaIntermediaria(certificado.getCertificado());

		return parseLista(lista);
	}

	/**Recupera o certificado da AC que emitiu o certificado assinado passado por parametro*/
	protected Certificado recuperarEmissor(X509Certificate certificado) 
	throws CertificadoNaoEncontradoException, CertStoreException{

		X509CertSelector selector = new X509CertSelector();
		// Several certificates can share a subject name, so each candidate is checked by signature
		// below.
		selector.setSubject(certificado.getIssuerX500Principal());
		Collection<X509Certificate> certificados = dao.getCertificados(selector);

		for (X509Certificate emissor : certificados) {
			if (isEmissor(certificado, emissor))
				return new Certificado(emissor);
		}
		// The localized message takes the subject name of the certificate whose issuer was not
		// found.
		String param = certificado.getSubjectDN().getName();
		String msg = strings.get("excecao.gerencia.certificado.emissornaoencontrado", param);
		throw new CertificadoNaoEncontradoException(msg);
	}

	/**Gera um certificado ICPCertificado ou Certificado, caso se tenha nomes alternativos do sujeito é criado um ICPCertificado */
	protected Certificado gerarCertificado(byte[] _certificado) throws CertificateException{
		return gerarCertificado(gerarCertificadoX509(_certificado));
	}

	/**Gera um certificado ICPCertificado ou Certificado, caso se tenha nomes alternativos do sujeito é criado um ICPCertificado */
	protected Certificado gerarCertificado(InputStream _certificado) throws CertificateException{
		return gerarCertificado(gerarCertificadoX509(_certificado));
	}

	/**Gera um certificado ICPCertificado ou Certificado, caso se tenha nomes alternativos do sujeito é criado um ICPCertificado */
	protected Certificado gerarCertificado(X509Certificate certificado){

		try{		
			// getSubjectAlternativeNames returns null when the extension is absent, so both null
			// and an empty list lead to a plain Certificado.
			Collection<List<?>> nomes = certificado.getSubjectAlternativeNames();

			if (nomes!=null && !nomes.isEmpty()){
				return new ICPCertificado(certificado);
			}

		}catch (CertificateParsingException e) {
			// An unreadable extension is only logged, and the plain Certificado type is used.
			log.debug(e.getMessage());
		}

		return new Certificado(certificado);
	}

	protected X509Certificate gerarCertificadoX509(byte[] certificado) throws CertificateException{
		// Wraps the bytes so that both input forms share one parser.
		InputStream stream = new ByteArrayInputStream(certificado);

		return gerarCertificadoX509(stream);
	}

	protected X509Certificate gerarCertificadoX509(InputStream certificado) throws CertificateException{
		try{
			String tipo = "X.509";
			// A new factory is requested on each call; generateCertificate reads one certificate,
			// DER or PEM encoded, from the stream.
			CertificateFactory factory = CertificateFactory.getInstance(tipo);
			return (X509Certificate) factory.generateCertificate(certificado);
		}catch (CertificateException e) {
			// The parser's exception is replaced by one that holds only the localized message.
			throw new CertificateException(strings.get("excecao.gerencia.certificado.geracao"));
		}
	}

	/**
	 * Package-private; keeps the input order and converts each entry through gerarCertificado, so
	 * entries with subject alternative names become ICPCertificado.
	 */
	Collection<Certificado> parseLista(Collection<X509Certificate> certificados){
		if (certificados==null)	return null;

		Collection<Certificado> lista = new ArrayList<Certificado>();
		Iterator<X509Certificate> iterator = certificados.iterator();
		while (iterator.hasNext()) {
			X509Certificate certificate = iterator.next();
			lista.add(gerarCertificado(certificate));
		}
		return lista;
	}

	/**Indica se o certificado foi emitido pelo emissor passado por parametro*/
	private boolean isEmissor(X509Certificate certificado, X509Certificate emissor){

		try {
			// verify throws unless the signature checks out with emissor's key, so true is
			// returned only when this candidate really signed the certificate.
			certificado.verify(emissor.getPublicKey());
			return true;
		} catch (InvalidKeyException e) {
			// A key mismatch, bad encoding or wrong signature only means this candidate is not the
			// issuer, so false is returned and the caller tries the next one.
			log.debug(e.getMessage(), e);
		} catch (CertificateException e) {
			log.debug(e.getMessage(), e);
		} catch (NoSuchAlgorithmException e) {
			// A missing algorithm or provider does not depend on the candidate, so it is rethrown
			// unchecked and not treated as a mismatch.
			log.error(e.getMessage(), e);
			throw new AlgoritmoException(e.getMessage(), e);
		} catch (NoSuchProviderException e) {
			log.error(e.getMessage(), e);
			throw new ProviderException(e.getMessage(), e);
		} catch (SignatureException e) {
			log.debug(e.getMessage(), e);
		}
		return false;
	}
}

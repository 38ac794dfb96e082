/*
 * Finds, downloads, checks and stores certificate revocation lists (CRLs) for X.509 certificates.
 * Lookups go first to the repository behind LCRDao. When it has no valid CRL, the certificate's
 * CRL distribution point extension is decoded into addresses and these are tried in order. The
 * first CRL downloaded is verified against the issuer and stored under a name taken from its
 * address. Fields such as certificado, enderecos and endereco carry state between these steps, so
 * decoding must precede the download and the download must precede naming the file. Listeners,
 * held statically for all instances, are told about each download and, in the batch methods, about
 * the whole batch.
 */
package br.gov.branora.assinador.gerencia.negocio;

import br.gov.branora.assinador.comum.excecoes.AlgoritmoException;
import br.gov.branora.assinador.comum.excecoes.certificado.CertificadoNaoEncontradoException;
import br.gov.branora.assinador.comum.excecoes.lcr.LCREnderecoNoCertificadoException;
import br.gov.branora.assinador.comum.excecoes.lcr.LCRInvalidaException;
import br.gov.branora.assinador.comum.excecoes.lcr.LCRParsingException;
import br.gov.branora.assinador.comum.excecoes.lcr.LCRRemotaException;
import br.gov.branora.assinador.comum.util.ConversorUtil;
import br.gov.branora.assinador.comum.util.PropriedadesUtil;
import br.gov.branora.assinador.gerencia.dao.LCRDao;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.ProviderException;
import java.security.SignatureException;
import java.security.cert.CRLException;
import java.security.cert.CertStoreException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLSelector;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.asn1.x509.X509Name;

/**
 * 
 * Classe usada para realizar operações relacionadas à LCR.
 * 
 */
class GerenteLCR {
	/**
	 * CertificateFactory type name; the same factory type parses CRLs in gerarLCR.
	 */
	private static final String TIPO_LCR = "X.509";
	private static PropriedadesUtil strings = PropriedadesUtil
			.getStringsLocais();
	/**
	 * Static, so a listener added through addConexaoListener is notified of downloads made by
	 * every instance; being a HashSet, adding an equal listener twice keeps one entry.
	 */
	private static Collection<IConexaoListener> conexoesListener = new HashSet<IConexaoListener>();

	private Log log = LogFactory.getLog(this.getClass());
	private LCRDao dao = DaoFactory.getInstancia().getRepositorioLCR();
	private GerenteCertificado gerenteCertificado = new GerenteCertificado();
	/**
	 * Accumulates each CRL downloaded by this instance in executarPosConexao; nothing in this
	 * class empties it, so executarPosConexoes passes everything downloaded by this instance so
	 * far, across batch calls.
	 */
	private Collection<X509CRL> lcrsBaixadas = new HashSet<X509CRL>();
	/**
	 * Certificate being processed; set by each public entry point and read by verificar, the
	 * extension decoding and the error messages, so these private steps act on whichever
	 * certificate was set last.
	 */
	private X509Certificate certificado;
	/**
	 * One slot per distribution point, filled by recuperarDistribuicaoLCR; a slot stays null when
	 * its name could not be read.
	 */
	private String[] enderecos;
	/**
	 * Address of the latest download attempt in buscarLCRRemota; after a success it is the address
	 * the CRL came from, which recuperarNomeArquivo turns into the stored file name.
	 */
	private String endereco;
	/**
	 * Readable addresses in distribution-point order, returned by the package-level
	 * recuperarDistribuicaoLCR.
	 */
	private Collection distribuicao;

	/**
	 * Este método atualiza armazena na raiz do repositório a LCR proveniente
	 * do certificado apresentado.
	 * 
	 * @param certificado
	 * @return
	 * @throws LCREnderecoNoCertificadoException
	 * @throws LCRRemotaException
	 * @throws LCRParsingException
	 * @throws LCRInvalidaException
	 * @throws CertificadoNaoEncontradoException
	 *             controlado
	 * @throws CertStoreException
	 * @throws IOException
	 */
	public X509CRL atualizarLCR(X509Certificate certificado)
			throws LCREnderecoNoCertificadoException, LCRRemotaException,
			LCRParsingException, LCRInvalidaException,
			CertificadoNaoEncontradoException, CertStoreException, IOException {
		// Must be set before the private steps below, since they read this field rather than a
		// parameter.
		this.certificado = certificado;
		X509CRL lcr = null;
		try {
			// Goes straight to the network: unlike recuperarLCR, the repository is not consulted
			// first, so a freshly downloaded CRL is stored over whatever was there.
			recuperarDistribuicaoLCR();
			lcr = this.buscarLCRRemota();
			// Verification comes before storage, so a CRL that fails signature, purpose or expiry
			// checks is not written; the LCRInvalidaException propagates.
			verificar(lcr);
			try {
				dao.armazenarLCR(lcr, this.recuperarNomeArquivo());
			} catch (CRLException e) {
				// CRLException from the store is rethrown as IOException carrying only the
				// message, to fit the declared exceptions.
				throw new IOException(e.getMessage());
			}
		} catch (CertificadoNaoEncontradoException e) {
			// Raised when the certificate's issuer cannot be found during verification; rethrown
			// with a localized message naming the certificate.
			String nome = gerenteCertificado.gerarCertificado(
					this.certificado).getNome();
			String msg = strings.get(
					"excecao.gerencia.lcr.certnaoencontrado", nome);
			throw new CertificadoNaoEncontradoException(msg);

		}
		return lcr;
	}

	/**
	 * Este método atualiza armazena na raiz do repositório as LCRs provenientes
	 * dos certificados apresentados.
	 * 
	 * @param certificados
	 * @return
	 * @throws LCREnderecoNoCertificadoException
	 * @throws LCRRemotaException
	 * @throws LCRParsingException
	 * @throws LCRInvalidaException
	 * @throws CertificadoNaoEncontradoException
	 *             controlado
	 * @throws CertStoreException
	 * @throws IOException
	 */
	public Collection<X509CRL> atualizarLCRs(Collection<X509Certificate> certificados)
			throws LCREnderecoNoCertificadoException, LCRRemotaException,
			LCRParsingException, LCRInvalidaException, 
			CertificadoNaoEncontradoException, 
			CertStoreException, IOException {
		Collection<X509CRL> colecao = new ArrayList<X509CRL>();
		
		// Each certificate is handled on its own: any exception is logged at warn level and the
		// loop continues, so the result can be shorter than the input and per-certificate errors
		// do not reach the caller.
		for(X509Certificate certificado : certificados) {
			try {
                
				X509CRL lcr = atualizarLCR(certificado);
                
				if (lcr != null) {
					colecao.add(lcr);
				}
                
			} catch (Exception e) {
				log.warn(e.getMessage());
			}
		}		
		// Runs once after the loop and only notifies listeners when this instance has downloaded
		// at least one CRL.
		executarPosConexoes();
        
		return colecao;
	}
    
	/**
	 * Este método recupera a LCR proveniente do certificado conectando-se com a
	 * base remota de LCR se necessário.
	 * 
	 * @param certificado
	 * @return
	 * @throws LCREnderecoNoCertificadoException
	 * @throws LCRRemotaException
	 * @throws LCRParsingException
	 * @throws LCRInvalidaException
	 * @throws CertificadoNaoEncontradoException
	 *             controlado
	 * @throws CertStoreException
	 */
	public X509CRL recuperarLCR(X509Certificate certificado)
			throws LCREnderecoNoCertificadoException, LCRRemotaException,
			LCRParsingException, LCRInvalidaException,
			CertificadoNaoEncontradoException, CertStoreException {
		this.certificado = certificado;
		X509CRL lcr = null;
		try {
			// A stored CRL that is valid now and passes verificar is reused; only a null result
			// triggers the download.
			lcr = recuperarLCRRepositorio(this.certificado);
			if (lcr == null) {
				recuperarDistribuicaoLCR();
				lcr = this.buscarLCRRemota();
				verificar(lcr);
                
				// Unlike atualizarLCR, store failures are only logged here; the downloaded CRL is
				// still returned.
				try {
					dao.armazenarLCR(lcr, this.recuperarNomeArquivo());
				} catch (CertStoreException e) {
					log.error(e.getMessage(), e);
				} catch (CRLException e) {
					log.error(e.getMessage(), e);
				}
			}
		} catch (CertificadoNaoEncontradoException e) {
			String nome = gerenteCertificado.gerarCertificado(
					this.certificado).getNome();
			String msg = strings.get(
					"excecao.gerencia.lcr.certnaoencontrado", nome);
			throw new CertificadoNaoEncontradoException(msg);
		}
		return lcr;
	}

    /**
     * Este método recupera as LCRs provenientes dos certificados conectando-se com a
     * base remota de LCR se necessário.
     * 
     * @param certificados
     * @return
     * @throws LCREnderecoNoCertificadoException
     * @throws LCRRemotaException
     * @throws LCRParsingException
     * @throws LCRInvalidaException
     * @throws CertificadoNaoEncontradoException controlado
     * @throws CertStoreException
     */
    public Collection<X509CRL> recuperarLCRs(Collection<X509Certificate> certificados)
            throws LCREnderecoNoCertificadoException, LCRRemotaException,
            LCRParsingException, LCRInvalidaException, 
            CertificadoNaoEncontradoException, 
            CertStoreException {
        Collection<X509CRL> colecao = new ArrayList<X509CRL>();        

        // Unlike atualizarLCRs, the first exception stops the loop and propagates, and
        // executarPosConexoes is then skipped.
        for(X509Certificate certificado : certificados) {
            X509CRL lcr = this.recuperarLCR(certificado);
            if(lcr != null) {
                colecao.add(lcr);
            }        
        }
        
        executarPosConexoes();
        
        return colecao;
    }
    
	/**
	 * Este método recupera, do repositório caso o encontre, a LCR
	 * proveniente do certificado.
	 * 
	 * @param certificado
	 * @return a LCR ou null
	 * @throws CertificadoNaoEncontradoException
	 *             controlado
	 */
	public X509CRL recuperarLCRRepositorio(X509Certificate certificado)
	throws CertificadoNaoEncontradoException {
		this.certificado = certificado;
		X509CRL lcr = null;
		// Restricts the store query to CRLs from the certificate's issuer whose validity period
		// covers the current time, and passes the certificate to the store as the one being
		// checked.
		X509CRLSelector selector = new X509CRLSelector();
		selector.setCertificateChecking(this.certificado);
		selector
				.addIssuer(this.certificado.getIssuerX500Principal());
		selector.setDateAndTime(new Date()); // seleciona LCRs validas
		try {
			Collection collection = dao.getLCRs(selector);
			for (Iterator iterator = collection.iterator(); iterator
					.hasNext();) {
				lcr = (X509CRL) iterator.next();
				// Candidates are tried in store order; the first that passes verificar is returned
				// and the rest are not examined.
				try {
					verificar(lcr);
					break;
				} catch (LCRInvalidaException e) {
					log.debug(e.getMessage());
					// Reset so that, when every candidate fails, the method returns null instead
					// of the last rejected CRL.
					lcr = null;
				} catch (CertificadoNaoEncontradoException e) {
					String nome = gerenteCertificado.gerarCertificado(
							this.certificado).getNome();
					String msg = strings.get(
							"excecao.gerencia.lcr.certnaoencontrado",
							nome);
					throw new CertificadoNaoEncontradoException(msg);
				}
			}
		} catch (CertStoreException e) {
			log.error(e.getMessage(), e);
			lcr = null;
		}
		return lcr;
	}
    
    /**
     * Este método recupera, do repositório caso o encontre, as LCRs
     * provenientes dos certificados.
     * 
     * @param certificados
     * @return as LCRs encontradas
     * @throws CertificadoNaoEncontradoException controlado
     */
    public Collection<X509CRL> recuperarLCRsRepositorio(Collection<X509Certificate> certificados) 
    throws CertificadoNaoEncontradoException {
        Collection<X509CRL> colecao = new ArrayList<X509CRL>();        
        for(X509Certificate certificado : certificados) {
            X509CRL lcr = this.recuperarLCRRepositorio(certificado);
            if(lcr != null) {
                colecao.add(lcr);
            }        
        }
        return colecao;
    }    
		
    /**
	 * Este método gera uma lista de revogação de certificados X509 a partir
	 * do array binário especificado.
	 * 
	 * @param bytesLista
	 *            lista de certificados em um array binário
	 * @return
	 * @throws LCRParsingException
	 */
	public X509CRL gerarLCR(byte[] bytesLista) throws LCRParsingException {
		try {
			// Null input yields null rather than an exception.
			if (bytesLista == null) {
				return null;
			}
			CertificateFactory cf = CertificateFactory.getInstance(TIPO_LCR);
			// Reads one CRL from the bytes; factory and parse errors both become
			// LCRParsingException.
			return (X509CRL) cf.generateCRL(new ByteArrayInputStream(
					bytesLista));
		} catch (CertificateException e) {
			throw new LCRParsingException(e.getMessage(), e);
		} catch (CRLException e) {
			throw new LCRParsingException(e.getMessage(), e);
		}
	}
    
	/**
	 * Registration is class-wide; this class has no method to remove a listener.
	 */
	public static void addConexaoListener(IConexaoListener conexaoListener) {
		conexoesListener.add(conexaoListener);		
	}
    
	/**
	 * @param lcr
	 * @throws LCRInvalidaException
	 * @throws CertificadoNaoEncontradoException
	 * @throws CertStoreException
	 */
	private void verificar(X509CRL lcr) throws LCRInvalidaException,
			CertificadoNaoEncontradoException, CertStoreException {
		try {
			// Looks up the issuer of the certificate field, not of the CRL; when it is absent,
			// CertificadoNaoEncontradoException propagates and callers wrap it with a message.
			Certificado emissor = gerenteCertificado.recuperarEmissor(
					certificado);
			// Checked first: a CRL whose signature does not match the issuer's public key fails
			// before purpose and dates are examined.
			lcr.verify(emissor.getChavePublica());
            
			// The issuer must be valid for ASSINATURA_LCR; otherwise the CRL is rejected with a
			// message naming the certificate.
			if (!emissor.isPropositoValido(Certificado.ASSINATURA_LCR)) {
				String nome = gerenteCertificado.gerarCertificado(
						this.certificado).getNome();
				String msg = strings.get(
						"excecao.gerencia.lcr.propositoemissorinvalido",
						nome);
                
				throw new LCRInvalidaException(msg);
			} else if (lcr.getNextUpdate() != null
					&& new Date().after(lcr.getNextUpdate())) {
				String param = emissor.getNome();
				String msg = strings.get(
						"excecao.gerencia.lcr.lcrservidorvencida",
						param);
                
				throw new LCRInvalidaException(msg);
			}
		} catch (InvalidKeyException e) {
			String nome = gerenteCertificado
					.gerarCertificado(this.certificado).getNome();
			String msg = strings.get(
					"excecao.gerencia.lcr.chaveemissorinvalida", nome);
			throw new LCRInvalidaException(msg, e);
		} catch (CRLException e) {
			throw new LCRInvalidaException(e.getMessage(), e);
		} catch (NoSuchAlgorithmException e) {
			// A missing algorithm or provider is not treated as a bad CRL: it is logged and
			// rethrown as an unchecked exception that bypasses the declared LCR exceptions.
			log.error(e.getMessage(), e);
			throw new AlgoritmoException(e.getMessage(), e);
		} catch (NoSuchProviderException e) {
			log.error(e.getMessage(), e);
			throw new ProviderException(e.getMessage(), e);
		} catch (SignatureException e) {
			String nome = gerenteCertificado
					.gerarCertificado(this.certificado).getNome();
			String msg = strings
					.get("excecao.gerencia.lcr.assinaturaemissorinvalida",
							nome);
			throw new LCRInvalidaException(msg, e);
		}
	}
    
	/**
	 * Recupera todos os endereços de LCR de um certificado. Este método faz
	 * uso do ASN.1 para descobrir a extensão <i>CRL Distribution Point</i>.
	 * Complementa a classe {@link Certificado} ao recuperar este valor de
	 * extensão.<br>
	 * Após a chamada a este método o atributo {@link #enderecos} conterá os
	 * endereços de distribuição da lista.
	 * 
	 * @throws LCREnderecoNoCertificadoException
	 */
    Collection recuperarDistribuicaoLCR(X509Certificate certificado)
    throws LCREnderecoNoCertificadoException {
        // Sets the certificate, runs the decoding below and returns the readable addresses;
        // enderecos stays filled for a later buscarLCRRemota.
        this.certificado = certificado;
        this.recuperarDistribuicaoLCR();
        return this.distribuicao;
    }

	private void recuperarDistribuicaoLCR() throws LCREnderecoNoCertificadoException {
		try {
			// New list on each call, so addresses from a previous certificate are not carried
			// over.
			this.distribuicao = new ArrayList();
			// The extension value is an OCTET STRING wrapping the DER of CRLDistributionPoints, so
			// it is decoded twice: once for the octets, then for the structure.
			ASN1InputStream stream = new ASN1InputStream(
					recuperarExtensaoLCR());
			DEROctetString octeto = (DEROctetString) stream.readObject();
			stream = new ASN1InputStream(octeto.getOctets());
			CRLDistPoint distPoint = CRLDistPoint.getInstance(stream
					.readObject());
			// Indexes match the distribution points, so unreadable points leave null gaps.
			enderecos = new String[distPoint.getDistributionPoints().length];
			for (int i = 0; i < enderecos.length; i++) {
				DistributionPoint distribution = distPoint
						.getDistributionPoints()[i];
                
				// A point with no distributionPoint field throws here, outside the inner try,
				// which the outer catch turns into LCREnderecoNoCertificadoException for the whole
				// certificate.
				Object object = distribution.getDistributionPoint()
						.getName();
				GeneralNames nomes = GeneralNames.getInstance(object);
                
				// Only the first general name of each point is used; further names of the same
				// point are ignored.
				if (nomes.getNames().length > 0) {
					GeneralName nome = GeneralName.getInstance(nomes
							.getNames()[0]);
					try {
						// An IA5String name, such as a URI, is taken as text; any other name is
						// read as a directory name, and its string form is only downloaded later
						// if it contains "://".
						if (nome.getName() instanceof DERIA5String) {
							DERIA5String nomeString = (DERIA5String) nome
									.getName();
							enderecos[i] = nomeString.getString();
                            this.distribuicao.add(enderecos[i]);
						} else {
							X509Name name = X509Name.getInstance(nome
									.getName());
							enderecos[i] = name.toString();
                            this.distribuicao.add(enderecos[i]);
						}
					} catch (Exception e) {
						// nomes que não puderem ser lidos são ignorados
					}                    
				}
                
			}
		} catch (Exception e) {
			// Any failure here, including the NullPointerException raised when the extension is
			// missing, becomes LCREnderecoNoCertificadoException naming the certificate.
			String nome = gerenteCertificado.gerarCertificado(
					this.certificado).getNome();
			String msg = strings
					.get("excecao.gerencia.lcr.enderecocertificado",
							nome);
			throw new LCREnderecoNoCertificadoException(msg, e);
		}
	}

	private byte[] recuperarExtensaoLCR() throws CertificateEncodingException,
			IOException {
		// OID of the CRL distribution points extension; the value comes back still DER-encoded.
		String id = X509Extensions.CRLDistributionPoints.getId();
		byte[] crlExtension = Certificado.recuperarExtensao(this.certificado, id);
		if (crlExtension == null)
			throw new NullPointerException();
		return crlExtension;
	}
    
	private X509CRL buscarLCRRemota() throws LCRRemotaException,
			LCRParsingException {
		IOException exception = null;
		// Requires enderecos from recuperarDistribuicaoLCR; addresses are tried in
		// distribution-point order and the first successful download wins.
		for (int i = 0; i < enderecos.length; i++) {
			endereco = enderecos[i];
			try {
				if (endereco != null && endereco.indexOf("://") > -1) {
					// apenas endereços com protocolo são usados
					executarPreConexao(endereco);
					URLConnection con = new GerenteConexao().obterConexao(endereco);
					con.setDoOutput(true);
					con.connect();
					// The whole response body is read into memory before parsing.
					byte[] bytesLCR = ConversorUtil
							.streamToBytes(con.getInputStream());
					con.getInputStream().close();

					// A body that is not a CRL throws LCRParsingException, which is not caught
					// here, so the remaining addresses are not tried.
					X509CRL x509crl = gerarLCR(bytesLCR);
					executarPosConexao(x509crl);
                    
					return x509crl;
				}
			} catch (IOException e) {
				// Only network errors reach here: the error is logged, kept as the latest cause
				// and reported to listeners, and the loop moves on to the next address.
				log.warn(e.getMessage());
				exception = e;
				executarFalhaConexao(exception);
			}
		}
        
		// Reached when no address succeeded; with two addresses that both throw IOException the
		// cause is the second one, and when no address contains "://" there is no cause at all.
		String nome = gerenteCertificado.gerarCertificado(this.certificado)
				.getNome();
		String msg = strings.get("excecao.gerencia.lcr.obtencaoremota",
				nome);
        
		if (exception != null) {
			throw new LCRRemotaException(msg, exception);
		} else {
			throw new LCRRemotaException(msg);
		}
	}
    
	private void executarPreConexao(String enderecoLCR) {
		// Listener exceptions are logged at debug and swallowed, so a failing listener cannot
		// abort the download or stop the other listeners; the three methods below follow the same
		// pattern.
		for (IConexaoListener<String, X509CRL> conexaoListener : conexoesListener) {
			try {
				conexaoListener.executarPreConexao(enderecoLCR);
			} catch (Exception e) {
				log.debug(e.getMessage());
			}
		}
	}
    
	private void executarFalhaConexao(Exception exception) {
		for (IConexaoListener<String, X509CRL> conexaoListener : conexoesListener) {
			try {
				conexaoListener.executarFalhaConexao(exception);
			} catch (Exception e) {
				log.debug(e.getMessage());
			}
		}
	}
    
	private void executarPosConexao(X509CRL lcr) {
		for (IConexaoListener<String, X509CRL> conexaoListener : conexoesListener) {
			try {
				conexaoListener.executarPosConexao(lcr);
			} catch (Exception e) {
				log.debug(e.getMessage());
			}
		}
		// Added after the listeners run; this set feeds executarPosConexoes.
		lcrsBaixadas.add(lcr);
	}
    
	private void executarPosConexoes() {
		// No batch notification when nothing was downloaded, for example when every CRL came from
		// the repository.
		if(!lcrsBaixadas.isEmpty()) {
			for (IConexaoListener<String, X509CRL> conexaoListener : conexoesListener) {
				try {
					conexaoListener.executarPosConexoes(lcrsBaixadas);
				} catch (Exception e) {
					log.debug(e.getMessage());
				}
			}
		}	
	}
    
	private String recuperarNomeArquivo() {
		// Takes the text after the last '/' and then after the last '\' within it: "a/b/lista.crl"
		// gives "lista.crl", "dir\lista.crl" gives "lista.crl", a string with neither separator is
		// returned whole, and one ending in a separator gives an empty name.
		if (endereco == null)
			return null;
		char barra1 = '/';
		char barra2 = '\\';
		String nome = null;
		int indice = endereco.lastIndexOf(barra1);
		if (indice > -1) {
			nome = endereco.substring(indice + 1);
			indice = nome.lastIndexOf(barra2);
			if (indice < 0)
				return nome;
			return nome.substring(indice + 1);
		} else {
			indice = endereco.lastIndexOf(barra2);
			if (indice > -1)
				return endereco.substring(indice + 1);
			else
				return endereco;
		}
	}
}

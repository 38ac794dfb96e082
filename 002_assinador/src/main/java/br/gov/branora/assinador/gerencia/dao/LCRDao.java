/*
 * Contract for a repository of X.509 certificate revocation lists: list them all, query them by
 * selector, and store a new list under a name.
 */
package br.gov.branora.assinador.gerencia.dao;

import java.security.cert.CRLException;
import java.security.cert.CertStoreException;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLSelector;
import java.util.Collection;

public interface LCRDao {
	String TIPO_LCR = "X.509";

	Collection<X509CRL> listarTodasLCRs() throws CertStoreException;

	Collection<X509CRL> getLCRs(X509CRLSelector seletor)
			throws CertStoreException;

	void armazenarLCR(X509CRL lcr, String nome) throws CertStoreException,
			CRLException;
}

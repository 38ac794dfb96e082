/*
 * Contract for reading X.509 certificates, grouped as the user's own, intermediate CA and root
 * lists, plus a union of all of them and a selector-based query.
 */
package br.gov.branora.assinador.gerencia.dao;

import java.security.cert.CertStoreException;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.Collection;

public interface CertificadoDao {
	String TIPO_CERTIFICADO = "X.509";

	/**
	 * Returns the stored certificates that the selector matches.
	 */
	Collection<X509Certificate> getCertificados(X509CertSelector seletor)
			throws CertStoreException;

	Collection<X509Certificate> listarMeusCertificados()
			throws CertStoreException;

	Collection<X509Certificate> listarCertificadosCA()
			throws CertStoreException;

	Collection<X509Certificate> listarCertificadosROOT()
			throws CertStoreException;

	Collection<X509Certificate> listarTodosCertificados()
			throws CertStoreException;
}

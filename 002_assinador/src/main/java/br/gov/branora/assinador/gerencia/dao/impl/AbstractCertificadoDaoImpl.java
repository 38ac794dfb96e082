/*
 * Base for certificate DAOs. Subclasses supply the user, CA and root lists; this class exposes
 * them and joins them, in that order, into one collection. Selector queries run against a lazily
 * built in-memory CertStore. The store is built from listarTodosCertificados on the first
 * getCertificados call and kept for the life of the instance, so certificates added to the
 * subclass lists later are not matched by selector queries.
 */
package br.gov.branora.assinador.gerencia.dao.impl;

import br.gov.branora.assinador.comum.excecoes.AlgoritmoException;
import br.gov.branora.assinador.gerencia.dao.CertificadoDao;

import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertStore;
import java.security.cert.CertStoreException;
import java.security.cert.CertStoreParameters;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractCertificadoDaoImpl extends Constantes implements
		CertificadoDao {
	/**
	 * Built once per instance by getRepositorioCert; null until the first selector query.
	 */
	private CertStore repositorioCert;

	private Log log = LogFactory.getLog(getClass());

	/**
	 * @return Retorna a lista dos seus próprios certificados.
	 */
	protected abstract Collection<X509Certificate> getListaMeusCerts()
			throws CertStoreException;

	/**
	 * @return Retorna a lista das autoridades certificadoras de níveis
	 *         intermediários.
	 */
	protected abstract Collection<X509Certificate> getListaCACerts()
			throws CertStoreException;

	/**
	 * @return Retorna a lista das autoridades certificadoras raízes.
	 */
	protected abstract Collection<X509Certificate> getListaRootsCerts()
			throws CertStoreException;

	protected CertStore getRepositorioCert() throws CertStoreException {
		if (repositorioCert == null) {
			try {
				// Goes through the public listing methods, so a subclass that overrides them
				// changes what the store holds.
				Collection certs = listarTodosCertificados();

				CertStoreParameters param = new CollectionCertStoreParameters(
						certs);

				repositorioCert = CertStore.getInstance(TODOS, param);
			} catch (InvalidAlgorithmParameterException e) {
				log.error(e.getMessage(), e);
				throw new AlgoritmoException(e.getMessage(), e);
			} catch (NoSuchAlgorithmException e) {
				log.error(e.getMessage(), e);
				throw new AlgoritmoException(e.getMessage(), e);
			}
		}

		return repositorioCert;
	}

	/**
	 * @return Uma coleção de X509Certificate contendo os certificados dos quais
	 *         o usuário é detentor.
	 */
	public Collection<X509Certificate> listarMeusCertificados()
			throws CertStoreException {
		return getListaMeusCerts();
	}

	/**
	 * @return Uma coleção de X509Certificate contendo os certificados das
	 *         autoridades certificadoras de níveis intermediários.
	 */
	public Collection<X509Certificate> listarCertificadosCA()
			throws CertStoreException {
		return getListaCACerts();
	}

	/**
	 * @return Uma coleção de X509Certificate contendo os certificados das
	 *         autoridades certificadoras raízes.
	 */
	public Collection<X509Certificate> listarCertificadosROOT()
			throws CertStoreException {
		return getListaRootsCerts();
	}

	/**
	 * @return Retorna todos os certificados gravados no sistema
	 */
	public Collection<X509Certificate> listarTodosCertificados()
			throws CertStoreException {
		// Concatenates the user, CA and root lists in that order; a null list is skipped, and a
		// certificate present in two lists appears twice.
		Collection<X509Certificate> certificados = new ArrayList<X509Certificate>();
		Collection<X509Certificate> colecao;

		colecao = listarMeusCertificados();
		if (colecao != null) {
			certificados.addAll(colecao);
		}

		colecao = listarCertificadosCA();
		if (colecao != null) {
			certificados.addAll(colecao);
		}

		colecao = listarCertificadosROOT();
		if (colecao != null) {
			certificados.addAll(colecao);
		}

		return certificados;
	}

	public Collection<X509Certificate> getCertificados(X509CertSelector seletor)
			throws CertStoreException {
		// A null selector matches every certificate in the store.
		return (Collection<X509Certificate>) getRepositorioCert().getCertificates(
				seletor);
	}
}

/*
 * Keeps revocation lists in a CertStore of type Collection that every instance shares through a
 * static field. On first use the store is filled from the subclass's disk list. Storing a new list
 * writes it to disk through the subclass, then rebuilds the shared store from a copy of its
 * current contents plus the new list.
 */
package br.gov.branora.assinador.gerencia.dao.impl;

import br.gov.branora.assinador.comum.excecoes.AlgoritmoException;

import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CRLException;
import java.security.cert.CertStore;
import java.security.cert.CertStoreException;
import java.security.cert.CertStoreParameters;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLSelector;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Implementação de acesso ao Repositório de Listas de Certificados Revogados (LCR) 
 * que podem ser descarregada em arquivos.
 */
public abstract class AbstractLCRDaoImpl extends Constantes {
	// lista de LCRs
	private static CertStore repositorio;

	protected AbstractLCRDaoImpl() {
		super();
	}

	/**
	 * @return uma coleção contendo a lista de todas as LCRs gerenciadas
	 */
	public Collection<X509CRL> listarTodasLCRs() throws CertStoreException {
		// A null selector makes the store return every CRL it holds.
		return getLCRs(null);
	}

	public Collection<X509CRL> getLCRs(X509CRLSelector seletor)
			throws CertStoreException {
		return (Collection<X509CRL>) getRepositorio().getCRLs(seletor);
	}

	/**
	 * Enviar um LCR para gravar no disco e no repositório LCR. Ao gravar o LCR
	 * no repositório, também é verificado se a lista já foi descarregada de um
	 * arquivo. Se não estiver, ela será.
	 * 
	 * @param lcr - LCR em formato X.509
	 * @throws CRLException - caso a LCR não possa ser gravada em disco.
	 * @throws CertStoreException
	 */
	public void armazenarLCR(X509CRL lcr, String nome)
			throws CertStoreException, CRLException {
		// Saving first means a CRLException from the disk write leaves the repository unchanged.
		salvarLCRDisco(lcr, nome);

		Collection novaLista = new ArrayList();

		// The cast holds because the store is only built by gerarRepositorioLCR from
		// CollectionCertStoreParameters; calling getRepositorio here also performs the initial
		// disk load if the store does not exist yet.
		CollectionCertStoreParameters lista = (CollectionCertStoreParameters) getRepositorio()
				.getCertStoreParameters();

		novaLista.addAll(lista.getCollection());
		// There is no duplicate check, so storing the same list twice leaves two entries.
		novaLista.add(lcr);

		CertStoreParameters param = new CollectionCertStoreParameters(novaLista);

		// Replaces the shared store, so every instance sees the new list on its next query.
		gerarRepositorioLCR(param);
	}

	/**
	 * @return A lista de LCRs persistidas em disco que comporá o Repositório.
	 */
	protected abstract Collection getListaLCRs() throws CertStoreException;

	/**
	 * Gravar a LCR no disco
	 */
	protected abstract void salvarLCRDisco(X509CRL lcr, String nome)
			throws CRLException;

	/**
	 * @return Repositório de LCR's
	 * @throws CertStoreException
	 */
	private CertStore getRepositorio() throws CertStoreException {
		// The lazy load runs on the first query or store call made by any instance.
		if (repositorio == null) {
			inicializarRepositorio();
		}

		return repositorio;
	}

	private void inicializarRepositorio() throws CertStoreException {
		Collection lista = getListaLCRs();

		gerarRepositorioLCR(new CollectionCertStoreParameters(lista));
	}

	private void gerarRepositorioLCR(CertStoreParameters param) {
		try {
			// Wrapped in AlgoritmoException, which must be unchecked because this method declares
			// no exceptions.
			repositorio = CertStore.getInstance(TODOS, param);
		} catch (InvalidAlgorithmParameterException e) {
			throw new AlgoritmoException(e.getMessage(), e);
		} catch (NoSuchAlgorithmException e) {
			throw new AlgoritmoException(e.getMessage(), e);
		}
	}

}

/*
 * Loads the three certificate lists from the subfolders meus, ca and root, for example
 * <home>/.assinador/repositorio/certificados/ca on Unix. Each list is read from disk on first
 * request and cached in the instance, so later file changes are seen only by a new DAO. Loading
 * creates missing folders, parses each file as one X.509 certificate, and deletes files that fail
 * to parse.
 */
package br.gov.branora.assinador.gerencia.dao.impl;

import br.gov.branora.assinador.comum.excecoes.InfraEstruturaException;
import br.gov.branora.assinador.comum.util.PropriedadesUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertStoreException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implementa o DAO de certificados. Prover acesso aos certificados mantidos
 * pelo Assinador. Por sua vez, os certificados estão separados em um repositório
 * na forma de diretórios.
 */
class CertificadoDaoImpl extends AbstractCertificadoDaoImpl {
	/**
	 * Localized messages used for the exceptions thrown when a folder cannot be used.
	 */
	private static PropriedadesUtil strings = PropriedadesUtil
		.getStringsLocais();

	// log
	private Log log = LogFactory.getLog(getClass());

	// diretório para gravar os certificado
	private static final String CAMINHO = USER_HOME + BARRA + REPOSITORIO
		+ BARRA + "certificados";

	// lista todos os certificados
	private Collection<X509Certificate> meus, cas, raizes;

	@Override
	protected Collection<X509Certificate> getListaMeusCerts()
			throws CertStoreException {
		// A failed load throws and leaves the field null, so the next call retries.
		if (meus == null) {
			meus = carregarListaDoDisco(CAMINHO + BARRA + "meus");
		}

		return meus;
	}

	@Override
	protected Collection<X509Certificate> getListaCACerts()
			throws CertStoreException {
		if (cas == null) {
			cas = carregarListaDoDisco(CAMINHO + BARRA + "ca");
		}

		return cas;
	}

	@Override
	protected Collection<X509Certificate> getListaRootsCerts()
			throws CertStoreException {
		if (raizes == null) {
			raizes = carregarListaDoDisco(CAMINHO + BARRA + "root");
		}

		return raizes;
	}

	/**
	 * Obter o repositório de certificados que estão instalados no sistema e são
	 * relacionados.
	 * 
	 * @throws CertStoreException
	 */
	private Collection<X509Certificate> carregarListaDoDisco(String caminho)
			throws CertStoreException {
		File diretorio = new File(caminho);

		// A missing folder is created along with its parents; the repository is reported unusable
		// only if that creation fails.
		if (!diretorio.exists() && !diretorio.mkdirs()) {
			String msg = strings
					.get("excecao.gerencia.certificado.criacaodiretorio");

			throw new CertStoreException(msg);
		}

		// Covers a path that exists but is a regular file.
		if (!diretorio.isDirectory()) {
			String msg = strings
					.get("excecao.gerencia.certificado.diretorioinvalido");

			throw new CertStoreException(msg);
		}

		// pegando todos os certificados
		File[] files = diretorio.listFiles();

		// preparando a lista de certificados
		return gerarLista(files);
	}

	private Collection<X509Certificate> gerarLista(File[] files) {
		CertificateFactory cf = getFabricaCertificado();

		Collection<X509Certificate> lista = new ArrayList<X509Certificate>();

		for (int i = 0; i < files.length; i++) {
			File arquivo = files[i];

			try {
				InputStream stream = new FileInputStream(arquivo);

				try {
					// Reads only the first certificate in the stream; any further data in the same
					// file is ignored.
					X509Certificate certificado = (X509Certificate) cf
							.generateCertificate(stream);

					lista.add(certificado);

					stream.close();
				} catch (CertificateException e) {
					log.warn(e.getMessage());

					stream.close();

					// A file that cannot be parsed as a certificate is deleted from the folder and
					// left out of the list.
					arquivo.delete(); // remover o arquivo que não é um
					// certificado
				}
			} catch (IOException e) {
				// Read or close errors are logged and the file is skipped, so they do not abort
				// building the list.
				log.error(e.getMessage(), e);
			}
		}

		return lista;
	}

	private CertificateFactory getFabricaCertificado() {
		try {
			return CertificateFactory.getInstance(TIPO_CERTIFICADO);
		} catch (CertificateException e) {
			log.error(e.getMessage(), e);
			// Wrapped in InfraEstruturaException, which must be unchecked because the callers
			// declare no exception for it.
			throw new InfraEstruturaException(e.getMessage());
		}
	}

}

/*
 * Finds key stores in two places: files in the home repository's chaves folder, and a PKCS11
 * device store. Opening a file store tries each supported format in turn. Each failure is turned
 * into a checked exception carrying a localized message that names the file. Device access depends
 * on a registered PKCS#11 provider, which DaoFactoryDefault registers when it is constructed.
 */
package br.gov.branora.assinador.gerencia.dao.impl;

import br.gov.branora.assinador.comum.excecoes.InfraEstruturaException;
import br.gov.branora.assinador.comum.util.PropriedadesUtil;
import br.gov.branora.assinador.gerencia.dao.ChaveDao;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.naming.AuthenticationException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Contém rotinas para obter uma chave que será utilizada para assinatura de dados.
 */
public class ChaveDaoImpl extends Constantes implements ChaveDao {
	private static final String CAMINHO = USER_HOME + BARRA + REPOSITORIO + BARRA + "chaves";

	/**
	 * Order matters: pkcs12 is tried first, and jks only if pkcs12 fails with a recoverable error.
	 */
	private static final String[] TIPOS = { "pkcs12", "jks" };

	private static PropriedadesUtil strings = PropriedadesUtil.getStringsLocais();

	private Log log = LogFactory.getLog(getClass());

	protected ChaveDaoImpl() {
		super();
	}

	public Collection<String> listarNomesKeyStoreArquivo() {
		File diretorio = new File(CAMINHO);

		// Creates the folder on first use; a new or empty folder yields an empty list.
		if (!diretorio.exists() && !diretorio.mkdirs()) {
			throw new InfraEstruturaException(strings
				.get("excecao.gerencia.chaves.problemas.repositorio"));
		}

		File[] files = diretorio.listFiles();

		List<String> keyStores = new ArrayList<String>();

		for (File arquivo : files) {
			keyStores.add(arquivo.getName());
		}

		return keyStores;
	}

	public Collection<KeyStore> listarKeyStoreDispositivo() {
		Collection<KeyStore> keyStores = new ArrayList<KeyStore>();

		try {
			String tipo = "PKCS11";

			// The store is created but not loaded, so the caller must call load before reading
			// keys; without a registered PKCS11 provider this throws and the result is empty.
			KeyStore keyStore = KeyStore.getInstance(tipo);

			keyStores.add(keyStore);
		} catch (KeyStoreException e) {
			log.debug(e.getMessage());
		}
		return keyStores;
	}

	public KeyStore getKeyStoreArquivo(String nome, char[] pin)
			throws CertificateException, AuthenticationException,
			FileNotFoundException {
		InputStream in = null;
		Exception ex = null;

		// tenta carregar o arquivo com cada um dos tipos de KeyStore suportados
		for (int i = 0; i < TIPOS.length; i++) {
			// A new stream is opened for each type because a failed load may have consumed part of
			// it; the finally block closes it after every attempt, including the successful one.
			try {
				in = new FileInputStream(CAMINHO + BARRA + nome);

				KeyStore keyStore = KeyStore.getInstance(TIPOS[i]);

				keyStore.load(in, pin);

				return keyStore;
			} catch (KeyStoreException e) {
				log.error(e.getMessage(), e);
				// Remembered so that, if every type fails, the last error's message reaches the
				// caller.
				ex = e;
			} catch (NoSuchAlgorithmException e) {
				log.error(e.getMessage(), e);
				ex = e;
			} catch (FileNotFoundException e) {
				throw new FileNotFoundException(strings.get(
						"excecao.gerencia.chaves.keystore.arquivo.nao.encontrado",
						nome));
			} catch (IOException e) {
				log.error(e.getMessage(), e);
				ex = e;
			} catch (CertificateException e) {
				throw new CertificateException(strings.get(
						"excecao.gerencia.chaves.sem.certificado", nome));
			} catch (NullPointerException e) {
				// problema na senha
				String msg = "excecao.gerencia.chaves.keystore.carga.senha";

				// A NullPointerException during loading is reported as a password problem for the
				// named file.
				throw new AuthenticationException(strings.get(msg, nome));
			} finally {
				fechar(in);
			}
		}

		// Reached only after both types failed with a recoverable error, so the message is the jks
		// attempt's.
		throw new AuthenticationException(ex.getMessage());
	}

	private void fechar(InputStream stream) {
		try {
			if (stream != null) {
				stream.close();
			}
		} catch (IOException e) {
			log.error(e.getMessage(), e);
		}
	}

}

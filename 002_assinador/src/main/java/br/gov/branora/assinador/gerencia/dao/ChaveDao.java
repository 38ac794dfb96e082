/*
 * Contract for finding key stores: the names of file-based stores, device key stores, and opening
 * a named file store with its PIN.
 */
package br.gov.branora.assinador.gerencia.dao;

import java.io.FileNotFoundException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.util.Collection;

import javax.naming.AuthenticationException;

public interface ChaveDao {
	Collection<String> listarNomesKeyStoreArquivo();

	Collection<KeyStore> listarKeyStoreDispositivo();

	KeyStore getKeyStoreArquivo(String nome, char[] pin)
			throws CertificateException, AuthenticationException,
			FileNotFoundException;
}

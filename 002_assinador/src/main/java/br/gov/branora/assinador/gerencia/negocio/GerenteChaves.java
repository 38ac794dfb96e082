/*
 * Finds key stores, both device key stores from the DAO and named key store files, and describes
 * each one as an ArmazemChaveInfo. It then reloads a described store to list its certificates,
 * find one by issuer and serial number, or get the private key that belongs to one. Each lookup of
 * certificates or keys calls carregarKeyStore again from the info, so the store is opened anew
 * each time and no open store is kept. Low-level failures are rethrown as checked exceptions with
 * localized messages from the shared strings table.
 */
package br.gov.branora.assinador.gerencia.negocio;

import br.gov.branora.assinador.comum.excecoes.InfraEstruturaException;
import br.gov.branora.assinador.comum.util.PropriedadesUtil;
import br.gov.branora.assinador.gerencia.dao.ChaveDao;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;

import javax.naming.AuthenticationException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

final class GerenteChaves {
	private static PropriedadesUtil strings = PropriedadesUtil.getStringsLocais();
	
	private Log log = LogFactory.getLog(getClass());
	/**
	 * The DAO is taken from the factory once per instance; every store lookup in this class goes
	 * through it.
	 */
	private ChaveDao dao = DaoFactory.getInstancia().getRepositorioChave();

	public Collection<ArmazemChaveInfo> listarArmazemChaveInfoArquivos() {
		Collection<ArmazemChaveInfo> armazensInfo = new ArrayList<ArmazemChaveInfo>();
		for (String nome : dao.listarNomesKeyStoreArquivo()) {
			try {
				// Files are opened with a null password just to describe them; a file that demands
				// one raises AuthenticationException, handled below.
				KeyStore keyStore = dao.getKeyStoreArquivo(
						nome, null);
				ArmazemChaveInfo info = criarArmazemChaveInfo(keyStore);
				info.setNomeArquivo(nome);
				armazensInfo.add(info);
			} catch (CertificateException e) {
				log.warn(e.getMessage(), e);
			} catch (IOException e) {
				log.warn(e.getMessage(), e);
			} catch (AuthenticationException e) {
				// A protected file is still listed, with only its name set, and flagged as
				// authenticable so a password can be asked for later.
				ArmazemChaveInfo info = criarArmazemChaveInfo(nome);
				info.setAutenticavel(true);
				armazensInfo.add(info);
			}
		}
		return armazensInfo;
	}
	
	public Collection<ArmazemChaveInfo> listarArmazemChaveInfoDispositivos() {
		Collection<ArmazemChaveInfo> armazensInfo = new ArrayList<ArmazemChaveInfo>();
		for (KeyStore keyStore : dao.listarKeyStoreDispositivo()) {
			// Building the info calls isAutenticavel, which loads each device store as a side
			// effect.
			armazensInfo.add(criarArmazemChaveInfo(keyStore));
		}
		return armazensInfo;	 
	}
	
	public Collection<ArmazemChaveInfo> listarTodosArmazemChaveInfo() {
		Collection<ArmazemChaveInfo> armazensInfo = new ArrayList<ArmazemChaveInfo>();
		// Devices come before files, so searches over this list check devices first.
		armazensInfo.addAll(listarArmazemChaveInfoDispositivos());
		armazensInfo.addAll(listarArmazemChaveInfoArquivos());
		return armazensInfo;
	}
	
	public Collection<CertificadoChave> listarCertificados(
			ArmazemChaveInfo armazemChaveInfo)
			throws NoSuchAlgorithmException, CertificateException,
			KeyStoreException, AuthenticationException, FileNotFoundException {
			final ArmazemChaveInfo info = armazemChaveInfo;
		KeyStore keyStore = carregarKeyStore(info);
		final Collection<CertificadoChave> certificados = new ArrayList<CertificadoChave>();
		// Only key entries are kept, since trusted certificate entries have no private key to sign
		// with.
		for (final Enumeration e = keyStore.aliases(); e.hasMoreElements();) {
			String alias = (String) e.nextElement();
			if (!keyStore.isKeyEntry(alias)) {
				continue;
			}
			final CertificadoChave certificado = new CertificadoChave(info);
			X509Certificate c = (X509Certificate)keyStore.getCertificate(alias);
			// A key entry with no readable certificate is treated as a store that still needs
			// login.
			if(c == null) {
				throw new AuthenticationException();
			}
			certificado.setCertificado(c);
			certificados.add(certificado);
		}
		return certificados;
	}

	public PrivateKey getChavePrivada(
			CertificadoChave certificado)
			throws CertificateException, NoSuchAlgorithmException,
			KeyStoreException, AuthenticationException, FileNotFoundException,
			UnrecoverableKeyException {
		final ArmazemChaveInfo info = certificado.getArmazemChaveInfo();
		final KeyStore keyStore = carregarKeyStore(info);
		// The certificate is matched back to its alias in the freshly loaded store, because the
		// store is reloaded on each call.
		try {
			final String alias = keyStore.getCertificateAlias(certificado
					.getCertificado());
			if (alias == null) {
				// Thrown on purpose so that the catch below turns a certificate missing from this
				// store into a KeyStoreException with a clear message.
				throw new NullPointerException();
			}
			return (PrivateKey) keyStore.getKey(alias, info.getPinChavePrivada());
		} catch (KeyStoreException e) {
			throw new KeyStoreException(strings.get("excecao.gerencia.chaves.problema.carga.keystore", keyStore.getType()));
		} catch (UnrecoverableKeyException e) {
			throw new UnrecoverableKeyException(strings.get("excecao.gerencia.chaves.certificado.chave.privada"));
		} catch (IllegalArgumentException e) {
			// Some providers report a bad PIN as IllegalArgumentException, so it is mapped to a
			// password error.
			throw new UnrecoverableKeyException(strings.get("excecao.gerencia.chaves.erro.senha", keyStore.getType()));
		} catch (NullPointerException e) {
			throw new KeyStoreException(strings.get("excecao.gerencia.chaves.certificado.keystore.problema"));				
		}
	}
	
	public CertificadoChave getCertificadoChave(ArmazemChaveInfo info, String emissor, BigInteger numeroSerial) 
			throws AuthenticationException, NoSuchAlgorithmException, CertificateException, KeyStoreException, FileNotFoundException{
		for (CertificadoChave certificadoChave : listarCertificados(info)) {
			String e = certificadoChave.getCertificado().getIssuerX500Principal().getName();
			BigInteger s = certificadoChave.getCertificado().getSerialNumber();
			// Issuer is compared as the RFC 2253 string from getName(), so the caller must pass it
			// in that exact format; the first match is returned, and null if none matches.
			if(e.equals(emissor) && s.equals(numeroSerial)) {
				return certificadoChave;
			}
		}
		return null;
	}
	
	public CertificadoChave getCertificadoChave(String emissor, BigInteger numeroSerial) 
			throws AuthenticationException, NoSuchAlgorithmException, CertificateException, KeyStoreException, FileNotFoundException{
		// A failure while loading any store ends the whole search with that exception rather than
		// moving on to the next store.
		Collection<ArmazemChaveInfo> armazens = listarTodosArmazemChaveInfo();
		for(ArmazemChaveInfo info:armazens){
			Collection<CertificadoChave> chaves = listarCertificados(info);
			for (CertificadoChave certificadoChave : chaves) {
				String e = certificadoChave.getCertificado().getIssuerX500Principal().getName();
				BigInteger s = certificadoChave.getCertificado().getSerialNumber();
				if(e.equals(emissor) && s.equals(numeroSerial)) {
					return certificadoChave;
				}
			}
		}
		return null;
	}

	public ArmazemChaveInfo getArmazemChaveInfo(String nome) {
		if (isEmpty(nome)) throw new InvalidParameterException();
		// Returns a name-only info without opening the file; null means the DAO does not know that
		// name.
		if (dao.listarNomesKeyStoreArquivo().contains(nome)) {
			return criarArmazemChaveInfo(nome);
		}
		else return null;
	}

	public ArmazemChaveInfo getArmazemChaveInfo(String tipo, String provedor) {
		if (isEmpty(provedor) || isEmpty(tipo)) throw new InvalidParameterException();
		KeyStore keyStore = getKeyStore(tipo, provedor);
		return criarArmazemChaveInfo(keyStore);
	}

	private KeyStore carregarKeyStore(ArmazemChaveInfo info)
			throws NoSuchAlgorithmException, CertificateException,
			AuthenticationException, FileNotFoundException {
		KeyStore keyStore = null;
		// A non-empty name means a key store file; otherwise the store is a device looked up by
		// type and provider.
		if (info.getNome() != null && !info.getNome().equals("")) {
			keyStore = dao.getKeyStoreArquivo(
					info.getNome(), info.getPinKeyStore());
		} else {
			try {
				keyStore = getKeyStore(info);
				// A null stream lets a provider-backed store load from its device, using the key
				// store PIN.
				keyStore.load(null, info.getPinKeyStore());
			} catch (IOException e) {
				// An I/O failure while loading, such as a wrong PIN, is reported as an
				// authentication problem.
				String msg = strings.get("excecao.gerencia.chaves.keystore.carga.senha", keyStore.getType());
				throw new AuthenticationException(msg);
			} catch (NoSuchAlgorithmException e) {
				throw new NoSuchAlgorithmException(strings.get("excecao.gerencia.chaves.algoritmo.integridade", keyStore.getType()));
			} catch (CertificateException e) {
				throw new CertificateException(strings.get("excecao.gerencia.chaves.sem.certificado", keyStore.getType()));
			}
		}
		return keyStore;
	}
	
	private ArmazemChaveInfo criarArmazemChaveInfo(KeyStore keyStore) {
		ArmazemChaveInfo armazemChaveInfo = new ArmazemChaveInfo();
		armazemChaveInfo.setNomeProvedor(keyStore.getProvider().getName());
		armazemChaveInfo.setTipoKeyStore(keyStore.getType());
		armazemChaveInfo.setAutenticavel(isAutenticavel(keyStore));
		return armazemChaveInfo;
	}

	private ArmazemChaveInfo criarArmazemChaveInfo(String nome) {
		ArmazemChaveInfo armazemChaveInfo = new ArmazemChaveInfo();
		armazemChaveInfo.setNomeArquivo(nome);
		return armazemChaveInfo;
	}
	
	private KeyStore getKeyStore(ArmazemChaveInfo info) {
		return getKeyStore(info.getTipoKeyStore(), info.getNomeProvedor());
	}
	
	/**
	 * Unknown providers or types become unchecked InfraEstruturaException, so callers do not have
	 * to declare them.
	 */
	private KeyStore getKeyStore(String tipo, String provedor) {
		try {
			return KeyStore.getInstance(tipo, provedor);
		} catch (NoSuchProviderException e) {
			throw new InfraEstruturaException(strings.get("excecao.gerencia.chaves.provedor.nao.encontrado", provedor));
		} catch (KeyStoreException e) {
			throw new InfraEstruturaException(strings.get("excecao.gerencia.chaves.keystore.nao.encontrado", tipo));
		}
	}
	
	/**
	 * Loading with a null protection parameter succeeds only when the store opens without
	 * credentials, which gives false (no PIN needed); any exception gives true.
	 */
	private boolean isAutenticavel(KeyStore keyStore) {
		boolean teste = false;
		try {
			keyStore.load(new KeyStore.LoadStoreParameter() {
				public KeyStore.ProtectionParameter getProtectionParameter() {
					return null;
				}
			});
			teste = false;
		} catch (Exception e) {
			teste = true;
		}
		return teste;
	}
	
	private boolean isEmpty(String string) {
		if(string == null || string.equals("")) return true;
		else return false;
	}
}

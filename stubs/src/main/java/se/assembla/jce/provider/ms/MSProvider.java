/*
 * Stand-in for the Windows certificate-store JCA provider, which no registry serves. The system
 * property armazem.windows names a folder that plays the store: its subfolders MY, ADDRESSBOOK,
 * CA and ROOT hold the certificates of the store of that name (one DER or PEM file each), and
 * msks.p12, a PKCS#12 file, holds the keys with their chains. Without the property, or without
 * the folder, creating the provider fails, as it does where the native library is missing, and
 * the program falls back to its default key and certificate stores. The JDK's CertificateFactory
 * and PKCS12 key store do the reading; this class only maps the store names to the folder.
 */
package se.assembla.jce.provider.ms;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.ProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CRL;
import java.security.cert.CRLSelector;
import java.security.cert.CertSelector;
import java.security.cert.CertStoreException;
import java.security.cert.CertStoreParameters;
import java.security.cert.CertStoreSpi;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;

public class MSProvider extends Provider {

    /** The system property that names the folder playing the store. */
    public static final String PROPRIEDADE = "armazem.windows";

    public MSProvider() {
        super("assembla", "1.0", "Windows certificate store (a folder on this host)");
        if (pasta() == null) {
            throw new UnsatisfiedLinkError("no Windows certificate store on this host");
        }
        for (String loja : new String[] {"MY", "ADDRESSBOOK", "CA", "ROOT"}) {
            put("CertStore." + loja, getClass().getName() + "$Loja" + loja);
        }
        put("KeyStore.msks", Chaves.class.getName());
    }

    private static File pasta() {
        String nome = System.getProperty(PROPRIEDADE);
        return nome != null && new File(nome).isDirectory() ? new File(nome) : null;
    }

    /** The certificates held under one store name. */
    public abstract static class Loja extends CertStoreSpi {
        private final String nome;

        Loja(CertStoreParameters parametros, String nome) throws InvalidAlgorithmParameterException {
            super(parametros);
            this.nome = nome;
        }

        @Override
        public Collection<Certificate> engineGetCertificates(CertSelector seletor) throws CertStoreException {
            File[] arquivos = new File(pasta(), nome).listFiles();
            Collection<Certificate> certificados = new ArrayList<Certificate>();
            for (int i = 0; arquivos != null && i < arquivos.length; i++) {
                try (InputStream entrada = new FileInputStream(arquivos[i])) {
                    Certificate certificado = CertificateFactory.getInstance("X.509").generateCertificate(entrada);
                    if (seletor == null || seletor.match(certificado)) {
                        certificados.add(certificado);
                    }
                } catch (IOException | CertificateException e) {
                    throw new CertStoreException(e);
                }
            }
            return certificados;
        }

        @Override
        public Collection<CRL> engineGetCRLs(CRLSelector seletor) {
            return Collections.emptyList();
        }
    }

    public static class LojaMY extends Loja {
        public LojaMY(CertStoreParameters p) throws InvalidAlgorithmParameterException {
            super(p, "MY");
        }
    }

    public static class LojaADDRESSBOOK extends Loja {
        public LojaADDRESSBOOK(CertStoreParameters p) throws InvalidAlgorithmParameterException {
            super(p, "ADDRESSBOOK");
        }
    }

    public static class LojaCA extends Loja {
        public LojaCA(CertStoreParameters p) throws InvalidAlgorithmParameterException {
            super(p, "CA");
        }
    }

    public static class LojaROOT extends Loja {
        public LojaROOT(CertStoreParameters p) throws InvalidAlgorithmParameterException {
            super(p, "ROOT");
        }
    }

    /**
     * The keys with their chains: msks.p12, opened with the PIN the program passes; a key asked
     * for without a password is opened with that PIN too. Read-only, and only what the program
     * calls is served.
     */
    public static class Chaves extends KeyStoreSpi {
        private KeyStore loja;
        private char[] pin;

        private interface Leitura<T> {
            T ler(KeyStore loja) throws KeyStoreException;
        }

        private <T> T ler(Leitura<T> leitura) {
            if (loja == null) {
                throw new ProviderException("the store is not loaded");
            }
            try {
                return leitura.ler(loja);
            } catch (KeyStoreException e) {
                throw new ProviderException(e);
            }
        }

        @Override
        public void engineLoad(InputStream ignorado, char[] senha) throws IOException, NoSuchAlgorithmException, CertificateException {
            try (InputStream entrada = new FileInputStream(new File(pasta(), "msks.p12"))) {
                KeyStore aberta = KeyStore.getInstance("PKCS12");
                aberta.load(entrada, senha);
                loja = aberta;
                pin = senha;
            } catch (KeyStoreException e) {
                throw new IOException(e);
            }
        }

        @Override
        public Key engineGetKey(String alias, char[] senha) throws NoSuchAlgorithmException, UnrecoverableKeyException {
            try {
                return ler(l -> l).getKey(alias, senha != null ? senha : pin);
            } catch (KeyStoreException e) {
                throw new ProviderException(e);
            }
        }

        @Override
        public Enumeration<String> engineAliases() {
            return ler(KeyStore::aliases);
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return ler(l -> l.isKeyEntry(alias));
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return ler(l -> l.getCertificate(alias));
        }

        @Override
        public String engineGetCertificateAlias(Certificate certificado) {
            return ler(l -> l.getCertificateAlias(certificado));
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int engineSize() {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetKeyEntry(String alias, Key chave, char[] senha, Certificate[] cadeia) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] chave, Certificate[] cadeia) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate certificado) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineDeleteEntry(String alias) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineStore(OutputStream saida, char[] senha) {
            throw new UnsupportedOperationException();
        }
    }
}

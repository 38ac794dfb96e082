/*
 * Builds, once per JVM, the certificates, keys, revocation list and key-store files the tests use,
 * and publishes them as static fields. preparar runs in a fixed order: providers and name
 * resolution first, then the HTTP server whose port goes into every certificate, then the key
 * pairs and certificates, and then the CRL at the path that URL names. After that come the
 * repository and PKCS#12 files, and last the token that receives the user's key. emitir and
 * gerador are public, so tests can issue further certificates with the same layout.
 */
package br.gov.branora.assinador;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.lang.reflect.Field;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.x509.X509V2CRLGenerator;
import org.bouncycastle.x509.X509V3CertificateGenerator;

import br.gov.branora.assinador.api.web.applet.Atualizador;

import stubs.ServidorArquivos;

/**
 * The tests' PKI, made once per JVM: a root CA, a user certificate with the ICP otherName fields
 * whose key lives in a fresh SoftHSM token, a revoked user, a time-stamp authority and the CA's
 * CRL, served over HTTP by the file stand-in at the address the certificates name. The user and
 * the root are put in the program's certificate repository under user.home.
 */
public final class TestePki {

    public static final String PIN = "1234";
    /**
     * Milliseconds in a day: 24 × 3600 × 1000 = 86,400,000. The 24L keeps the multiplication in
     * long arithmetic.
     */
    public static final long DIA = 24L * 3600 * 1000;

    /**
     * The parent of user.home, so the served files and the hosts file sit beside the program's
     * home folder rather than inside it.
     */
    public static final File PASTA = new File(System.getProperty("user.home")).getParentFile();
    public static final File HTTP = new File(PASTA, "http");
    public static final File REPOSITORIO = new File(System.getProperty("user.home"), ".assinador/repositorio");

    /**
     * Null until preparar has run; after that the same objects are shared by all tests in the JVM.
     */
    public static KeyPair chavesRaiz, chavesUsuario, chavesRevogado, chavesTsa;
    public static X509Certificate raiz, usuario, revogado, tsa;
    public static X509CRL lcr;
    public static ServidorArquivos servidorLcr;

    /**
     * Read and set only inside the synchronized preparar, so later calls return at once and reuse
     * the same PKI.
     */
    private static boolean pronta;

    private TestePki() {
    }

    /** Supplies the token's PIN when the program opens the token without one. */
    public static class Pin implements CallbackHandler {
        /**
         * The JDK finds this handler through the auth.login.defaultCallbackHandler property and
         * creates it by name, so it must be public and static with a no-argument constructor.
         * Callbacks other than PasswordCallback are left unanswered.
         */
        public void handle(Callback[] callbacks) {
            for (Callback c : callbacks) {
                if (c instanceof PasswordCallback) {
                    ((PasswordCallback) c).setPassword(PIN.toCharArray());
                }
            }
        }
    }

    /** The applet updater's fixed host, as its code names it. */
    public static String hostAtualizacaoApplet() throws Exception {
        // The field is private and static, so it is made accessible and read with get(null); if
        // the field is renamed, getDeclaredField throws NoSuchFieldException.
        Field endereco = Atualizador.class.getDeclaredField("ENDERECO_WEB");
        endereco.setAccessible(true);
        return (String) endereco.get(null);
    }

    public static synchronized void preparar() throws Exception {
        if (pronta) {
            return;
        }
        // BouncyCastle must be registered before any certificate or CRL is generated, because
        // emitir and the CRL generator ask for provider "BC".
        Security.addProvider(new BouncyCastleProvider());
        Security.setProperty("auth.login.defaultCallbackHandler", Pin.class.getName());
        // The JVM resolves names through this file (jdk.net.hosts.file): the applet's update host
        // is this machine, never the real one.
        gravar(new File(PASTA, "hosts"), ("127.0.0.1 localhost " + hostAtualizacaoApplet() + "\n").getBytes());
        HTTP.mkdirs();
        // Port 0 lets the system pick a free port. The URL is built only after the server starts
        // so that getPorta returns the real port, and that URL goes into every certificate's
        // distribution point.
        servidorLcr = new ServidorArquivos(0, HTTP);
        servidorLcr.iniciar();
        String urlLcr = "http://127.0.0.1:" + servidorLcr.getPorta() + "/ac.crl";

        chavesRaiz = gerarChaves();
        chavesUsuario = gerarChaves();
        chavesRevogado = gerarChaves();
        chavesTsa = gerarChaves();
        X500Principal nomeRaiz = new X500Principal("CN=AC Raiz Teste,O=ICP Teste,C=BR");
        // Serials 1 to 4 share one issuer, so they must all differ; the CRL entry below identifies
        // the revoked certificate by its serial.
        raiz = emitir(nomeRaiz, chavesRaiz, nomeRaiz, chavesRaiz.getPrivate(), 1, true,
                KeyUsage.keyCertSign | KeyUsage.cRLSign, urlLcr, null);
        int usoAssinatura = KeyUsage.digitalSignature | KeyUsage.nonRepudiation | KeyUsage.keyEncipherment;
        usuario = emitir(new X500Principal("CN=Fulano de Tal:12345678901,O=ICP Teste,C=BR"), chavesUsuario,
                nomeRaiz, chavesRaiz.getPrivate(), 2, false, usoAssinatura, urlLcr, null);
        revogado = emitir(new X500Principal("CN=Beltrano Revogado,O=ICP Teste,C=BR"), chavesRevogado, nomeRaiz,
                chavesRaiz.getPrivate(), 3, false, usoAssinatura, urlLcr, null);
        // Passing a purpose takes emitir's first branch, so this certificate gets a critical
        // timeStamping ExtendedKeyUsage and no alternative names.
        tsa = emitir(new X500Principal("CN=Carimbador Teste,O=ICP Teste,C=BR"), chavesTsa, nomeRaiz,
                chavesRaiz.getPrivate(), 4, false, KeyUsage.digitalSignature | KeyUsage.nonRepudiation, urlLcr,
                KeyPurposeId.id_kp_timeStamping);

        X509V2CRLGenerator gerador = new X509V2CRLGenerator();
        gerador.setIssuerDN(nomeRaiz);
        // The list is current from a day ago and runs for seven days. The revocation is also dated
        // a day back, so it is already in force when checked.
        gerador.setThisUpdate(new Date(System.currentTimeMillis() - DIA));
        gerador.setNextUpdate(new Date(System.currentTimeMillis() + 7 * DIA));
        gerador.setSignatureAlgorithm("SHA1withRSA");
        gerador.addCRLEntry(revogado.getSerialNumber(), new Date(System.currentTimeMillis() - DIA),
                CRLReason.keyCompromise);
        lcr = gerador.generate(chavesRaiz.getPrivate(), "BC");
        // Saved as ac.crl in the served folder, which is the name urlLcr ends with.
        gravar(new File(HTTP, "ac.crl"), lcr.getEncoded());

        gravar(new File(REPOSITORIO, "certificados/root/raiz.cer"), raiz.getEncoded());
        gravar(new File(REPOSITORIO, "certificados/meus/usuario.cer"), usuario.getEncoded());
        new File(REPOSITORIO, "certificados/ca").mkdirs();
        gravar(new File(PASTA, "tsa.p12"), pkcs12(chavesTsa.getPrivate(), tsa));

        // Comes last because the token receives the user's key together with the user and root
        // certificates built above.
        criarToken();
        pronta = true;
    }

    /** A fresh SoftHSM token (by the tests' script) holding the user's key and certificate. */
    private static void criarToken() throws Exception {
        // The token folder is the folder of the file named by SOFTHSM2_CONF; if that variable is
        // unset, new File(null) throws NullPointerException.
        String pasta = new File(System.getenv("SOFTHSM2_CONF")).getParent();
        // The script path is relative, so the tests must run from the folder that contains
        // 002_assinador. inheritIO sends the script's output to the test log.
        Process p = new ProcessBuilder("sh", "002_assinador/src/test/scripts/criar-token.sh", pasta, PIN)
                .inheritIO().start();
        if (p.waitFor() != 0) {
            throw new IllegalStateException("criar-token.sh failed");
        }
        // configure returns a new provider bound to conf/pkcs11.cfg, and that instance is what
        // KeyStore.getInstance receives below.
        Provider provedor = Security.getProvider("SunPKCS11").configure("conf/pkcs11.cfg");
        Security.addProvider(provedor);
        KeyStore token = KeyStore.getInstance("PKCS11", provedor);
        // Loading with the PIN logs in to the token, which is required before a private key can be
        // stored. The chain is stored as user first, then root.
        token.load(null, PIN.toCharArray());
        token.setKeyEntry("usuario", chavesUsuario.getPrivate(), null, new Certificate[] {usuario, raiz});
    }

    /**
     * Builds an in-memory PKCS#12 store with one entry: the key with the chain certificado then
     * raiz. Both the key and the store are protected by PIN, and the method returns the encoded
     * bytes.
     */
    public static byte[] pkcs12(PrivateKey chave, X509Certificate certificado) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(null, null);
        ks.setKeyEntry("chave", chave, PIN.toCharArray(), new Certificate[] {certificado, raiz});
        java.io.ByteArrayOutputStream saida = new java.io.ByteArrayOutputStream();
        ks.store(saida, PIN.toCharArray());
        return saida.toByteArray();
    }

    public static KeyPair gerarChaves() throws Exception {
        KeyPairGenerator gerador = KeyPairGenerator.getInstance("RSA");
        gerador.initialize(2048);
        return gerador.generateKeyPair();
    }

    public static X509Certificate emitir(X500Principal sujeito, KeyPair chaves, X500Principal emissor,
            PrivateKey chaveEmissor, long serial, boolean ac, int uso, String urlLcr, KeyPurposeId proposito)
            throws Exception {
        X509V3CertificateGenerator gerador = gerador(sujeito, chaves, emissor, serial);
        // BasicConstraints and KeyUsage are both marked critical, so a reader that does not
        // understand them must reject the certificate; the distribution point is non-critical.
        gerador.addExtension(X509Extensions.BasicConstraints, true, new BasicConstraints(ac));
        gerador.addExtension(X509Extensions.KeyUsage, true, new KeyUsage(uso));
        if (urlLcr != null) {
            GeneralNames url = new GeneralNames(new GeneralName(GeneralName.uniformResourceIdentifier, urlLcr));
            gerador.addExtension(X509Extensions.CRLDistributionPoints, false, new CRLDistPoint(
                    new DistributionPoint[] {new DistributionPoint(new DistributionPointName(url), null, null)}));
        }
        // A purpose rules out alternative names. Without one, CA certificates get none, and
        // end-entity certificates get the otherName plus an e-mail name.
        if (proposito != null) {
            gerador.addExtension(X509Extensions.ExtendedKeyUsage, true, new ExtendedKeyUsage(proposito));
        } else if (!ac) {
            // ICP person fields: birth date, CPF, PIS, RG, issuer and state.
            ASN1EncodableVector pf = new ASN1EncodableVector();
            // The value is wrapped in [0] EXPLICIT, which gives the SEQUENCE { OID, [0] EXPLICIT
            // value } layout that OutroNome reads back.
            pf.add(new DERObjectIdentifier("2.16.76.1.3.1"));
            pf.add(new DERTaggedObject(true, 0, new DEROctetString(
                    "010219801234567890110987654321000000012345678SSP DF".getBytes("ISO-8859-1"))));
            GeneralName outroNome = new GeneralName(GeneralName.otherName, new DERSequence(pf));
            GeneralName email = new GeneralName(GeneralName.rfc822Name, "fulano@teste.example");
            gerador.addExtension(X509Extensions.SubjectAlternativeName, false,
                    new GeneralNames(new DERSequence(new GeneralName[] {outroNome, email})));
        }
        return gerador.generate(chaveEmissor, "BC");
    }

    /** A certificate generator with the names, key, serial and a year's validity set. */
    public static X509V3CertificateGenerator gerador(X500Principal sujeito, KeyPair chaves, X500Principal emissor,
            long serial) {
        X509V3CertificateGenerator gerador = new X509V3CertificateGenerator();
        gerador.setSerialNumber(BigInteger.valueOf(serial));
        gerador.setIssuerDN(emissor);
        gerador.setSubjectDN(sujeito);
        // Validity runs from one day before now to 365 days after, so date checks pass as soon as
        // the certificate is issued.
        gerador.setNotBefore(new Date(System.currentTimeMillis() - DIA));
        gerador.setNotAfter(new Date(System.currentTimeMillis() + 365 * DIA));
        gerador.setPublicKey(chaves.getPublic());
        gerador.setSignatureAlgorithm("SHA1withRSA");
        return gerador;
    }

    public static void gravar(File arquivo, byte[] bytes) throws IOException {
        // Parent folders are created first, and an existing file is overwritten.
        arquivo.getParentFile().mkdirs();
        try (OutputStream saida = new FileOutputStream(arquivo)) {
            saida.write(bytes);
        }
    }
}

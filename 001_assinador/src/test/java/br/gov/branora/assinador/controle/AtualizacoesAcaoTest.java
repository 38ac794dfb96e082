/*
 * Exercises the update controller against a local HTTPS file server on port 443 serving an update
 * list, gerencia.update, built with publicar. Setup creates three self-signed server certificates,
 * puts all of them into one trust store that becomes the JVM's default, and writes a list where
 * only a.jar needs downloading and the finalizer's digest is wrong. Tests cover listing and
 * downloading, a bad digest, a certificate for another name, default trust for other connections
 * and the progress panel; one runs the whole program in a second JVM so the finalizer installs.
 */
package br.gov.branora.assinador.controle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import br.gov.branora.assinador.TestePki;
import br.gov.branora.assinador.comum.util.ConversorUtil;
import br.gov.branora.assinador.comum.util.GeradorHashUtil;
import br.gov.branora.assinador.modelo.excecao.AutenticacaoException;
import br.gov.branora.assinador.modelo.vo.DetalhesArquivoVo;
import br.gov.branora.assinador.visao.paineis.Main;
import br.gov.branora.assinador.visao.paineis.comum.Popup;
import br.gov.branora.assinador.visao.paineis.gerenciaratualizacao.ProgressoAtualizacaoPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayOutputStream;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import stubs.Finalizador;
import stubs.ServidorArquivos;

/**
 * Updates from the update-site stand-in: HTTPS on loopback port 443 under the name the program
 * uses, which the tests' hosts file points at this machine, with a certificate the tests' trust
 * store holds.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the download test takes the site's pending file first
public class AtualizacoesAcaoTest {

    /**
     * One password protects the trust store file and every server's key entry.
     */
    private static final char[] SENHA = TestePki.PIN.toCharArray();
    private static final File SITE = new File(TestePki.PASTA, "site/e-assinador");
    private static final File INSTALADO = new File(TestePki.PASTA, "instalado");
    private static ServidorArquivos site;
    /** Key stores of the site, of a site whose name only contains the site's, and of another server. */
    private static KeyStore chavesSite, chavesForjado, chavesOutro;

    /**
     * Shorthand that saves under INSTALADO and keeps the digest's source apart from the content,
     * so a wrong digest can be published.
     */
    private static String publicar(String url, String conteudo, String resumoDe) throws Exception {
        return publicar(INSTALADO, url, conteudo.getBytes("UTF-8"), resumoDe.getBytes("UTF-8"));
    }

    /** Puts a file on the site and gives its list entry's attributes, saved as pasta + url. */
    private static String publicar(File pasta, String url, byte[] conteudo, byte[] resumoDe) throws Exception {
        // The file goes under SITE at the url path; the digest is SHA-1 in hex of resumoDe, not of
        // the content, and tamanho counts content bytes, e.g. "versao b" gives 8.
        TestePki.gravar(new File(SITE, url), conteudo);
        String resumo = ConversorUtil.toHexadecimal(GeradorHashUtil.gerarHash(resumoDe, "SHA1"));
        // The text starts with a space and closes the opening tag, then adds the digest element;
        // the caller writes the element name and its closing tag around it.
        return " url=\"" + url + "\" tamanho=\"" + conteudo.length + "\" salvar-como=\""
                + new File(pasta, url).getAbsolutePath() + "\"><resumo algoritmo=\"SHA1\">" + resumo + "</resumo>";
    }

    /** A server's key store, with a certificate for that name which the trust store holds. */
    private static KeyStore servidor(String cn, KeyStore confianca) throws Exception {
        KeyPair chaves = TestePki.gerarChaves();
        X500Principal nome = new X500Principal("CN=" + cn + ",O=Teste");
        // Issuer and subject are the same name and the certificate is signed with its own key, so
        // its trust store entry alone makes it trusted; it allows server authentication.
        X509Certificate certificado = TestePki.emitir(nome, chaves, nome, chaves.getPrivate(), 1, false,
                KeyUsage.digitalSignature | KeyUsage.keyEncipherment, null, KeyPurposeId.id_kp_serverAuth);
        KeyStore servidor = KeyStore.getInstance("PKCS12");
        servidor.load(null, null);
        servidor.setKeyEntry("site", chaves.getPrivate(), SENHA, new Certificate[] {certificado});
        // Each certificate is trusted under its CN as alias, so the forged-name and other-server
        // certificates are trusted too; only their names differ.
        confianca.setCertificateEntry(cn, certificado);
        return servidor;
    }

    @BeforeClass
    public static void iniciar() throws Exception {
        Security.addProvider(new BouncyCastleProvider());
        // Both names map to loopback; the forged server answers under the site's own name, so its
        // certificate's name needs no entry.
        TestePki.gravar(new File(TestePki.PASTA, "hosts"),
                "127.0.0.1 www.atualizador.example arquivos.example\n".getBytes());
        KeyStore confianca = KeyStore.getInstance("PKCS12");
        confianca.load(null, null);
        chavesSite = servidor("www.atualizador.example", confianca);
        chavesForjado = servidor("www.atualizador.example.outro.example", confianca);
        chavesOutro = servidor("arquivos.example", confianca);
        File arquivoConfianca = new File(TestePki.PASTA, "confianca.p12");
        try (OutputStream saida = new FileOutputStream(arquivoConfianca)) {
            confianca.store(saida, SENHA);
        }
        // These settings make the file the JVM's default trust store; instalar passes them on to
        // the second JVM.
        System.setProperty("javax.net.ssl.trustStore", arquivoConfianca.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", TestePki.PIN);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

        // a.jar is new, b.jar is installed and current, the finalizer's digest does not match.
        String xml = "<atualizacoes>"
                + "<arquivo nome=\"a.jar\"" + publicar("/lib/a.jar", "versao nova a", "versao nova a") + "</arquivo>"
                + "<arquivo nome=\"b.jar\"" + publicar("/lib/b.jar", "versao b", "versao b") + "</arquivo>"
                + "<finalizador nome=\"finalizador.jar\"" + publicar("/finalizador.jar", "alterado", "original")
                + "</finalizador></atualizacoes>";
        TestePki.gravar(new File(SITE, "gerencia.update"), xml.getBytes("UTF-8"));
        // The install folder must match the list's digests: any other b.jar content would get
        // b.jar listed as well.
        new File(INSTALADO, "lib/a.jar").delete();
        TestePki.gravar(new File(INSTALADO, "lib/b.jar"), "versao b".getBytes("UTF-8"));

        site = new ServidorArquivos(443, SITE.getParentFile(), ServidorArquivos.tls(chavesSite, SENHA));
        site.iniciar();
    }

    @AfterClass
    public static void parar() {
        site.parar();
    }

    @Test
    public void listaEBaixaAsAtualizacoesDoSite() throws Exception {
        AtualizacoesAcao acao = new AtualizacoesAcao();
        assertTrue(acao.isAtualizar());
        List<DetalhesArquivoVo> lista = acao.listarArquivosParaAtualizacaoAssinador();
        // b.jar matches its digest and the finalizer is a separate element, so a.jar is the only
        // listed file.
        assertEquals(1, lista.size());
        assertEquals("a.jar", lista.get(0).getNome());

        // A download that fails is not reported as updated.
        File noSite = new File(SITE, "lib/a.jar");
        byte[] a = Files.readAllBytes(noSite.toPath());
        noSite.delete();
        assertNull(acao.atualizarArquivosAssinador());
        TestePki.gravar(noSite, a);

        // After the site's file is restored, the same controller downloads it; getRenomearPara is
        // the install path and getSalvoComo the file holding the downloaded bytes.
        DetalhesArquivoVo baixado = acao.atualizarArquivosAssinador();
        assertEquals(new File(INSTALADO, "lib/a.jar").getAbsolutePath(), baixado.getRenomearPara());
        assertEquals("versao nova a", new String(Files.readAllBytes(new File(baixado.getSalvoComo()).toPath()), "UTF-8"));
        // A third call returns null once a.jar has been taken.
        assertNull(acao.atualizarArquivosAssinador());
    }

    /** The finalizer stand-in as the site serves it: a jar that runs stubs.Finalizador. */
    private static byte[] jarDoFinalizador() throws Exception {
        // The manifest's Main-Class makes the jar runnable; the class bytes are read from the
        // classpath resource beside Finalizador and stored under its package path, stubs/, which
        // Main-Class needs to resolve.
        Manifest manifesto = new Manifest();
        manifesto.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifesto.getMainAttributes().put(Attributes.Name.MAIN_CLASS, Finalizador.class.getName());
        ByteArrayOutputStream jar = new ByteArrayOutputStream();
        try (JarOutputStream saida = new JarOutputStream(jar, manifesto);
                InputStream classe = Finalizador.class.getResourceAsStream("Finalizador.class")) {
            saida.putNextEntry(new JarEntry("stubs/Finalizador.class"));
            saida.write(ConversorUtil.streamToBytes(classe));
        }
        return jar.toByteArray();
    }

    /**
     * Serves c.jar and d.jar (d's digest taken from resumoD) with the finalizer, starts the Swing
     * program in its own JVM in the folder programa, answers "Sim" to its update question, and
     * once the finalizer has removed its lists gives the installed contents of c.jar and d.jar.
     */
    private static List<String> instalar(File programa, String resumoD) throws Exception {
        // Old contents are written first, so after the run "velha" means nothing was installed and
        // "nova" means the finalizer replaced the file.
        TestePki.gravar(new File(programa, "lib/c.jar"), "velha c".getBytes("UTF-8"));
        TestePki.gravar(new File(programa, "lib/d.jar"), "velha d".getBytes("UTF-8"));
        byte[] finalizador = jarDoFinalizador();
        // Only d.jar's digest source varies; the finalizer's digest is taken from its own bytes.
        String xml = "<atualizacoes>"
                + "<arquivo nome=\"c.jar\"" + publicar(programa, "/lib/c.jar", "nova c".getBytes("UTF-8"), "nova c".getBytes("UTF-8")) + "</arquivo>"
                + "<arquivo nome=\"d.jar\"" + publicar(programa, "/lib/d.jar", "nova d".getBytes("UTF-8"), resumoD.getBytes("UTF-8")) + "</arquivo>"
                + "<finalizador nome=\"finalizador.jar\"" + publicar(programa, "/finalizador.jar", finalizador, finalizador)
                + "</finalizador></atualizacoes>";
        File lista = new File(SITE, "gerencia.update");
        byte[] original = Files.readAllBytes(lista.toPath());
        // The site's list is swapped for this one and put back in the finally block, so later
        // tests see the original list.
        TestePki.gravar(lista, xml.getBytes("UTF-8"));
        try {
            // The second JVM reuses this JVM's java, classpath and user.home, plus the hosts file
            // and trust store settings, so it reaches the site the same way.
            List<String> comando = new ArrayList<String>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
                    "-cp", System.getProperty("java.class.path"), "-Duser.home=" + System.getProperty("user.home")));
            for (String propriedade : new String[] {"jdk.net.hosts.file", "javax.net.ssl.trustStore",
                    "javax.net.ssl.trustStorePassword", "javax.net.ssl.trustStoreType"}) {
                comando.add("-D" + propriedade + "=" + System.getProperty(propriedade));
            }
            comando.add(Programa.class.getName());
            // The program runs with programa as its working directory, and its output goes to the
            // test's.
            ProcessBuilder pb = new ProcessBuilder(comando).directory(programa).inheritIO();
            // stubs/bin comes first on PATH, then the JDK's bin, so commands the program runs
            // resolve there before the system's.
            String stubs = new File(System.getProperty("user.dir"), "stubs/bin").getCanonicalPath();
            pb.environment().put("PATH", stubs + File.pathSeparator + new File(System.getProperty("java.home"), "bin")
                    + File.pathSeparator + System.getenv("PATH"));
            Process processo = pb.start();
            // Waits up to 120 s; exit value 0 is required because Programa exits with 1 only when
            // its own wait runs out.
            if (!processo.waitFor(120, TimeUnit.SECONDS)) {
                processo.destroyForcibly();
                fail("the program did not end");
            }
            assertEquals(0, processo.exitValue());
            // The marker file may outlive the program's process, so this waits up to 200 polls of
            // 100 ms (20 s) for it to go.
            for (int i = 0; i < 200 && new File(programa, ".esperados").exists(); i++) {
                Thread.sleep(100);
            }
        } finally {
            TestePki.gravar(lista, original);
        }
        assertFalse("the finalizer removes its lists", new File(programa, ".esperados").exists());
        return Arrays.asList(new String(Files.readAllBytes(new File(programa, "lib/c.jar").toPath()), "UTF-8"),
                new String(Files.readAllBytes(new File(programa, "lib/d.jar").toPath()), "UTF-8"));
    }

    /** The Swing program from its start, with a user who answers "Sim" and closes the messages. */
    public static class Programa {
        /**
         * Starts the program and polls every window 600 times, 100 ms apart (about 60 s), acting
         * like a user on each question and message.
         */
        public static void main(String[] args) throws Exception {
            Main.main(args);
            Map<Window, Integer> vistas = new HashMap<Window, Integer>();
            for (int i = 0; i < 600; i++) {
                for (final Window w : Window.getWindows()) {
                    final AbstractButton sim = w.isShowing() ? botao(w, "Sim") : null;
                    // A person answers once the question has been up a moment, not the instant it shows.
                    if (sim != null && vistas.merge(w, 1, Integer::sum) == 5) {
                        // Fires on the fifth poll that finds the button, about 0.5 s; the count
                        // keeps rising afterwards, so each window is clicked once.
                        SwingUtilities.invokeLater(sim::doClick);
                    } else if (sim == null && w instanceof Popup && w.isShowing()
                            && !(((Popup) w).getContentPane().getComponent(0) instanceof ProgressoAtualizacaoPanel)) {
                        // Popups without "Sim" are closed on the event thread, except one holding
                        // the progress panel, whose work must go on.
                        SwingUtilities.invokeLater(w::dispose);
                    }
                }
                Thread.sleep(100);
            }
            System.exit(1); // the program ends itself once the finalizer is started
        }

        /**
         * Depth-first search for the first button with that text; null when none.
         */
        private static AbstractButton botao(Container raiz, String texto) {
            for (Component c : raiz.getComponents()) {
                AbstractButton achado = c instanceof AbstractButton && texto.equals(((AbstractButton) c).getText())
                        ? (AbstractButton) c : c instanceof Container ? botao((Container) c, texto) : null;
                if (achado != null) {
                    return achado;
                }
            }
            return null;
        }
    }

    @Test
    public void atualizacoesInstaladasPeloFinalizadorOuNenhumaSeUmResumoFalha() throws Exception {
        File programa = new File(TestePki.PASTA, "programa");
        // First the matching digest installs both files; then a wrong digest for d.jar leaves both
        // old, so no file is installed when any digest fails.
        assertEquals(Arrays.asList("nova c", "nova d"), instalar(programa, "nova d"));
        assertEquals(Arrays.asList("velha c", "velha d"), instalar(programa, "outra d"));
    }

    @Test
    public void arquivoComResumoDiferenteNaoEInstalado() {
        // The finalizer's digest was taken from "original" while the site serves "alterado", so
        // its update returns false.
        assertFalse(new AtualizacoesAcao().atualizarFinalizadorAtualizacao());
    }

    /** A trusted certificate whose name only contains the site's is refused. */
    @Test
    public void siteComCertificadoDeOutroNomeERecusado() throws Exception {
        // The forged server takes port 443 in place of the site; the finally block restores the
        // site for the remaining tests.
        site.parar();
        ServidorArquivos forjado = new ServidorArquivos(443, SITE.getParentFile(), ServidorArquivos.tls(chavesForjado, SENHA));
        forjado.iniciar();
        try {
            new AtualizacoesAcao().atualizarFinalizadorAtualizacao();
            fail("the site's certificate names another host");
        } catch (AutenticacaoException e) {
            // esperado
        } finally {
            forjado.parar();
            site = new ServidorArquivos(443, SITE.getParentFile(), ServidorArquivos.tls(chavesSite, SENHA));
            site.iniciar();
        }
    }

    /** After the update check, other HTTPS connections keep the default trust. */
    @Test
    public void outrasConexoesHttpsMantemAConfiancaPadrao() throws Exception {
        new AtualizacoesAcao().listarArquivosParaAtualizacaoAssinador();
        // A second server on another port, with the other name's certificate, is reached through a
        // plain URL connection after the update check; reading a byte proves the default trust
        // still applies.
        ServidorArquivos outro = new ServidorArquivos(0, SITE, ServidorArquivos.tls(chavesOutro, SENHA));
        outro.iniciar();
        try (InputStream lista = new URL("https://arquivos.example:" + outro.getPorta() + "/gerencia.update").openStream()) {
            assertTrue(lista.read() >= 0);
        } finally {
            outro.parar();
        }
    }

    /** The progress panel's update waits for its popup, however soon it would end. */
    @Test(timeout = 20000)
    public void progressoAtualizaComOPopupAberto() throws Exception {
        // The panel gets an empty file list, and the one-second wait means its update could end
        // before the popup shows; the panel must still wait for the popup.
        ProgressoAtualizacaoPanel progresso = new ProgressoAtualizacaoPanel(new ArrayList<DetalhesArquivoVo>());
        Thread.sleep(1000);
        Popup popup = new Popup(new JFrame(), progresso, 400, 150);
        SwingUtilities.invokeAndWait(() -> popup.setVisible(true)); // as the list's button shows it
        // A non-null result and no cancellation show the update ran to its end with the popup
        // open; the 20 s timeout bounds a hang.
        assertNotNull("the update ran to its end", progresso.arquivosAtualizados());
        assertFalse(progresso.isCancelado());
    }
}

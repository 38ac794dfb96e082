/*
 * Drives AssinadorApplet through a PaginaApplet, which calls the applet's public methods by name
 * with string arguments and hands back their results. The tests check the applet's string
 * protocol: "true" on success, an MSG code on a known failure, and hex text for content, envelopes
 * and stamps. Class setup builds the test PKI, starts a local time-stamp server and writes the
 * installer path file before the page opens. All tests but the last share that page and server,
 * which are closed after the last test. The chooser test drives Swing dialogs from the test thread
 * while signing runs on another thread, and the update test opens fresh pages against a local
 * HTTPS site.
 */
package br.gov.branora.assinador.api.web.applet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import br.gov.branora.assinador.TestePki;
import br.gov.branora.assinador.comum.util.PropriedadesUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.x500.X500Principal;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTable;

import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.util.encoders.Hex;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.PaginaApplet;
import stubs.ServidorArquivos;
import stubs.ServidorCarimboTempo;

/**
 * The applet as a page uses it (through the plug-in stand-in): each public method reaches its
 * result through AssinadorWeb and the core, with the SoftHSM token and the time-stamp stand-in.
 */
public class AssinadorAppletTest {

    /**
     * Object identifier passed to carimbarHash as the algorithm of the hash it stamps; the tests
     * pair it with the output of gerarHash.
     */
    private static final String SHA1 = "1.3.14.3.2.26";
    /**
     * Shared by every test in the class, started once in abrirPagina and stopped in fecharPagina.
     */
    private static ServidorCarimboTempo tsa;
    private static PaginaApplet pagina;
    /**
     * Kept as a string because the applet takes its port both as a page parameter and as a method
     * argument.
     */
    private static String porta;

    @BeforeClass
    public static void abrirPagina() throws Exception {
        // Must come first, because the time-stamp server's key and certificates come from it.
        TestePki.preparar();
        // Port 0 lets the server take any free port; its signing chain is sent as the TSA
        // certificate followed by the root.
        tsa = new ServidorCarimboTempo(0, TestePki.chavesTsa.getPrivate(), new Certificate[] {TestePki.tsa, TestePki.raiz});
        tsa.iniciar();
        // Read once the server has started, so the page parameters and later calls name the port
        // it actually listens on.
        porta = String.valueOf(tsa.getPorta());
        // The installer's path file names the folder whose lib/ holds the program's jars.
        File instalacao = new File(TestePki.PASTA, "instalacao");
        new File(instalacao, "lib").mkdirs();
        // Written into the user.home of this JVM before the page is created, so the applet can
        // find it when it starts.
        TestePki.gravar(new File(System.getProperty("user.home"), ".assinador.path"), instalacao.getPath().getBytes());
        // The same name/value pairs an applet tag would give: the time-stamp host and its port.
        Map<String, String> parametros = new HashMap<String, String>();
        parametros.put("servidorCarimboTempo", "127.0.0.1");
        parametros.put("portaCarimboTempo", porta);
        pagina = new PaginaApplet(AssinadorApplet.class.getName(), parametros);
    }

    @AfterClass
    public static void fecharPagina() throws Exception {
        pagina.fechar();
        tsa.parar();
    }

    /**
     * Casts to String, so methods that return other types, such as getComponents and isAtualizar,
     * go through pagina.chamar directly.
     */
    private static String chamar(String metodo, String... argumentos) throws Exception {
        return (String) pagina.chamar(metodo, argumentos);
    }

    @Test
    public void assinaConteudoEValidaAAssinatura() throws Exception {
        assertEquals("true", chamar("existeAssinador"));
        // No visible JButton may appear among the applet's top-level components, because signing
        // is started only by script calls.
        for (Component c : (Component[]) pagina.chamar("getComponents")) {
            assertFalse("the page shows no button that signs", c instanceof JButton && c.isVisible());
        }
        // Content crosses between page and applet as hex; the round trip checks that decodeToHex
        // gives back the original text.
        String conteudo = chamar("encodeToHex", "contrato de teste");
        assertEquals("contrato de teste", chamar("decodeToHex", conteudo));
        chamar("iniciarSessaoChave");
        // Five envelopes: detached and attached with the default hash, both again with the SHA-256
        // OID, and a detached signature over gerarHash's hash. All five must validate against the
        // same hex content, and they are made between iniciarSessaoChave and fecharSessaoChave.
        for (String envelope : new String[] {chamar("assinarConteudoDetached", conteudo),
                chamar("assinarConteudoAttached", conteudo),
                chamar("assinarConteudoDetached", conteudo, "2.16.840.1.101.3.4.2.1"),
                chamar("assinarConteudoAttached", conteudo, "2.16.840.1.101.3.4.2.1"),
                chamar("assinarHashDetached", chamar("gerarHash", conteudo))}) {
            assertEquals("true", chamar("validarAssinatura", conteudo, envelope));
        }
        String envelope = chamar("assinarConteudoDetached", conteudo);
        // A mismatch is reported as the code MSG003 rather than thrown, so the page can read it as
        // an ordinary result.
        assertEquals("MSG003", chamar("validarAssinatura", chamar("encodeToHex", "contrato alterado"), envelope));
        chamar("fecharSessaoChave");
    }

    @Test
    public void dadosDoCertificadoDoToken() throws Exception {
        // For "Nome", obterDetalhesCertificado returns the name and the CPF joined by a colon;
        // obterDadosCertificado returns the requested field alone.
        assertEquals("Fulano de Tal:12345678901", chamar("obterDetalhesCertificado", "Nome"));
        assertEquals("12345678901", chamar("obterDadosCertificado", "Cpf"));
    }

    @Test
    public void criptografaParaOCertificadoEDecriptografaComAChave() throws Exception {
        String conteudo = chamar("encodeToHex", "segredo");
        String cifrado = chamar("criptografar", conteudo);
        // The result must differ from the input and must not start with "MSG", the prefix of the
        // error codes these tests expect.
        assertTrue(!cifrado.equals(conteudo) && !cifrado.startsWith("MSG"));
        // Hex goes in and the same hex comes back out, so encryption and decryption use the same
        // encoding.
        assertEquals(conteudo, chamar("decriptografar", cifrado));
    }

    /**
     * A time-stamp exchange that hangs fails this test after 60 seconds instead of blocking the
     * run.
     */
    @Test(timeout = 60000)
    public void carimbaEValidaOCarimbo() throws Exception {
        String conteudo = chamar("encodeToHex", "ata");
        String hash = chamar("gerarHash", conteudo);
        String carimbo = chamar("carimbar", conteudo);
        assertEquals("true", chamar("validarValidadeComDataCarimbo", carimbo));
        String carimboHash = chamar("carimbarHash", hash, SHA1);
        assertEquals("true", chamar("validarHashCarimbado", carimboHash, hash));
        assertEquals("MSG045", chamar("carimbarHash", hash, "1.2.3.4")); // an unknown hash OID
        // Hex "00" is a single zero byte, whose hash differs from the stamped one, so the check
        // answers MSG051.
        assertEquals("MSG051", chamar("validarHashCarimbado", carimboHash, chamar("gerarHash", "00")));
        // An empty host is refused with MSG042; a valid host and port return null, so success here
        // has no result string.
        assertEquals("MSG042", chamar("carregarEnderecoCarimbador", "", porta));
        assertEquals(null, chamar("carregarEnderecoCarimbador", "127.0.0.1", porta));
    }

    @Test
    public void criaEValidaProtocolos() throws Exception {
        String atual = chamar("carimbar", chamar("encodeToHex", "documento"));
        // criarProtocolo answers two fields split on "|"; field 0 is passed as the previous
        // protocol to the next call, and field 1 is what validarProtocolo checks. The first
        // protocol is made from "", the second from primeiro[0].
        String[] primeiro = chamar("criarProtocolo", "", atual).split("\\|");
        assertEquals("true", chamar("validarProtocolo", "", atual, primeiro[1]));
        String[] segundo = chamar("criarProtocolo", primeiro[0], atual).split("\\|");
        assertEquals("true", chamar("validarProtocolo", primeiro[0], atual, segundo[1]));
        // Checking the second protocol against "" instead of its predecessor fails with MSG052, so
        // each protocol is tied to the one before it.
        assertEquals("MSG052", chamar("validarProtocolo", "", atual, segundo[1]));
    }

    @Test
    public void geraOsArquivosDeAssinaturaECarimbo() throws Exception {
        File pasta = new File(TestePki.PASTA, "applet");
        File detached = new File(pasta, "detached.txt");
        File attached = new File(pasta, "attached.txt");
        TestePki.gravar(detached, "um".getBytes());
        TestePki.gravar(attached, "dois".getBytes());
        // Each gerarP7S call writes its envelope next to the input, named after it with ".p7s"
        // appended.
        assertEquals("true", chamar("gerarP7SDetached", detached.getPath()));
        assertEquals("true", chamar("gerarP7SAttached", attached.getPath()));
        // Moving the attached envelope aside gives gerarTSR a lone .p7s to stamp; its stamp
        // replaces ".p7s" with ".tsr", so "so-assinado.txt.p7s" yields "so-assinado.txt.tsr".
        new File(attached.getPath() + ".p7s").renameTo(new File(pasta, "so-assinado.txt.p7s"));
        assertEquals("true", chamar("gerarTSR", new File(pasta, "so-assinado.txt.p7s").getPath(), "127.0.0.1", porta));
        assertTrue(new File(pasta, "so-assinado.txt.tsr").isFile());
        // The combined calls write both the .p7s and the .tsr for the same input, as the loop
        // below checks for each file.
        assertEquals("true", chamar("gerarP7SAndTSRDetached", detached.getPath(), "127.0.0.1", porta));
        assertEquals("true", chamar("gerarP7SAndTSRAttached", attached.getPath(), "127.0.0.1", porta));
        for (File f : new File[] {detached, attached}) {
            assertTrue(new File(f.getPath() + ".p7s").isFile() && new File(f.getPath() + ".tsr").isFile());
        }
        // A missing input file is reported as MSG058 rather than thrown.
        assertEquals("MSG058", chamar("gerarP7SDetached", new File(pasta, "nao-existe.txt").getPath()));
    }

    /**
     * Depth-first search for the first component of the given type. With texto null any such
     * component matches; otherwise only a JLabel or JButton with exactly that text. Components
     * that do not match but are containers are searched in turn. JLabel and JButton are containers
     * too, so a label whose text differs is still searched. Returns null when nothing matches.
     */
    private static <T extends Component> T procurar(Container raiz, Class<T> tipo, String texto) {
        for (Component c : raiz.getComponents()) {
            boolean igual = texto == null || (c instanceof JLabel && texto.equals(((JLabel) c).getText()))
                    || (c instanceof JButton && texto.equals(((JButton) c).getText()));
            T achado = tipo.isInstance(c) && igual ? tipo.cast(c) : c instanceof Container ? procurar((Container) c, tipo, texto) : null;
            if (achado != null) {
                return achado;
            }
        }
        return null;
    }

    /** Choosing a certificate with no key shows the chooser again with its message; the next choice signs. */
    @Test
    public void certificadoSemChaveMostraOSeletorDeNovo() throws Exception {
        // Placed among the repository's own certificates so that the chooser lists it next to the
        // token's; it is deleted after the signing thread ends.
        File semChave = new File(TestePki.REPOSITORIO, "certificados/meus/revogado.cer");
        TestePki.gravar(semChave, TestePki.revogado.getEncoded());
        // A one-element array lets the lambda pass back either the envelope or the text of the
        // exception.
        final String[] envelope = new String[1];
        // The signing call blocks until the chooser is answered, so it runs on its own thread
        // while this thread drives the dialogs.
        Thread assinatura = new Thread(() -> {
            try {
                envelope[0] = chamar("assinarConteudoDetached", "616263");
            } catch (Exception e) {
                envelope[0] = e.toString();
            }
        });
        assinatura.start();
        PropriedadesUtil strings = PropriedadesUtil.getStringsLocais();
        // Read from the same local strings the program uses, so the label text matches whatever
        // locale is loaded.
        String aviso = strings.get("excecao.api.seletorcertificado.certificado.errado");
        boolean avisou = false;
        // Polls at most 150 times, 100 ms apart (about 15 seconds), and stops early once the
        // signing thread ends.
        for (int i = 0; i < 150 && assinatura.isAlive(); i++) {
            for (Window w : Window.getWindows()) {
                // A showing JDialog that contains a JTable is taken to be the chooser.
                JTable tabela = w instanceof JDialog && w.isShowing() ? procurar((JDialog) w, JTable.class, null) : null;
                if (tabela != null) {
                    avisou = procurar((JDialog) w, JLabel.class, aviso) != null;
                    for (int linha = 0; linha < tabela.getRowCount(); linha++) {
                        // Before the message appears, rows whose first column contains "Beltrano"
                        // are selected; once it appears, the other rows are. Each
                        // setRowSelectionInterval replaces the selection, so the last row that
                        // qualifies stays selected.
                        if (String.valueOf(tabela.getValueAt(linha, 0)).contains("Beltrano") != avisou) {
                            tabela.setRowSelectionInterval(linha, linha);
                        }
                    }
                    procurar((JDialog) w, JButton.class, strings.get("rotulo.api.seletorcertificado.botao.ok")).doClick();
                }
            }
            Thread.sleep(100);
        }
        // The join is bounded so that a stuck signer cannot hang the run, and the certificate is
        // removed before the assertions.
        assinatura.join(5000);
        semChave.delete();
        // avisou holds the result for the last chooser handled, so it is true only if the chooser
        // shown after the first choice carried the message.
        assertTrue("the chooser comes back with its message", avisou);
        assertEquals("true", chamar("validarAssinatura", "616263", envelope[0]));
    }

    /** The applet asks the update site (the stand-in, under the updater's host) whether lib/ is current. */
    @Test
    public void atualizarQuandoUmArquivoDaPastaLibDifereDaLista() throws Exception {
        // The certificate's CN is the updater's host, and it is marked for server authentication
        // so that the HTTPS host check accepts it.
        String host = TestePki.hostAtualizacaoApplet();
        KeyPair chaves = TestePki.gerarChaves();
        X500Principal nome = new X500Principal("CN=" + host + ",O=Teste");
        X509Certificate certificado = TestePki.emitir(nome, chaves, nome, chaves.getPrivate(), 1, false,
                KeyUsage.digitalSignature | KeyUsage.keyEncipherment, null, KeyPurposeId.id_kp_serverAuth);
        // A trust store holding only that self-signed certificate; it is applied to the whole JVM
        // through the system properties set below.
        File confianca = new File(TestePki.PASTA, "confianca-applet.p12");
        KeyStore loja = KeyStore.getInstance("PKCS12");
        loja.load(null, null);
        loja.setCertificateEntry("site", certificado);
        try (OutputStream saida = new FileOutputStream(confianca)) {
            loja.store(saida, TestePki.PIN.toCharArray());
        }
        File site = new File(TestePki.PASTA, "site-applet");
        // The update list names lib/leiame.txt with size 5 and the SHA-1 of "atual", which is 5
        // bytes.
        String resumo = new String(Hex.encode(MessageDigest.getInstance("SHA1").digest("atual".getBytes())));
        TestePki.gravar(new File(site, "e-assinador/gerencia.update"), ("<atualizacoes><arquivo nome=\"leiame\" "
                + "url=\"/lib/leiame.txt\" tamanho=\"5\" salvar-como=\"lib/leiame.txt\"><resumo algoritmo=\"SHA1\">"
                + resumo + "</resumo></arquivo></atualizacoes>").getBytes());
        KeyStore chavesSite = KeyStore.getInstance("PKCS12");
        chavesSite.load(null, null);
        chavesSite.setKeyEntry("site", chaves.getPrivate(), TestePki.PIN.toCharArray(), new Certificate[] {certificado});
        // Listens on the fixed HTTPS port 443 and serves the site folder with the site's own key
        // and certificate.
        ServidorArquivos servidor = new ServidorArquivos(443, site, ServidorArquivos.tls(chavesSite, TestePki.PIN.toCharArray()));
        // Set before the server starts and before the pages open, and cleared in finally so that
        // later tests use the default trust.
        System.setProperty("javax.net.ssl.trustStore", confianca.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", TestePki.PIN);
        servidor.iniciar();
        File arquivo = new File(TestePki.PASTA, "instalacao/lib/leiame.txt");
        try {
            // "antigo" does not match the listed digest, so isAtualizar is TRUE; rewritten to
            // "atual" it matches and is FALSE. A new page is opened for each case.
            TestePki.gravar(arquivo, "antigo".getBytes());
            assertEquals(Boolean.TRUE, new PaginaApplet(AssinadorApplet.class.getName(), new HashMap<String, String>()).chamar("isAtualizar"));
            TestePki.gravar(arquivo, "atual".getBytes());
            assertEquals(Boolean.FALSE, new PaginaApplet(AssinadorApplet.class.getName(), new HashMap<String, String>()).chamar("isAtualizar"));
        } finally {
            servidor.parar();
            // Removing the file leaves the installation's lib/ as setup left it for other tests.
            arquivo.delete();
            System.clearProperty("javax.net.ssl.trustStore");
            System.clearProperty("javax.net.ssl.trustStorePassword");
        }
    }
}

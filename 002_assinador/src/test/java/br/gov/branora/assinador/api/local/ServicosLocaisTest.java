/*
 * Runs the command-line signing and protocol services end to end, using the shared test PKI and a
 * time-stamp server on the services' fixed port. Most tests start the services in a child JVM
 * through executar and check the files written next to the input. The no-server test instead
 * drives the service classes in-process so that it can catch the exception they throw.
 */
package br.gov.branora.assinador.api.local;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import br.gov.branora.assinador.TestePki;
import br.gov.branora.assinador.assinatura.negocio.AssinaturaFachada;
import br.gov.branora.assinador.comum.excecoes.carimbotempo.CarimboTempoException;
import br.gov.branora.assinador.gerencia.negocio.Envelope;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.InvalidParameterException;
import java.nio.file.Files;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.ServidorCarimboTempo;

/**
 * The local services as their own start runs them: a separate JVM (the services end it), the PIN
 * typed on standard input, the time-stamp stand-in on the port the services use.
 */
public class ServicosLocaisTest {

    /**
     * Signs with the TSA key and returns the chain TSA first, then root.
     */
    private static ServidorCarimboTempo tsa;
    private static File pasta;

    @BeforeClass
    public static void preparar() throws Exception {
        TestePki.preparar();
        tsa = new ServidorCarimboTempo(ServicoLocalAbstrato.PORTA_CARIMBO, TestePki.chavesTsa.getPrivate(),
                new Certificate[] {TestePki.tsa, TestePki.raiz});
        tsa.iniciar();
        // preparar makes a new temporary folder on each call; the outputs are named after the
        // input file plus an extension.
        pasta = Files.createTempDirectory("servicos").toFile();
    }

    @AfterClass
    public static void parar() throws Exception {
        tsa.parar();
    }

    private static String executar(String... args) throws Exception {
        // The child runs with the same java, classpath and user.home as the test, so it sees the
        // repository TestePki wrote; it also loads the security settings in conf/pin.security.
        List<String> comando = new ArrayList<String>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"),
                "-Duser.home=" + System.getProperty("user.home"),
                "-Djava.security.properties=conf/pin.security",
                ServicosLocais.class.getName()));
        comando.addAll(Arrays.asList(args));
        Process processo = new ProcessBuilder(comando).redirectErrorStream(true).start();
        // The PIN is written and the stream closed before any output is read, so the child
        // receives one line followed by end of input.
        try (OutputStream entrada = processo.getOutputStream()) {
            entrada.write((TestePki.PIN + "\n").getBytes());
        }
        // Output, merged with standard error, is read to the end before waitFor so the child
        // cannot block on a full pipe; the exit code is not checked.
        String saida = new String(processo.getInputStream().readAllBytes());
        processo.waitFor();
        return saida;
    }

    private static String ler(String nome) throws Exception {
        return new String(Files.readAllBytes(new File(pasta, nome).toPath()), "UTF-8");
    }

    @Test
    public void assinaCarimbaEProtocolaComRelatorio() throws Exception {
        File documento = new File(pasta, "doc.txt");
        TestePki.gravar(documento, "documento local".getBytes());
        executar("-servico", "assinar", "-conteudos", documento.getPath(), "-carimbar", "true");

        Envelope envelope = new Envelope(Files.readAllBytes(new File(pasta, "doc.txt.p7s").toPath()));
        // The first certificate in the envelope must be the user's certificate, whose key is the
        // one placed in the token.
        assertArrayEquals(TestePki.usuario.getEncoded(), envelope.getCertificados().iterator().next().getCertificado().getEncoded());
        assertTrue(new File(pasta, "doc.txt.tsr").length() > 0);
        String relatorio = ler("doc.txt.xml");
        assertTrue(relatorio, relatorio.contains("assinatura") && relatorio.contains("carimbo")
                && !relatorio.contains("erro-codigo"));

        // The input is the stamp from the signing run; the outputs take that stamp file's name
        // plus .ptc, .tsr and .xml.
        executar("-servico", "protocolar", "-tsatual", new File(pasta, "doc.txt.tsr").getPath());
        assertTrue(new File(pasta, "doc.txt.tsr.ptc").length() > 0);
        assertTrue(new File(pasta, "doc.txt.tsr.tsr").length() > 0);
        assertTrue(ler("doc.txt.tsr.xml"), ler("doc.txt.tsr.xml").contains("<codigo-status-processo>1"));
    }

    /** With every time-stamp server down, a stamped batch and a protocol end in the failure. */
    @Test
    public void semServidorDeCarimboAssinarEProtocolarFalham() throws Exception {
        File documento = new File(pasta, "lote.txt");
        TestePki.gravar(documento, "lote".getBytes());
        File carimbo = new File(pasta, "lote.tsr");
        // The stamp is taken while the server is still up, so the protocol run has a real stamp as
        // input and only its own stamping needs the server.
        TestePki.gravar(carimbo, AssinaturaFachada.getInstancia().carimbar(
                new InetSocketAddress("127.0.0.1", ServicoLocalAbstrato.PORTA_CARIMBO), "lote".getBytes()));
        tsa.parar();
        try {
            ServicoLocalAbstrato[] servicos = {new AssinadorLocal(), new ProtocoladorLocal()};
            // The document is listed twice, so the signing run is a batch of two.
            String[][] argumentos = {{"-servico", "assinar", "-conteudos", documento.getPath() + "," + documento.getPath(),
                    "-carimbar", "true"}, {"-servico", "protocolar", "-tsatual", carimbo.getPath()}};
            for (int i = 0; i < servicos.length; i++) {
                // Each service has its parameters loaded and then configured before executar is
                // called.
                servicos[i].carregarParametros(argumentos[i]);
                servicos[i].configurarParametros();
                try {
                    servicos[i].executar();
                    fail(argumentos[i][1] + " ends in the failure");
                } catch (CarimboTempoException e) {
                    // esperado
                }
            }
        } finally {
            // Restarts the TSA on the same port and creates a fresh folder for the remaining
            // tests; TestePki.preparar returns at once.
            preparar();
        }
    }

    @Test
    public void servicoDesconhecidoOuParametroAusenteMostraOUso() throws Exception {
        // An unknown service name must print the usage listing every service, and a missing
        // -conteudos must make the output name that parameter.
        String saida = executar("-servico", "apagar", "-conteudos", "x");
        assertTrue(saida, saida.contains("-servico") && saida.contains("* assinar") && saida.contains("* protocolar"));
        saida = executar("-servico", "assinar", "-carimbar", "true");
        assertTrue(saida, saida.contains("-conteudos"));
    }

    /** The name is given as it is, a Windows path's backslashes and a dollar sign included. */
    @Test
    public void relatorioRecusaProcessoInexistenteNomeandoO() {
        for (String nome : new String[] {"carimbo", "C:\\lote\\$1"}) {
            try {
                // Backslashes and the dollar sign are special in regex replacement strings, so the
                // exact-message check shows the name is inserted literally.
                new GeradorXml().addErroProcesso(nome, "MSG001", "falha");
                // Thrown inside the try but not caught by the InvalidParameterException handler,
                // so it fails the test.
                throw new AssertionError("an unknown process is refused");
            } catch (InvalidParameterException e) {
                assertEquals("Processo inexistente: " + nome, e.getMessage());
            }
        }
    }
}

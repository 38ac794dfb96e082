/*
 * Starts a local time-stamp server on a free port, signing with the TSA key and sending the TSA
 * and root certificates. AssinaturaFachada requests stamps from it, GerenciaFachada parses them
 * and ValidacaoFachada checks them. ler parses a raw response and checks its signature and
 * validity at the stamp's date before any test uses it. The tests cover stamping a signature with
 * the default imprint, stamping a SHA-1 hash, a hash that does not match, and a refused
 * connection.
 */
package br.gov.branora.assinador.validacao.negocio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import br.gov.branora.assinador.TestePki;
import br.gov.branora.assinador.assinatura.negocio.Assinatura;
import br.gov.branora.assinador.assinatura.negocio.AssinaturaFachada;
import br.gov.branora.assinador.comum.excecoes.carimbotempo.ConexaoCarimboTempoException;
import br.gov.branora.assinador.comum.excecoes.carimbotempo.ConteudoCarimbadoException;
import br.gov.branora.assinador.gerencia.negocio.CarimboTempo;
import br.gov.branora.assinador.gerencia.negocio.GerenciaFachada;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.security.MessageDigest;
import java.security.cert.Certificate;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.ServidorCarimboTempo;

/** Time stamps from the time-stamp stand-in, read and validated by the program's own classes. */
public class CarimboTempoTest {

    private static final byte[] CONTEUDO = "ata da reuniao".getBytes();
    private static ServidorCarimboTempo tsa;
    private static InetSocketAddress endereco;
    /**
     * These singletons are fetched when the class loads, before preparar runs.
     */
    private static AssinaturaFachada fachada = AssinaturaFachada.getInstancia();
    private static ValidacaoFachada validacao = ValidacaoFachada.getInstancia();

    @BeforeClass
    public static void preparar() throws Exception {
        TestePki.preparar();
        tsa = new ServidorCarimboTempo(0, TestePki.chavesTsa.getPrivate(),
                new Certificate[] {TestePki.tsa, TestePki.raiz});
        tsa.iniciar();
        // Built after iniciar from the port the server reports.
        endereco = new InetSocketAddress("127.0.0.1", tsa.getPorta());
    }

    @AfterClass
    public static void parar() throws Exception {
        tsa.parar();
    }

    /**
     * Throws if either check fails, so every stamp it returns has passed both.
     */
    private static CarimboTempo ler(byte[] resposta) throws Exception {
        CarimboTempo carimbo = GerenciaFachada.getInstancia().gerarCarimboTempo(resposta);
        validacao.validarAssinatura(carimbo);
        validacao.validarValidadeComDataCarimbo(carimbo);
        return carimbo;
    }

    @Test
    public void carimboDaAssinaturaEDoHashValidam() throws Exception {
        Assinatura assinatura = fachada.assinarConteudoDetached(TestePki.chavesUsuario.getPrivate(),
                TestePki.usuario, CONTEUDO);
        // The signature is stamped through its Assinatura, and the stamp is then checked against
        // that signature's value.
        CarimboTempo padrao = ler(fachada.carimbar(endereco, assinatura));
        validacao.validarConteudoCarimbado(padrao, assinatura.getAssinatura());
        assertEquals("the default imprint is SHA-256", "2.16.840.1.101.3.4.2.1", padrao.getAlgoritmoHash().getId());

        byte[] hash = MessageDigest.getInstance("SHA1").digest(CONTEUDO);
        // Stamps a hash the test computed, naming it SHA-1 by OID; validarHashCarimbado accepts
        // that hash and throws ConteudoCarimbadoException for the hash of other content.
        CarimboTempo carimbo = ler(fachada.carimbarHash(endereco, hash, "1.3.14.3.2.26"));
        validacao.validarHashCarimbado(carimbo, hash);
        try {
            validacao.validarHashCarimbado(carimbo, MessageDigest.getInstance("SHA1").digest("outro".getBytes()));
            fail();
        } catch (ConteudoCarimbadoException e) {
            // esperado
        }
    }

    @Test(expected = ConexaoCarimboTempoException.class)
    public void servidorForaDoArDaConexaoCarimboTempoException() throws Exception {
        int porta;
        // Closed at once, so the connection to that port is refused and carimbar throws
        // ConexaoCarimboTempoException.
        try (ServerSocket livre = new ServerSocket(0)) {
            porta = livre.getLocalPort();
        }
        fachada.carimbar(new InetSocketAddress("127.0.0.1", porta), CONTEUDO);
    }
}

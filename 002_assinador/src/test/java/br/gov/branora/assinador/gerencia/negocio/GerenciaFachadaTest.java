/*
 * Exercises GerenciaFachada, the singleton the program uses for key stores, certificates, chains
 * and CRLs, against the fixtures built by TestePki.preparar. Every test reads the same singleton,
 * so the expected counts (one token, one certificate on it, one among "my" certificates) depend on
 * what preparar sets up. Policy typing is checked on generated certificates, and failures to fetch
 * or parse a CRL are checked as expected exceptions. The Windows-store case runs ArmazemWindows in
 * a child JVM whose user.home is an empty folder and whose armazem.windows property names a folder
 * of MY, ROOT and msks.p12 entries, then matches the lines it prints.
 */
package br.gov.branora.assinador.gerencia.negocio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import br.gov.branora.assinador.TestePki;
import br.gov.branora.assinador.comum.excecoes.certificado.CertificadoRevogadoException;
import br.gov.branora.assinador.comum.excecoes.lcr.LCRParsingException;
import br.gov.branora.assinador.comum.excecoes.lcr.LCRRemotaException;
import br.gov.branora.assinador.assinatura.negocio.AssinaturaFachada;
import br.gov.branora.assinador.validacao.negocio.ValidacaoFachada;

import java.io.File;
import java.net.ServerSocket;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.x509.X509V3CertificateGenerator;

import org.junit.BeforeClass;
import org.junit.Test;

/** Key stores, certificates and CRLs through the management facade, as the program calls it. */
public class GerenciaFachadaTest {

    private static GerenciaFachada gerencia;

    @BeforeClass
    public static void preparar() throws Exception {
        TestePki.preparar();
        gerencia = GerenciaFachada.getInstancia();
    }

    @Test
    public void listaOTokenOsCertificadosACadeiaEOsDetalhes() throws Exception {
        // Copied into a list so that it can be indexed; exactly one device is expected, and it
        // must ask for a PIN.
        List<ArmazemChaveInfo> tokens = new ArrayList<ArmazemChaveInfo>(gerencia.listarArmazemChaveInfoDispositivos());
        assertEquals(1, tokens.size());
        assertTrue("the token asks for its PIN", tokens.get(0).isAutenticavel());
        // The token's only CertificadoChave must hold TestePki.usuario, and its private key must
        // be reachable through the facade.
        Collection<CertificadoChave> doToken = gerencia.listarCertificados(tokens.get(0));
        assertEquals(1, doToken.size());
        CertificadoChave chave = doToken.iterator().next();
        assertEquals(TestePki.usuario, chave.getCertificado());
        assertNotNull(gerencia.getChavePrivada(chave));

        List<Certificado> meus = new ArrayList<Certificado>(gerencia.listarMeusCertificados());
        assertEquals(1, meus.size());
        // The chain's first element is the root, the user certificate's issuer.
        assertEquals(TestePki.raiz, gerencia.recuperarCadeia(TestePki.usuario).iterator().next());
        assertEquals(TestePki.raiz, gerencia.recuperarEmissor(TestePki.usuario).getCertificado());

        // Parsed from DER bytes; this certificate yields the ICPCertificado subtype, which exposes
        // the CPF, and an attribute absent from the subject, such as the city, comes back null.
        Certificado detalhes = gerencia.gerarCertificado(TestePki.usuario.getEncoded());
        assertTrue(detalhes instanceof ICPCertificado);
        assertEquals("12345678901", ((ICPCertificado) detalhes).getCpf());
        assertEquals("AC Raiz Teste", detalhes.getEmitidoPor());
        assertNull("the subject has no city", detalhes.getCidade());
    }

    /** Policy OIDs match by whole arcs: one whose text only begins with A1's has no type. */
    @Test
    public void tipoDaPoliticaPorArcosInteiros() throws Exception {
        X500Principal nome = new X500Principal("CN=Sigilo,O=ICP Teste,C=BR");
        // "...101.5" gives S1 and "...1.5" gives A1; "...10.5" starts with A1's text
        // "2.16.76.1.2.1" but its arc is 10, not 1, so a match by whole arcs gives no type.
        for (String[] caso : new String[][] {{"2.16.76.1.2.101.5", "S1"}, {"2.16.76.1.2.1.5", "A1"},
                {"2.16.76.1.2.10.5", null}}) {
            // Same subject, key, issuer and serial in each case; only the policy extension
            // changes.
            X509V3CertificateGenerator gerador = TestePki.gerador(nome, TestePki.chavesUsuario,
                    TestePki.raiz.getSubjectX500Principal(), 20);
            gerador.addExtension(X509Extensions.CertificatePolicies, false,
                    new DERSequence(new PolicyInformation(new DERObjectIdentifier(caso[0]))));
            assertEquals(caso[1], new Certificado(gerador.generate(TestePki.chavesRaiz.getPrivate(), "BC")).getTipoPolitica());
        }
    }

    @Test
    public void importaALcrERecusaOCertificadoRevogado() throws Exception {
        // Fetched for the user certificate and equal to TestePki.lcr; the revoked certificate
        // shares its issuer, so the same CRL is then found in the repository for it.
        X509CRL baixada = gerencia.atualizarLCR(TestePki.usuario);
        assertEquals(TestePki.lcr, baixada);
        assertEquals(TestePki.lcr, gerencia.recuperarLCRRepositorio(TestePki.revogado));

        ValidacaoFachada validacao = ValidacaoFachada.getInstancia();
        // With the CRL stored, the user certificate passes, while the revoked one throws an
        // exception that carries its serial number.
        validacao.validarRevogacao(TestePki.usuario, false);
        try {
            validacao.validarRevogacao(TestePki.revogado, false);
            fail();
        } catch (CertificadoRevogadoException e) {
            assertEquals(TestePki.revogado.getSerialNumber(), e.getInformacoes().getSerialNumber());
        }
    }

    @Test(expected = LCRRemotaException.class)
    public void servidorDeLcrForaDoArDaLCRRemotaException() throws Exception {
        int porta;
        // The socket is closed at once, so nothing listens on that port and the fetch from it
        // fails.
        try (ServerSocket livre = new ServerSocket(0)) {
            porta = livre.getLocalPort();
        }
        // The only CRL distribution point of this certificate is the closed port.
        X509Certificate semServidor = TestePki.emitir(new X500Principal("CN=Sem LCR"), TestePki.gerarChaves(),
                TestePki.raiz.getSubjectX500Principal(), TestePki.chavesRaiz.getPrivate(), 9, false,
                KeyUsage.digitalSignature, "http://127.0.0.1:" + porta + "/ac.crl", null);
        gerencia.atualizarLCR(semServidor);
    }

    @Test(expected = LCRParsingException.class)
    public void recusaUmaLcrIlegivel() throws Exception {
        // Three arbitrary bytes are not a DER CRL, so parsing throws LCRParsingException.
        gerencia.gerarLCR(new byte[] {1, 2, 3});
    }

    /** Lists and signs through the program's facades in a JVM whose store is the Windows one. */
    public static class ArmazemWindows {
        public static void main(String[] args) throws Exception {
            GerenciaFachada gerencia = GerenciaFachada.getInstancia();
            for (Certificado c : gerencia.listarMeusCertificados()) {
                System.out.println("MY " + c.getCertificado().getSubjectX500Principal());
            }
            for (Certificado c : gerencia.listarCertificadosROOT()) {
                System.out.println("ROOT " + c.getCertificado().getSubjectX500Principal());
            }
            for (ArmazemChaveInfo info : gerencia.listarArmazemChaveInfoDispositivos()) {
                if ("msks".equals(info.getTipoKeyStore())) {
                    info.setPinKeyStore(TestePki.PIN.toCharArray());
                    for (CertificadoChave chave : gerencia.listarCertificados(info)) {
                        byte[] conteudo = "contrato".getBytes();
                        Envelope envelope = new Envelope(AssinaturaFachada.getInstancia().assinarConteudoDetached(
                                gerencia.getChavePrivada(chave), chave.getCertificado(), conteudo).getEnvelope());
                        ValidacaoFachada.getInstancia().validarAssinaturaConteudo(envelope.getAssinaturas().iterator().next(),
                                chave.getCertificado().getPublicKey(), conteudo, envelope.getIdTipoConteudo());
                        System.out.println("ASSINOU " + chave.getCertificado().getSubjectX500Principal());
                    }
                }
            }
        }
    }

    @Test
    public void armazemDoWindowsListaEAssinaPeloSeuBackend() throws Exception {
        // Laid out as the armazem.windows folder that the child JVM is pointed at.
        File armazem = new File(TestePki.PASTA, "armazem-windows");
        TestePki.gravar(new File(armazem, "MY/usuario.cer"), TestePki.usuario.getEncoded());
        TestePki.gravar(new File(armazem, "ROOT/raiz.cer"), TestePki.raiz.getEncoded());
        TestePki.gravar(new File(armazem, "msks.p12"), TestePki.pkcs12(TestePki.chavesUsuario.getPrivate(), TestePki.usuario));
        File casa = new File(TestePki.PASTA, "casa-windows"); // no default stores here
        casa.mkdirs();
        // Uses the same Java binary and classpath as this JVM, with user.home replaced and stderr
        // merged into stdout.
        Process processo = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), "-Duser.home=" + casa, "-Darmazem.windows=" + armazem,
                ArmazemWindows.class.getName()).directory(casa).redirectErrorStream(true).start();
        // All output is read before waitFor, so the child cannot block on a full pipe.
        String saida = new String(processo.getInputStream().readAllBytes());
        // The child's output is the assertion message, so a failure shows its log.
        assertEquals(saida, 0, processo.waitFor());
        for (String linha : new String[] {"MY " + TestePki.usuario.getSubjectX500Principal(),
                "ROOT " + TestePki.raiz.getSubjectX500Principal(), "ASSINOU " + TestePki.usuario.getSubjectX500Principal()}) {
            assertTrue(saida, saida.contains(linha));
        }
    }
}

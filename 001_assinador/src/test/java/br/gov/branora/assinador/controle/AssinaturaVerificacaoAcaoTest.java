/*
 * Signs files through the signing controller with the test token's certificate and checks the
 * results through the verification controller. Setup builds the test certificates, starts a
 * timestamp server and finds the token's certificate among the listed stores. Each test first
 * saves its own settings through the facade with configurar, so its outcome does not depend on
 * which test ran before. Verification messages are flattened to their types by tipos.
 */
package br.gov.branora.assinador.controle;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import br.gov.branora.assinador.TestePki;
import br.gov.branora.assinador.gerencia.negocio.CertificadoChave;
import br.gov.branora.assinador.modelo.AssinadorFachada;
import br.gov.branora.assinador.modelo.negocio.configuracoes.Configuracoes;
import br.gov.branora.assinador.modelo.vo.ArmazemCertificadosChaveVo;
import br.gov.branora.assinador.modelo.vo.MensagemVo;
import br.gov.branora.assinador.modelo.dominio.DominioTipoEmpacotamento;

import java.io.File;
import java.nio.file.Files;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.ServidorCarimboTempo;

/** Signing and verifying files through the Swing program's controllers, with its saved settings. */
public class AssinaturaVerificacaoAcaoTest {

    /**
     * Folder the saved settings send the program's log to; the first test reads log.txt from it.
     */
    private static final File LOGS = new File(TestePki.PASTA, "logs");
    private static ServidorCarimboTempo tsa;
    private static CertificadoChave chave;

    @BeforeClass
    public static void preparar() throws Exception {
        TestePki.preparar();
        // Port 0 is passed, and the port in use is read back with getPorta when the settings are
        // written.
        tsa = new ServidorCarimboTempo(0, TestePki.chavesTsa.getPrivate(), new Certificate[] {TestePki.tsa, TestePki.raiz});
        tsa.iniciar();
        for (ArmazemCertificadosChaveVo armazem : new GerenciaAcao().listarCertificadosChaves()) {
            for (CertificadoChave c : armazem.getCertificados()) {
                // Matches by certificate equality, so any store holding the same certificate
                // qualifies; the last match wins.
                if (c.getCertificado().equals(TestePki.usuario)) {
                    chave = c;
                }
            }
        }
        assertNotNull("the token's certificate is listed", chave);
    }

    @AfterClass
    public static void parar() throws Exception {
        tsa.parar();
    }

    /**
     * Starts from the current settings and overwrites the packaging, timestamp use, the server's
     * loopback address and port, and logging of successes and errors to LOGS, then saves them.
     */
    private static void configurar(DominioTipoEmpacotamento tipo, boolean carimbar) {
        Configuracoes config = new ConfiguracoesAcao().getConfiguracoes();
        config.getAssinatura().setTipoEmpacotamento(tipo.getTipo());
        config.getCarimboTempo().setHabilitar(String.valueOf(carimbar));
        config.getCarimboTempo().setEnderecoPrimario("127.0.0.1");
        config.getCarimboTempo().setPortaPrimaria(String.valueOf(tsa.getPorta()));
        config.getLog().setHabilitar("true");
        config.getLog().setSucesso("true");
        config.getLog().setErro("true");
        config.getLog().setUsarEndereco("true");
        config.getLog().setEndereco(LOGS.getPath());
        AssinadorFachada.getInstancia().salvarConfiguracoes(config);
    }

    /**
     * Depth-first: each message's type precedes its children's, so a message with two children
     * yields three entries.
     */
    private static List<Integer> tipos(Collection<MensagemVo> mensagens) {
        List<Integer> tipos = new ArrayList<Integer>();
        for (MensagemVo m : mensagens) {
            tipos.add(m.getTipo());
            if (m.getMensagens() != null) {
                tipos.addAll(tipos(m.getMensagens()));
            }
        }
        return tipos;
    }

    @Test
    public void assinaComCarimboEVerifica() throws Exception {
        configurar(DominioTipoEmpacotamento.ANEXADA, true);
        File arquivo = new File(TestePki.PASTA, "swing/anexada.txt");
        TestePki.gravar(arquivo, "documento anexado".getBytes());
        new AssinaturaAcao().assinar(arquivo, chave);
        // The timestamp step leaves a .tsr file beside the document.
        assertTrue(new File(arquivo.getPath() + ".tsr").isFile());
        String log = new String(Files.readAllBytes(new File(LOGS, "log.txt").toPath()), "UTF-8");
        assertTrue(log, log.contains(arquivo.getName()));
        List<Integer> tipos = tipos(new VerificacaoAcao().verificar(new File(arquivo.getPath() + ".p7s")));
        assertTrue(tipos.contains(MensagemVo.SUCESSO));
        // Both the presence of a success and the absence of any error are checked across the whole
        // message tree.
        assertFalse(tipos.contains(MensagemVo.ERRO));
    }

    @Test
    public void arquivoAlteradoDepoisDeAssinadoDaErro() throws Exception {
        configurar(DominioTipoEmpacotamento.SEPARADA, false);
        File arquivo = new File(TestePki.PASTA, "swing/separada.txt");
        TestePki.gravar(arquivo, "documento original".getBytes());
        new AssinaturaAcao().assinar(arquivo, chave);
        // The signature is detached, so changing the document's bytes after signing must make
        // verification report an error.
        TestePki.gravar(arquivo, "documento alterado".getBytes());
        List<Integer> tipos = tipos(new VerificacaoAcao().verificar(new File(arquivo.getPath() + ".p7s")));
        assertTrue(tipos.contains(MensagemVo.ERRO));
    }
}

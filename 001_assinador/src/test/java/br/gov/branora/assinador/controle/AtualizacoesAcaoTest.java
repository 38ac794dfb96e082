package br.gov.branora.assinador.controle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import br.gov.branora.assinador.TestePki;
import br.gov.branora.assinador.comum.util.ConversorUtil;
import br.gov.branora.assinador.comum.util.GeradorHashUtil;
import br.gov.branora.assinador.modelo.vo.DetalhesArquivoVo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.ServidorArquivos;

/**
 * Updates from the update-site stand-in: HTTPS on loopback port 443 under the name the program
 * uses, which the tests' hosts file points at this machine, with a certificate the tests' trust
 * store holds.
 */
public class AtualizacoesAcaoTest {

    private static final char[] SENHA = TestePki.PIN.toCharArray();
    private static final File SITE = new File(TestePki.PASTA, "site/e-assinador");
    private static final File INSTALADO = new File(TestePki.PASTA, "instalado");
    private static ServidorArquivos site;

    private static String publicar(String url, String conteudo, String resumoDe) throws Exception {
        TestePki.gravar(new File(SITE, url), conteudo.getBytes("UTF-8"));
        String resumo = ConversorUtil.toHexadecimal(GeradorHashUtil.gerarHash(resumoDe.getBytes("UTF-8"), "SHA1"));
        return " url=\"" + url + "\" tamanho=\"" + conteudo.length() + "\" salvar-como=\""
                + new File(INSTALADO, url).getAbsolutePath() + "\"><resumo algoritmo=\"SHA1\">" + resumo + "</resumo>";
    }

    @BeforeClass
    public static void iniciar() throws Exception {
        Security.addProvider(new BouncyCastleProvider());
        TestePki.gravar(new File(TestePki.PASTA, "hosts"), "127.0.0.1 www.atualizador.example\n".getBytes());
        KeyPair chaves = TestePki.gerarChaves();
        X500Principal nome = new X500Principal("CN=www.atualizador.example,O=Teste");
        X509Certificate certificado = TestePki.emitir(nome, chaves, nome, chaves.getPrivate(), 1, false,
                KeyUsage.digitalSignature | KeyUsage.keyEncipherment, null, KeyPurposeId.id_kp_serverAuth);
        KeyStore chavesSite = KeyStore.getInstance("PKCS12");
        chavesSite.load(null, null);
        chavesSite.setKeyEntry("site", chaves.getPrivate(), SENHA, new Certificate[] {certificado});
        KeyStore confianca = KeyStore.getInstance("PKCS12");
        confianca.load(null, null);
        confianca.setCertificateEntry("site", certificado);
        File arquivoConfianca = new File(TestePki.PASTA, "confianca.p12");
        try (OutputStream saida = new FileOutputStream(arquivoConfianca)) {
            confianca.store(saida, SENHA);
        }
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
        assertEquals(1, lista.size());
        assertEquals("a.jar", lista.get(0).getNome());

        DetalhesArquivoVo baixado = acao.atualizarArquivosAssinador();
        assertEquals(new File(INSTALADO, "lib/a.jar").getAbsolutePath(), baixado.getRenomearPara());
        assertEquals("versao nova a", new String(Files.readAllBytes(new File(baixado.getSalvoComo()).toPath()), "UTF-8"));
        assertNull(acao.atualizarArquivosAssinador());
    }

    @Test
    public void arquivoComResumoDiferenteNaoEInstalado() {
        assertFalse(new AtualizacoesAcao().atualizarFinalizadorAtualizacao());
    }
}

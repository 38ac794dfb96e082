/*
 * Signs with the token's private key, looked up through GerenciaFachada by the root's issuer name
 * and the user's serial, and checks the results with ValidacaoFachada. The tests cover attached
 * and detached envelopes, a signature over a precomputed SHA-1 hash, chain and date validation, a
 * chain that breaks a path-length limit, and a certificate that may not sign. The key and
 * certificate are read once in class setup and shared by all tests. The helper validar checks an
 * envelope's first signature against bytes the caller supplies, so a detached envelope can be
 * tested against any content.
 */
package br.gov.branora.assinador.validacao.negocio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import br.gov.branora.assinador.TestePki;
import br.gov.branora.assinador.assinatura.negocio.AssinaturaFachada;
import br.gov.branora.assinador.comum.excecoes.certificado.CertificadoPropositoException;
import br.gov.branora.assinador.comum.excecoes.certificado.ValidacaoCadeiaException;
import br.gov.branora.assinador.comum.util.PropriedadesUtil;
import br.gov.branora.assinador.gerencia.negocio.Assinatura;
import br.gov.branora.assinador.gerencia.negocio.CertificadoChave;
import br.gov.branora.assinador.gerencia.negocio.Envelope;
import br.gov.branora.assinador.gerencia.negocio.GerenciaFachada;

import java.io.File;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.SignatureException;
import java.security.cert.X509Certificate;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.x509.X509V3CertificateGenerator;

import org.junit.BeforeClass;
import org.junit.Test;

/** Signing with the token's key and validating envelopes and chains, as the program does. */
public class AssinaturaValidacaoTest {

    private static final byte[] CONTEUDO = "contrato de teste".getBytes();
    private static PrivateKey chave;
    private static X509Certificate certificado;
    private static ValidacaoFachada validacao;

    @BeforeClass
    public static void preparar() throws Exception {
        TestePki.preparar();
        GerenciaFachada gerencia = GerenciaFachada.getInstancia();
        // The user certificate is found by its issuer, the root, and its serial number.
        CertificadoChave cc = gerencia.getCertificadoChave(TestePki.raiz.getSubjectX500Principal().getName(),
                TestePki.usuario.getSerialNumber());
        chave = gerencia.getChavePrivada(cc);
        certificado = cc.getCertificado();
        validacao = ValidacaoFachada.getInstancia();
    }

    /**
     * The signer certificate is taken from the envelope by the signature's selector; a mismatch
     * surfaces as the SignatureException the caller catches.
     */
    private static void validar(Envelope envelope, byte[] conteudo) throws Exception {
        Assinatura assinatura = envelope.getAssinaturas().iterator().next();
        X509Certificate signatario = envelope.getCertificado(assinatura.getSeletorCertificado()).getCertificado();
        validacao.validarAssinaturaConteudo(assinatura, signatario.getPublicKey(), conteudo, envelope.getIdTipoConteudo());
    }

    @Test
    public void envelopesAttachedEDetachedValidamEAlteradoFalha() throws Exception {
        AssinaturaFachada fachada = AssinaturaFachada.getInstancia();
        Envelope attached = new Envelope(fachada.assinarConteudoAttached(chave, certificado, CONTEUDO).getEnvelope());
        // The attached envelope carries the exact signed bytes and is validated against its own
        // embedded content.
        assertArrayEquals(CONTEUDO, attached.getConteudo());
        validar(attached, attached.getConteudo());

        Envelope detached = new Envelope(fachada.assinarConteudoDetached(chave, certificado, CONTEUDO).getEnvelope());
        // A detached envelope holds no content, so the caller supplies the bytes, and altered
        // bytes throw SignatureException.
        assertNull(detached.getConteudo());
        validar(detached, CONTEUDO);
        try {
            validar(detached, "contrato alterado".getBytes());
            fail();
        } catch (SignatureException e) {
            // esperado
        }
    }

    @Test
    public void assinaturaDeHashConfereComOConteudo() throws Exception {
        // The hash is computed outside the facade, yet the envelope validates against CONTEUDO
        // itself, the same as a content signature.
        byte[] hash = java.security.MessageDigest.getInstance("SHA1").digest(CONTEUDO);
        Envelope envelope = new Envelope(AssinaturaFachada.getInstancia()
                .assinarHashDetached(chave, certificado, hash).getEnvelope());
        validar(envelope, CONTEUDO);
    }

    @Test
    public void cadeiaDoUsuarioValidaComALcrBaixada() throws Exception {
        validacao.validarCadeia(TestePki.usuario, true);
        validacao.validarData(TestePki.usuario);
    }

    /** An unlimited CA below a root whose path length is 0 makes the chain too long. */
    @Test
    public void cadeiaAlemDoTamanhoDeCaminhoFalha() throws Exception {
        // The path is a root with path length 0, an intermediate CA below it, and a leaf below
        // that; a path length of 0 allows no CA below the root.
        KeyPair chavesRaiz = TestePki.gerarChaves(), chavesAc = TestePki.gerarChaves();
        X500Principal nomeRaiz = new X500Principal("CN=AC Raiz Caminho Zero,O=ICP Teste,C=BR");
        X500Principal nomeAc = new X500Principal("CN=AC Intermediaria,O=ICP Teste,C=BR");
        X509V3CertificateGenerator gerador = TestePki.gerador(nomeRaiz, chavesRaiz, nomeRaiz, 10);
        // Marked critical, so the chain check must enforce it.
        gerador.addExtension(X509Extensions.BasicConstraints, true, new BasicConstraints(0));
        gerador.addExtension(X509Extensions.KeyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign));
        X509Certificate raiz = gerador.generate(chavesRaiz.getPrivate(), "BC");
        X509Certificate ac = TestePki.emitir(nomeAc, chavesAc, nomeRaiz, chavesRaiz.getPrivate(), 11, true,
                KeyUsage.keyCertSign | KeyUsage.cRLSign, null, null);
        X509Certificate folha = TestePki.emitir(new X500Principal("CN=Folha,O=ICP Teste,C=BR"), TestePki.gerarChaves(),
                nomeAc, chavesAc.getPrivate(), 12, false, KeyUsage.digitalSignature, null, null);
        // Written into the repository's root and ca folders so that validarCadeia can build the
        // chain from them, and deleted in finally.
        File arquivoRaiz = new File(TestePki.REPOSITORIO, "certificados/root/caminho-zero.cer");
        File arquivoAc = new File(TestePki.REPOSITORIO, "certificados/ca/intermediaria.cer");
        TestePki.gravar(arquivoRaiz, raiz.getEncoded());
        TestePki.gravar(arquivoAc, ac.getEncoded());
        try {
            validacao.validarCadeia(folha, false);
            fail("the chain is longer than the root allows");
        } catch (ValidacaoCadeiaException e) {
            // Comparing against the local string checks that the failure is this constraint and
            // not some other chain error.
            assertEquals(PropriedadesUtil.getStringsLocais().get("excecao.validacao.certificado.restricaocaminhocerts"),
                    e.getMessage());
        } finally {
            arquivoRaiz.delete();
            arquivoAc.delete();
        }
    }

    @Test(expected = CertificadoPropositoException.class)
    public void certificadoSemUsoDeAssinaturaNaoAssina() throws Exception {
        // Signing with the root's own key and certificate is refused with
        // CertificadoPropositoException.
        AssinaturaFachada.getInstancia().assinarConteudoDetached(TestePki.chavesRaiz.getPrivate(), TestePki.raiz,
                CONTEUDO);
    }
}

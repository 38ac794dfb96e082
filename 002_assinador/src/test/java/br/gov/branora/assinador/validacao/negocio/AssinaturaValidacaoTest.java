package br.gov.branora.assinador.validacao.negocio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import br.gov.branora.assinador.TestePki;
import br.gov.branora.assinador.assinatura.negocio.AssinaturaFachada;
import br.gov.branora.assinador.comum.excecoes.certificado.CertificadoPropositoException;
import br.gov.branora.assinador.gerencia.negocio.Assinatura;
import br.gov.branora.assinador.gerencia.negocio.CertificadoChave;
import br.gov.branora.assinador.gerencia.negocio.Envelope;
import br.gov.branora.assinador.gerencia.negocio.GerenciaFachada;

import java.security.PrivateKey;
import java.security.SignatureException;
import java.security.cert.X509Certificate;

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
        CertificadoChave cc = gerencia.getCertificadoChave(TestePki.raiz.getSubjectX500Principal().getName(),
                TestePki.usuario.getSerialNumber());
        chave = gerencia.getChavePrivada(cc);
        certificado = cc.getCertificado();
        validacao = ValidacaoFachada.getInstancia();
    }

    private static void validar(Envelope envelope, byte[] conteudo) throws Exception {
        Assinatura assinatura = envelope.getAssinaturas().iterator().next();
        X509Certificate signatario = envelope.getCertificado(assinatura.getSeletorCertificado()).getCertificado();
        validacao.validarAssinaturaConteudo(assinatura, signatario.getPublicKey(), conteudo, envelope.getIdTipoConteudo());
    }

    @Test
    public void envelopesAttachedEDetachedValidamEAlteradoFalha() throws Exception {
        AssinaturaFachada fachada = AssinaturaFachada.getInstancia();
        Envelope attached = new Envelope(fachada.assinarConteudoAttached(chave, certificado, CONTEUDO).getEnvelope());
        assertArrayEquals(CONTEUDO, attached.getConteudo());
        validar(attached, attached.getConteudo());

        Envelope detached = new Envelope(fachada.assinarConteudoDetached(chave, certificado, CONTEUDO).getEnvelope());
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

    @Test(expected = CertificadoPropositoException.class)
    public void certificadoSemUsoDeAssinaturaNaoAssina() throws Exception {
        AssinaturaFachada.getInstancia().assinarConteudoDetached(TestePki.chavesRaiz.getPrivate(), TestePki.raiz,
                CONTEUDO);
    }
}

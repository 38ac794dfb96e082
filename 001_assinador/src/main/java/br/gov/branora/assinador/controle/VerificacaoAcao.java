package br.gov.branora.assinador.controle;

import br.gov.branora.assinador.comum.excecoes.envelope.EnvelopeException;
import br.gov.branora.assinador.comum.excecoes.envelope.EnvelopeParsingException;
import br.gov.branora.assinador.gerencia.negocio.Envelope;
import br.gov.branora.assinador.modelo.AssinadorFachada;
import br.gov.branora.assinador.modelo.excecao.CertificadoException;
import br.gov.branora.assinador.modelo.vo.MensagemVo;

import java.io.File;
import java.io.IOException;
import java.security.cert.X509Certificate;
import java.util.Collection;

/**
 * Esta classe implementa as ações do módulo Verifica documento.
 */
public class VerificacaoAcao {

    /**
     * Controller for the Verify document module.
     */
    private AssinadorFachada fachada = AssinadorFachada.getInstancia();
    
    /**
     * Verifica as assinaturas de um envelope a partir de um arquivo. Antes da
     * verificação, atualiza as LCRs locais desatualizadas.
     *
     * @param envelope
     * @throws IOException
     * @throws EnvelopeException
     * @see AssinadorFachada#gerarEnvelope(File) 
     * @see GerenciaAcao#atualizarLCR(br.gov.branora.assinador.gerencia.negocio.Envelope, java.io.File) 
     * @see AssinadorFachada#verificarAssinatura(br.gov.branora.assinador.gerencia.negocio.Envelope, java.io.File) 
     */
    public Collection<MensagemVo> verificar(File envelope) throws IOException, EnvelopeException {
        // efetua o parsing do envelope contido no arquivo de assinatura
        Envelope envelopeLido = fachada.gerarEnvelope(envelope);
        // LCRs are updated before verification so that revocation checks use current lists.
        // Failures there are only logged and verification still runs.
        GerenciaAcao gerenciaAcao = new GerenciaAcao();
        // verifica se tem LCRs locais desatualizadas
        gerenciaAcao.atualizarLCR(envelopeLido, envelope);
        // verifica as assinaturas do envelope
        return fachada.verificarAssinatura(envelopeLido, envelope);
    }

    /**
     * Efetua o parsing de um arquivo envelope (assinado).
     *
     * @param envelope
     * @throws IOException
     * @throws EnvelopeParsingException
     * @see AssinadorFachada#abrirArquivoAssinado(java.io.File)
     */
    public void abrirArquivoAssinado(
            File envelope) throws IOException, EnvelopeParsingException {
        // IOException and EnvelopeParsingException reach the caller. Any other exception is only
        // logged, so the method returns normally.
        try {
            fachada.abrirArquivoAssinado(envelope);
        } catch (IOException ex) {
            throw ex;
        } catch (EnvelopeParsingException ex) {
            throw ex;
        } catch(Exception e) {
            // gera o log de erro
            fachada.gerarLogManutencaoErro(e.getMessage(), e);
        }
    }

    /**
     * Executa todas as validações dos certificados contidos em uma cadeia de
     * certificados.
     *
     * @param certificado
     * @throws CertificadoException 
     * @see AssinadorFachada#validar(java.security.cert.X509Certificate) 
     */
    public void validarTodos(X509Certificate certificado) throws CertificadoException{
        // CertificadoException passes through unchanged. Other exceptions are logged and rethrown
        // as an unchecked SecurityException.
        try {
            fachada.validar(certificado);
        } catch(CertificadoException e) {
            throw e;
        } catch(Exception e) {
            // gera o log de erro
            fachada.gerarLogManutencaoErro(e.getMessage(), e);
            throw new SecurityException(e.getMessage(), e);
        }
    }

    /**
     * Executa as validações dos certificados contidos em uma cadeia de certificados.
     *
     * @param certificado
     * @throws CertificadoException
     * @see AssinadorFachada#validarData(java.security.cert.X509Certificate)
     * @see AssinadorFachada#validarCadeia(java.security.cert.X509Certificate)
     * @see AssinadorFachada#validarRevogacao(java.security.cert.X509Certificate)
     */
    public void validar(X509Certificate certificado) throws CertificadoException {
        // The order is validity date, then chain, then revocation. The first failure stops the
        // remaining checks.
        try {
            // valida a data do certificado
            fachada.validarData(certificado);
            // valida a cadeia do certificado
            fachada.validarCadeia(certificado);
            // valida a revogação do certificado
            fachada.validarRevogacao(certificado);
        } catch (CertificadoException ex) {
            throw ex;
        } catch(Exception e) {
            // gera o log de erro
            fachada.gerarLogManutencaoErro(e.getMessage(), e);
            // Wraps unexpected exceptions so that callers only have to declare
            // CertificadoException.
            throw new SecurityException(e.getMessage(), e);
        }
    }
    
}

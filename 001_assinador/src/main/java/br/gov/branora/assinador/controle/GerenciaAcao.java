package br.gov.branora.assinador.controle;

import br.gov.branora.assinador.comum.excecoes.certificado.CertificadoNaoEncontradoException;
import br.gov.branora.assinador.gerencia.negocio.ArmazemChaveInfo;
import br.gov.branora.assinador.gerencia.negocio.Certificado;
import br.gov.branora.assinador.gerencia.negocio.CertificadoChave;
import br.gov.branora.assinador.gerencia.negocio.Envelope;
import br.gov.branora.assinador.gerencia.negocio.LCR;
import br.gov.branora.assinador.modelo.AssinadorFachada;
import br.gov.branora.assinador.modelo.vo.ArmazemCertificadosChaveVo;
import br.gov.branora.assinador.modelo.vo.MensagemVo;
import br.gov.branora.assinador.visao.paineis.comum.MensagemPanel;
import br.gov.branora.assinador.visao.paineis.comum.Popup;
import br.gov.branora.assinador.visao.paineis.gerenciarcertificado.AlertaAtualizacaoLCR;
import br.gov.branora.assinador.visao.util.PropriedadesUtil;
import br.gov.branora.assinador.visao.util.SwingUtils;

import java.awt.Frame;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertStoreException;
import java.security.cert.CertificateException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.naming.AuthenticationException;

/**
 * Controller for managing certificates and LCRs. The LCR methods catch every exception and only
 * log it.
 */
public class GerenciaAcao {
    
    private LogAcao log = new LogAcao();
    private PropriedadesUtil strings = PropriedadesUtil.getStringsLocais();
    private AssinadorFachada fachada = AssinadorFachada.getInstancia();
    
    /**
     * Lista todos os certificados do usuário.
     *
     * @see AssinadorFachada#listarMeusCertificados()
     */
    public Collection<Certificado> listarMeusCertificados() throws CertStoreException {
        return fachada.listarMeusCertificados();
    }
    
    /**
     * Lista todos os certificados que são CA.
     *
     * @see AssinadorFachada#listarCertificadosCA()
     */
    public Collection<Certificado> listarCertificadosCA() throws CertStoreException {
        return fachada.listarCertificadosCA();
    }

    /**
     * Lista todos os certificados que são raiz.
     *
     * @see AssinadorFachada#listarCertificadosROOT()
     */
    public Collection<Certificado> listarCertificadosROOT() throws CertStoreException {
        return fachada.listarCertificadosROOT();
    }

    /**
     * Lista todos os certificados ICP Brasil.
     *
     * @see AssinadorFachada#listarCertificadosICPBrasil()
     */
    public Collection<Certificado> listarCertificadosICPBrasil() throws CertStoreException {
        return fachada.listarCertificadosICPBrasil();
    }

    /**
     * Lista todos os certificados.
     *
     * @see AssinadorFachada#listarTodosCertificados()
     */
    public Collection<Certificado> listarTodosCertificados() throws CertStoreException {
        return fachada.listarTodosCertificados();
    }

    /**
     * Lista todos os armazéns de certificados dos tokens e SmartCards.
     *
     * @return Lista de {@link ArmazemCertificadosChaveVo}.
     * @see ArmazemChaveInfo
     * @see AssinadorFachada#listarCertificadosChaves()
     */
    public Collection<ArmazemCertificadosChaveVo> listarCertificadosChaves() {
        return fachada.listarCertificadosChaves();
    }
    
     /**
     * Filtra os certificados ICP Brasil.
     *
     * @param certificadosChave
     * @return Lista de certificados
     */
    public Collection<CertificadoChave> filtrarCertificadosICPBrasil(Collection<CertificadoChave> certificadosChave) throws CertStoreException {
        return fachada.filtrarCertificadosICPBrasil(certificadosChave);
    }
    
     /**
     * Lista os certificados de um armazém de chaves.
     *
     * @return Lista de {@link CertificadoChave}.
     * @param armazemChaveInfo
     * @see ArmazemChaveInfo
     * @see AssinadorFachada#listarCertificados(ArmazemChaveInfo)
     */
    public Collection<CertificadoChave> listarCertificados(
            ArmazemChaveInfo armazemChaveInfo)
            throws NoSuchAlgorithmException, CertificateException,
            KeyStoreException, AuthenticationException, FileNotFoundException {
        return fachada.listarCertificados(armazemChaveInfo);
    }
    
    /**
     * Recupera a cadeia de certificados de um certificado.
     *
     * @param certificado
     * @see AssinadorFachada#recuperarCadeia(Certificado)
     */
    public Collection recuperarCadeia(Certificado certificado) throws CertStoreException {
        return fachada.recuperarCadeia(certificado);
    }
    
    /**
     * Recupera o certificado raiz de um certificado.
     *
     * @param certificado
     * @see AssinadorFachada#recuperarRaiz
     */
    public Certificado recuperarRaiz(Certificado certificado) throws CertStoreException {
        // Passes the inner X509 certificate, not the Certificado wrapper. A null certificado
        // throws NullPointerException here.
        return fachada.recuperarRaiz(certificado.getCertificado());
    }
    
    /**
     * Gera um certificado a partir de um certificado X509.
     *
     * @param certificado
     * @see AssinadorFachada#gerarCertificado(java.security.cert.X509Certificate)
     */
    public Certificado gerarCertificado(final X509Certificate certificado) {
        return fachada.gerarCertificado(certificado);
    }
    
    /**
     * Obtém os certificados sem LCR locais a partir de um certificado e, caso
     * existam, atualiza as LCRs locais. Esta operação irá gerar um log no caso
     * de não existirem certificados ou ocorrer uma exceção.
     *
     * @param certificado Certificado a ser verificado.
     * @see
     * GerenciaAcao#atualizarLCR(Envelope,
     * File)
     */
    public void atualizarLCR(X509Certificate certificado) {
        // A missing certificate is logged as a warning. Any other failure is logged as an error
        // and never reaches the caller.
        try {
            // obtem todos os certificados ou certificado sem LCR locais
            Collection certs = fachada.obterCertificadosSemLCRsLocais(certificado);
            // When nothing is returned, no LCR is updated and no dialog is shown.
            if(certs != null && !certs.isEmpty()) {atualizarLCR(certs);}
        } catch(CertificadoNaoEncontradoException e) {
            log.gerarLogManutencaoAviso(e.getMessage());
        } catch(CertStoreException e) {
            log.gerarLogManutencaoErro(e.getMessage(), e);
        } catch(Exception e) {
            log.gerarLogManutencaoErro(e.getMessage(), e);
        }
    }
    
    /**
     * Atualiza as LCR locais contidas no armazém CA do Assinador.
     *
     * @param envelope Envelope a ser usado com as verificações das assinaturas contidas.
     * @param arquivo Arquivo a ser usado para verificar as assinaturas.
     * @see AssinadorFachada#atualizarLCRs(java.util.Collection)
     */
    public void atualizarLCR(Envelope envelope, File arquivo) {
        // Same handling as the X509Certificate overload, but the certificates come from the
        // envelope and file.
        try {
            // obtem todos os certificados ou certificado sem LCR locais
            Collection certs = fachada.obterCertificadosSemLCRsLocais(envelope, arquivo);
            if(certs != null && !certs.isEmpty()) {atualizarLCR(certs);}
        } catch(CertificadoNaoEncontradoException e) {
            log.gerarLogManutencaoAviso(e.getMessage());
        } catch(CertStoreException e) {
            log.gerarLogManutencaoErro(e.getMessage(), e);
        } catch(Exception e) {
            log.gerarLogManutencaoErro(e.getMessage(), e);
        }
    }
    
    /**
     * Atualiza as LCR locais contidas no armazém CA do Assinador.
     *
     * @param certificados
     */
    private void atualizarLCR(Collection<X509Certificate> certificados) {
        // Security and IO failures are logged as warnings; everything else as errors. The user
        // sees only a success popup.
        try {
            boolean atualizar = true;
            // caso não seja para atualizar automaticamente as LCRs, pede a autorização do usuário
            if(!fachada.isAtualizacaoAutomaticaLCRs()) {
                // The user is asked first when automatic updating is off. A negative answer skips
                // the update completely.
                atualizar = AlertaAtualizacaoLCR.abrir(SwingUtils.obterFrameAtual());
            }
            if(atualizar) {
                // resultado da operação
                Collection<MensagemVo> resultado = new ArrayList<MensagemVo>();
                // atualiza as LCR
                Collection<X509CRL> lcrs = fachada.atualizarLCRs(certificados);
                Iterator iterator = lcrs.iterator();
                while(iterator.hasNext()) {
                    // One message per returned LCR, built from its version, optional number and
                    // next update date.
                    final X509CRL x509crl = (X509CRL) iterator.next();
                    LCR lcr = fachada.gerarLCR(x509crl);
                    StringBuilder builder = new StringBuilder();
                    builder.append(strings.get("gerenciarcertificado.lcr.atualizacao.versao"));
                    builder.append(" ").append(lcr.getLcr().getVersion());
                    // The number part is left out when the LCR has no number.
                    if(lcr.getNumero() != null) {
                        builder.append(" - ");
                        builder.append(strings.get("gerenciarcertificado.lcr.atualizacao.numero"));
                        builder.append(": ").append(lcr.getNumero());
                    }
                    // getNextUpdate may be null for a CRL, and format would fail on it. That
                    // failure falls into the generic catch.
                    String data = DateFormat.getInstance().format(x509crl.getNextUpdate());
                    builder.append(" - ").append(strings.get("gerenciarcertificado.lcr.atualizacao.validade")).append(" ").append(data);
                    resultado.add(new MensagemVo(MensagemVo.SUCESSO, builder));
                }
                informarResultado(resultado);
            }
        } catch(GeneralSecurityException e) {
            log.gerarLogManutencaoAviso(e.getMessage(), e);
        } catch(IOException e) {
            log.gerarLogManutencaoAviso(e.getMessage(), e);
        } catch(Exception e) {
            log.gerarLogManutencaoErro(e.getMessage(), e);
        }
    }
    
    /**
     * Informa os resultados da operação ao usuário.
     *
     * @param resultado
     */
    private void informarResultado(
            Collection<MensagemVo> resultado) {
        // informa ao usuário os resultados da atualização
        if(!resultado.isEmpty()) {
            // The popup appears only when at least one LCR was updated; an empty result shows
            // nothing.
            Frame frame = SwingUtils.obterFrameAtual();
            String titulo = strings.get("gerenciarcertificado.lcr.atualizacao.sucesso");
            Popup popup = new Popup(frame,
                    new MensagemPanel(titulo, resultado), 440, 300);
            popup.setTitle(
                    strings.get("gerenciarcertificado.lcr.atualizacao.confirmacao"));
            popup.setVisible(true);
        }
    }

}

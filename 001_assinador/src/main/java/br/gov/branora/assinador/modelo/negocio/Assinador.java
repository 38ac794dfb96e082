/*
 * Signs one file with a certificate's private key, writes the envelope to disk and, when enabled,
 * obtains and saves a time stamp for that signature. assinar runs a fixed sequence: log
 * certificate details, read the whole file into memory, sign, write the .p7s, request the time
 * stamp, write the .tsr. The private steps pass results through the fields conteudoFile, conteudo,
 * assinatura and carimbo instead of parameters, so they only work in the order assinar calls them.
 */
package br.gov.branora.assinador.modelo.negocio;

import br.gov.branora.assinador.assinatura.negocio.Assinatura;
import br.gov.branora.assinador.assinatura.negocio.AssinaturaFachada;
import br.gov.branora.assinador.comum.excecoes.carimbotempo.CarimboTempoException;
import br.gov.branora.assinador.comum.excecoes.certificado.CertificadoPropositoException;
import br.gov.branora.assinador.comum.util.ConversorUtil;
import br.gov.branora.assinador.gerencia.negocio.Certificado;
import br.gov.branora.assinador.gerencia.negocio.CertificadoChave;
import br.gov.branora.assinador.gerencia.negocio.GerenciaFachada;
import br.gov.branora.assinador.gerencia.negocio.LCR;
import br.gov.branora.assinador.modelo.dominio.DominioTipoEmpacotamento;
import br.gov.branora.assinador.modelo.negocio.configuracoes.ConfiguracaoAssinatura;
import br.gov.branora.assinador.modelo.negocio.configuracoes.ConfiguracaoCarimboTempo;
import br.gov.branora.assinador.modelo.negocio.configuracoes.ConfiguracaoProxy;
import br.gov.branora.assinador.modelo.negocio.configuracoes.Configuracoes;
import br.gov.branora.assinador.modelo.util.PropriedadesUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.security.PrivateKey;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.StringTokenizer;

import javax.naming.AuthenticationException;

/**
 * Assina o conteudo do arquivo passado
 */
public class Assinador extends Constantes {

    /**
     * pacote de propriedades
     */
    private static PropriedadesUtil strings = PropriedadesUtil.getInstancia();

    /**
     * Signature and proxy settings are read from the configuration singleton once, when the
     * instance is built; gerarCarimbo instead looks up the time-stamp settings on each call.
     */
    private ConfiguracaoAssinatura configAssinatura = GerenteConfiguracoes
            .getInstancia().getConfiguracoes().getAssinatura();

    private ConfiguracaoProxy configProxy = GerenteConfiguracoes.getInstancia()
            .getConfiguracoes().getProxy();

    private GerenteLog log = GerenteLog.getInstancia();

    private GerenciaFachada gerencia = GerenciaFachada.getInstancia();

    /**
     * Set by assinar (conteudoFile, conteudo), gerarAssinatura (assinatura) and carimbar
     * (carimbo), and read by the later steps.
     */
    private File conteudoFile;

    private byte[] conteudo;

    private Assinatura assinatura;

    private byte[] carimbo;

    public void assinar(File arquivo, CertificadoChave certificadoChave)
            throws IOException, AuthenticationException,
            UnrecoverableKeyException, CarimboTempoException,
            SignatureException, CertificadoPropositoException {

        // Backslashes become forward slashes only for the log text; the file is opened through the
        // File object itself.
        String nomeArquivo = corrigirDiretorio(arquivo.getAbsolutePath());

        log.gerarLogUsuarioSucesso(strings.get(
                "log.sucesso.assinatura.assinando.arquivo", nomeArquivo));

        log.gerarLogUsuarioSucesso(strings.get(
                "log.sucesso.assinatura.versao.assinador", VERSAO_ASSINADOR));

        // gerarLogCertificado catches every exception, so a problem reading certificate or CRL
        // data never stops the signing.
        gerarLogCertificado(certificadoChave.getCertificado());

        conteudoFile = arquivo;

        log.gerarLogUsuarioSucesso(strings.get(
                "log.sucesso.assinatura.abrindo.arquivo", nomeArquivo));

        // The whole file is loaded into memory; the finally block closes the stream even when
        // reading fails.
        InputStream stream = new FileInputStream(conteudoFile);

        try {
            conteudo = ConversorUtil.streamToBytes(stream);
        } finally {
            stream.close();
        }

        gerarAssinatura(certificadoChave);

        // The envelope is written before the time stamp is requested, so if gerarCarimbo throws
        // the .p7s is already on disk; gravarCarimbo needs this directory to put the .tsr beside
        // it.
        String dir = gravarAssinatura();

        gerarCarimbo();

        gravarCarimbo(dir);

        log.gerarLogUsuarioSucesso(strings.get(
                "log.sucesso.assinatura.fechando.arquivo", nomeArquivo));

        log.gerarLogUsuarioSucesso(strings
                .get("log.sucesso.assinatura.realizada.sucesso"));
    }

    /**
     * Logs serial number and validity, then the CRL's version, last update and number only when a
     * CRL was found and has a number. Any exception is printed, logged for maintenance and
     * dropped.
     */
    private void gerarLogCertificado(X509Certificate certificado) {
        try {
            Certificado cert = gerencia.gerarCertificado(certificado);

            X509CRL lcrX509 = gerencia.recuperarLCRRepositorio(certificado);

            LCR lcr = gerencia.gerarLCR(lcrX509);

            log.gerarLogUsuarioSucesso(strings
                    .get("log.sucesso.assinatura.numero.serial.certificado",
                            cert.getNumeroSerie() + ""));
            log.gerarLogUsuarioSucesso(strings.get(
                    "log.sucesso.assinatura.prazo.validade.certificado",
                    new String[] {
                    cert.getInicioValidade() + "",
                    cert.getFimValidade() + "" }));
            if (lcrX509 != null) {
                log.gerarLogUsuarioSucesso(strings.get(
                        "log.sucesso.assinatura.versao.x509.lcr",
                        lcrX509.getVersion() + ""));
                log.gerarLogUsuarioSucesso(strings.get(
                        "log.sucesso.assinatura.ultima.atualizacao",
                        lcrX509.getThisUpdate() + ""));

                if (lcr.getNumero() != null) {
                    log.gerarLogUsuarioSucesso(strings.get(
                            "log.sucesso.assinatura.numero.lcr",
                            lcr.getNumero().longValue() + ""));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            log.gerarLogManutencaoErro(e.getMessage(), e);
        }
    }

    /**
     * Realiza a assinatura do conteudo passado
     *
     *
     * @throws SignatureException
     * @throws CertificadoPropositoException
     * @throws AuthenticationException
     * @throws UnrecoverableKeyException
     */
    private void gerarAssinatura(CertificadoChave certificadoChave)
            throws SignatureException, CertificadoPropositoException,
            AuthenticationException, UnrecoverableKeyException {
        if (conteudo == null) {
            throw new NullPointerException(
                    strings.get("assinador.erro.assinar.conteudo.vazio"));
        }

        AssinaturaFachada assinaturaFachada = AssinaturaFachada.getInstancia();

        String tipo = configAssinatura.getTipoEmpacotamento();
        
        try {
        	PrivateKey chavePrivada = GerenciaFachada.getInstancia().getChavePrivada(certificadoChave);
        	
        	// Constant-first equals keeps a null tipo from throwing: only the ANEXADA value gives
        	// an attached signature; anything else, null included, gives a detached one.
        	if (DominioTipoEmpacotamento.ANEXADA.getTipo().equals(tipo)) {
        		assinatura = assinaturaFachada.assinarConteudoAttached(chavePrivada,
        				certificadoChave.getCertificado(), conteudo);
        	} else {
        		assinatura = assinaturaFachada.assinarConteudoDetached(chavePrivada,
        				certificadoChave.getCertificado(), conteudo);
        	}
        } catch (AuthenticationException e) {
            gerarLogErro(e.getMessage());
            throw e;
        } catch (UnrecoverableKeyException e) {
        	gerarLogErro(e.getMessage());
        	throw e;
        } catch (CertificadoPropositoException e) {
        	gerarLogErro(e.getMessage());
        	throw e;
        } catch (Exception e) {
            gerarLogErro(e.getMessage());
            throw new SignatureException(e.getMessage(), e);
        } 
    }

    /**
     * Writes a generic failure line and then the reason, which may be a null exception message.
     */
    private void gerarLogErro(String motivo) {
        log.gerarLogUsuarioErro(strings
                .get("log.erro.assinatura.falha.operacao"));
        log.gerarLogUsuarioErro(strings
                .get("log.erro.assinatura.motivo", motivo));
    }

    /**
     * Runs only when a signature with content exists and time stamping is enabled. The secondary
     * server is tried only if the primary did not succeed; a missing address or port, or a
     * non-numeric port, skips that server. Example: empty primary address and valid secondary →
     * warning logged, secondary stamps. If neither succeeds, CarimboTempoException names the file.
     */
    private void gerarCarimbo() throws CarimboTempoException {

        Configuracoes config = GerenteConfiguracoes.getInstancia()
                .getConfiguracoes();

        ConfiguracaoCarimboTempo configCarimboTempo = config.getCarimboTempo();

        if (assinatura != null && assinatura.getAssinatura() != null && configCarimboTempo.isHabilitarCarimbo()) {

            boolean carimbado = false;

            try {
                String endereco = configCarimboTempo.getEnderecoPrimario();
                validarEnderecoInformado(endereco, configCarimboTempo
                        .getPortaPrimaria());
                int porta = Integer.parseInt(configCarimboTempo
                        .getPortaPrimaria());
                carimbado = carimbar(endereco, porta);
            } catch (NumberFormatException e) {
                log.gerarLogManutencaoErro(e.getMessage(), e);
                gerarLogErro(e.getMessage());
            } catch (NullPointerException e) {
                gerarLogErro(e.getMessage());
                log.gerarLogManutencaoAviso(strings
                        .get("assinador.log.carimbo.tempo.endereco.primario.vazio"));
            }

            if (!carimbado) {
                try {
                    String endereco = configCarimboTempo
                            .getEnderecoSecundario();
                    validarEnderecoInformado(endereco, configCarimboTempo
                            .getPortaSecundaria());
                    int porta = Integer.parseInt(configCarimboTempo
                            .getPortaSecundaria());
                    carimbado = carimbar(endereco, porta);
                } catch (NumberFormatException e) {
                    gerarLogErro(e.getMessage());
                    log.gerarLogManutencaoErro(e.getMessage(), e);
                } catch (NullPointerException e) {
                    String s = strings.get("assinador.log.carimbo.tempo.endereco.secundario.vazio");
                    log.gerarLogManutencaoAviso(s);
                }
            }
            if (!carimbado) {
                String msg = strings.get("assinador.erro.obtencao.carimbo.tempo", conteudoFile.getName());
                gerarLogErro(msg);
                throw new CarimboTempoException(msg);
            }
        }
    }

    /**
     * Stores the server's reply in carimbo and returns true; any exception is logged for user and
     * maintenance and becomes false, letting gerarCarimbo fall back to the other server.
     */
    private boolean carimbar(String endereco, int porta) {

        AssinaturaFachada assinaturaFachada = AssinaturaFachada.getInstancia();

        InetSocketAddress address = new InetSocketAddress(endereco, porta);

        boolean isProxy = true;

        try {
            // An entry matches when, trimmed and ignoring case, it appears anywhere in the
            // address. Example: semProxy "localhost, intranet" and address "tsa.intranet.local" →
            // "TSA.INTRANET.LOCAL" contains "INTRANET", so isProxy becomes false.
            StringTokenizer tokens = new StringTokenizer(configProxy.getSemProxy(), ",");

            // enderecos listados em "sem proxy" sao acessados diretamente
            if (tokens != null) {
                while (tokens.hasMoreElements()) {
                    String token = tokens.nextToken().trim();
                    if (endereco.toUpperCase().contains(token.toUpperCase())) {
                        isProxy = false;
                        break;
                    }
                }
            } else {
                String semProxy = configProxy.getSemProxy();
                if (endereco.toUpperCase().contains(semProxy)) {
                    isProxy = false;
                }
            }

            Proxy proxy = obterProxyCarimbo();

            // The proxy is used only when configured and no semProxy entry matched; otherwise the
            // facade connects directly.
            if (proxy != null && isProxy) {
                carimbo = assinaturaFachada.carimbar(address, proxy, assinatura);
            } else {
                carimbo = assinaturaFachada.carimbar(address, assinatura);
            }

            return true;

        } catch (Exception e) {

            gerarLogErro(e.getMessage());
            log.gerarLogManutencaoErro(e.getMessage(), e);
            return false;
        }
    }

    /**
     * Returns a SOCKS proxy when enabled, else null; a non-numeric port becomes 0 instead of
     * failing.
     */
    private Proxy obterProxyCarimbo() {

        if (configProxy.isHabilitarProxy()) {

            String endereco = configProxy.getEndereco();

            int porta;

            try {
                porta = Integer.parseInt(configProxy.getPorta());

            } catch (NumberFormatException e) {
                porta = 0;
            }

            InetSocketAddress socketAddress = new InetSocketAddress(endereco, porta);

            return new Proxy(Proxy.Type.SOCKS, socketAddress);

        }

        return null;
    }

    /**
     * Grava o envelope no local especificado.
     *
     * @return diretorio onde o envelope foi gravado
     * @throws IOException
     */
    private String gravarAssinatura() throws IOException {

        // With usarLocalPadrao and a non-empty local the envelope goes to that directory,
        // otherwise next to the source. Example: /docs/a.pdf → /docs/a.pdf.p7s, or with local
        // /saida → /saida/a.pdf.p7s.
        String diretorio = null;
        String enderecoArquivo = null;
        String enderecoEnvelope = null;

        String local = configAssinatura.getLocal();

        boolean isLocalPadrao = configAssinatura.isUsarLocalPadrao();

        if (isLocalPadrao && local != null && !"".equals(local)) {

            diretorio = configAssinatura.getLocal() + BARRA;

            enderecoEnvelope = diretorio + conteudoFile.getName() + EXT_PKCS7;

        } else {

            enderecoEnvelope = conteudoFile.getPath() + EXT_PKCS7;
        }

        String tipo = configAssinatura.getTipoEmpacotamento();

        // For a detached signature in the configured directory, the original content is copied
        // there too so it sits beside its .p7s.
        if (diretorio != null && DominioTipoEmpacotamento.SEPARADA.getTipo().equals(tipo)) {

            enderecoArquivo = diretorio + conteudoFile.getName();

            gravarArquivo(conteudo, enderecoArquivo);
        }

        if (assinatura != null) {

            gravarArquivo(assinatura.getEnvelope(), enderecoEnvelope);
        }

        // Ends with the separator so gravarCarimbo can append a file name; e.g. /docs/ for
        // /docs/a.pdf without a default local.
        return (diretorio != null) ? diretorio : conteudoFile.getParent()
                + BARRA;
    }

    /**
     * Writes the reply as the file name plus .tsr in the envelope's directory, e.g.
     * /docs/a.pdf.tsr; nothing is written while carimbo is null.
     */
    private void gravarCarimbo(String diretorio) throws IOException {
        if (carimbo != null) {
            gravarArquivo(carimbo, diretorio + conteudoFile.getName()
                    + EXT_CARIMBO_TEMPO);
        }
    }

    private void gravarArquivo(byte[] arquivo, String endereco)
            throws IOException {
        log.gerarLogUsuarioSucesso(strings.get(
                "log.sucesso.assinatura.gerando.arquivo",
                corrigirDiretorio(endereco)));

        // Overwrites any existing file at that path; the stream is closed even if write fails.
        OutputStream s = new FileOutputStream(endereco);

        try {
            s.write(arquivo);

            s.flush();
        } finally {
            s.close();
        }

    }

    /**
     * A NullPointerException with no message signals the missing value; gerarCarimbo catches it to
     * move on to the next server.
     */
    private void validarEnderecoInformado(String endereco, String porta) {
        if (endereco == null || "".equals(endereco) || porta == null
                || "".equals(porta)) {
            throw new NullPointerException();
        }
    }

    /**
     * replaceAll takes a regular expression; the escape matches one backslash, so C:\dados\a.pdf
     * becomes C:/dados/a.pdf.
     */
    private String corrigirDiretorio(String diretorio) {
        return diretorio.replaceAll("\\x5c", "/");
    }
}

/*
 * Runs the "protocolar" command-line service: it reads a required timestamp file (-tsatual) and an
 * optional earlier protocol file (-tsprotocolo), then builds a new protocol through Protocolo
 * using the user's certificate and private key, trying each timestamp server in turn. It writes
 * the resulting timestamp and protocol beside the input file or into the -destino directory. The
 * base class drives the order: flags are parsed, both files are read into byte arrays, executar
 * runs, and finally the XML summary is written next to tsAtualFile. The single "protocolo" process
 * is recorded in that XML either as success or as a message code chosen by exception type.
 */
package br.gov.branora.assinador.api.local;

import br.gov.branora.assinador.api.DominioStatusProcesso;
import br.gov.branora.assinador.comum.excecoes.AssinaturaException;
import br.gov.branora.assinador.comum.excecoes.carimbotempo.CarimboTempoException;
import br.gov.branora.assinador.comum.excecoes.carimbotempo.ConexaoCarimboTempoException;
import br.gov.branora.assinador.comum.excecoes.envelope.EnvelopeException;
import br.gov.branora.assinador.comum.excecoes.protocolo.ProtocoloException;
import br.gov.branora.assinador.comum.util.ConversorUtil;
import br.gov.branora.assinador.gerencia.negocio.CertificadoChave;
import br.gov.branora.assinador.gerencia.negocio.GerenciaFachada;
import br.gov.branora.assinador.protocolo.negocio.Protocolo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.security.InvalidParameterException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Iterator;

import javax.naming.AuthenticationException;

class ProtocoladorLocal extends ServicoLocalAbstrato {

    /**
     * Appended to the full name of the -tsatual file, so an input "carimbo.tsr" yields
     * "carimbo.tsr.ptc".
     */
    protected static final String EXTENSAO_PROTOCOLO = ".ptc";
    private static final String PARAM_LOCAL_TS_ATUAL = "-tsatual";
    private static final String PARAM_LOCAL_TS_PROTO = "-tsprotocolo";
    private static final String PROCESSO_PROTOCOLO = "protocolo";
    private String tsProtocolo = null;
    private String tsAtual = null;
    /**
     * Set only after configurarParametrosEspecificos passes the -tsatual check; while it is null,
     * the base class writes no XML summary.
     */
    private File tsAtualFile = null;
    /**
     * Stays null when -tsprotocolo is absent, and is then passed as null to
     * Protocolo.addProtocolo.
     */
    private byte[] bytesTsProtocolo = null;
    private byte[] bytesTsAtual = null;

    public ProtocoladorLocal() {
        // Registers the process in the XML generator up front, so later status and error calls on
        // the same name have an entry to update.
        addProcessoXML(PROCESSO_PROTOCOLO);
    }

    @Override
    protected File retornoProcessoFile() {
        return tsAtualFile;
    }

    @Override
    protected void carregarParametrosEspecificos(final String[] parametros) {
        // The bound i + 1 < length guarantees that a value follows each flag, so a flag given as
        // the last argument is ignored. For {"-tsatual", "a.tsr"}, i=0 matches and ++i reads index
        // 1; the loop's i++ then makes i=2 and the loop ends. Flags match case-insensitively, and
        // a repeated flag keeps its last value.
        for (int i = 0; i + 1 < parametros.length; i++) {
            final String parametro = parametros[i];
            if (PARAM_LOCAL_TS_ATUAL.equalsIgnoreCase(parametro)) {
                tsAtual = parametros[++i];
            } else if (PARAM_LOCAL_TS_PROTO.equalsIgnoreCase(parametro)) {
                tsProtocolo = parametros[++i];
            }
        }
    }

    @Override
    protected void configurarParametrosEspecificos() throws Exception {
        // -tsatual is the only mandatory flag here. Because this exception carries a message,
        // iniciar prints that message instead of the usage text.
        if (tsAtual == null) {
            final String chave = "excecao.api.local.parametro.obrigatorio";
            final String msg = STRINGS.get(chave, PARAM_LOCAL_TS_ATUAL);
            throw new InvalidParameterException(msg);
        }

        tsAtualFile = new File(tsAtual);
        // Reads the whole file into memory. A missing file raises FileNotFoundException, and
        // iniciar prints its message.
        bytesTsAtual = ConversorUtil.streamToBytes(new FileInputStream(tsAtualFile));

        if (tsProtocolo != null) {
            bytesTsProtocolo = ConversorUtil.streamToBytes(new FileInputStream(tsProtocolo));
        }
    }

    @Override
    protected void imprimirParametrosEspecificos() {
        StringBuilder builder = new StringBuilder(PARAM_LOCAL_TS_ATUAL);
        builder.append("       ").append(STRINGS.get("rotulo.api.local.protocolo.param.tsatual"));
        System.out.println(builder);
        System.out.println();

        builder = new StringBuilder(PARAM_LOCAL_TS_PROTO);
        builder.append("   ").append(STRINGS.get("rotulo.api.local.protocolo.param.tsprotocolo"));
        System.out.println(builder);
        System.out.println();
    }

    @Override
    protected void executar() throws Exception {
        // Holds the caught exception so it can be rethrown after its code is recorded, which lets
        // iniciar print its message. Exceptions not listed below, such as AssinaturaException,
        // leave executar without an error entry.
        Exception exception = null;
        try {
            gerarProtocolo();
            // Success is recorded only after both output files have been written.
            setStatusProcessoXML(PROCESSO_PROTOCOLO, DominioStatusProcesso.SUCESSO);
        } catch (AuthenticationException e) {
            exception = e;
            addErroProcessoXML(PROCESSO_PROTOCOLO, "MSG043", e.getMessage());
        } catch (EnvelopeException e) {
            exception = e;
            addErroProcessoXML(PROCESSO_PROTOCOLO, "MSG049", e.getMessage());
        } catch (IOException e) {
            exception = e;
            addErroProcessoXML(PROCESSO_PROTOCOLO, "MSG999", e.getMessage());
        } catch (CarimboTempoException e) {
            exception = e;
            addErroProcessoXML(PROCESSO_PROTOCOLO, "MSG053", e.getMessage());
        } catch (NoSuchAlgorithmException e) {
            exception = e;
            addErroProcessoXML(PROCESSO_PROTOCOLO, "MSG027", e.getMessage());
        } catch (CertificateException e) {
            exception = e;
            addErroProcessoXML(PROCESSO_PROTOCOLO, "MSG011", e.getMessage());
        } catch (KeyStoreException e) {
            exception = e;
            addErroProcessoXML(PROCESSO_PROTOCOLO, "MSG048", e.getMessage());
        } catch (UnrecoverableKeyException e) {
            exception = e;
            addErroProcessoXML(PROCESSO_PROTOCOLO, "MSG039", e.getMessage());
        }
        if (exception != null) {
            throw exception;
        }
    }

    private void gerarProtocolo() throws AuthenticationException, EnvelopeException, IOException,
            NoSuchAlgorithmException, CertificateException, KeyStoreException, UnrecoverableKeyException,
            CarimboTempoException, AssinaturaException {
        // Keeps the message of the most recent server failure, so the exception thrown after the
        // loop reports the last failing server.
        String msgErro = null;
        final CertificadoChave certificadoChave = obterCertificadoChave();
        final X509Certificate certificate = certificadoChave.getCertificado();
        final PrivateKey key = GerenciaFachada.getInstancia().getChavePrivada(certificadoChave);

        final Protocolo objProtocolo = new Protocolo(getProxy());

        // Servers are tried in list order (the two configured ones, then any added with
        // -adicionarSCT), and the loop stops at the first success. Connection and unknown-host
        // failures are printed and the loop moves to the next address; a ProtocoloException only
        // stores its message.
        for (final Iterator iterator = ENDERECOS_SCT.iterator(); iterator.hasNext();) {
            final String endereco = (String) iterator.next();
            final SocketAddress address = new InetSocketAddress(endereco, PORTA_CARIMBO);

            try {
                objProtocolo.setEnderecoSocket(address);
                objProtocolo.addProtocolo(bytesTsProtocolo, bytesTsAtual, key, certificate);
                break;
            } catch (final ConexaoCarimboTempoException e) {
                final String[] params = { endereco, e.getMessage() };
                msgErro = STRINGS.get("excecao.api.carimbotempo.falhaservidor", params);
                System.out.println(msgErro);
            } catch (final UnknownHostException e) {
                msgErro = STRINGS.get("excecao.api.carimbotempo.naoencontrado", endereco);
                System.out.println(msgErro);
            } catch (final ProtocoloException e) {
                msgErro = e.getMessage();
            }
        }

        // Both values come from the last successful call kept by Protocolo. A null in either one
        // means no server produced a result, either because every attempt failed or because there
        // was nothing to try.
        byte[] carimboDestino = objProtocolo.getUltimoCarimboTempo();
        byte[] protocoloDestino = objProtocolo.getUltimoProtocolo();

        if ((carimboDestino == null) || (protocoloDestino == null)) {
            if (msgErro == null) {
                // Used when no server reported a specific error, for example when the address list
                // is empty.
                msgErro = STRINGS.get("excecao.api.local.protocolo.falha");
            }
            throw new CarimboTempoException(msgErro);
        }

        // Output names are appended to the full input name rather than replacing its extension:
        // "carimbo.tsr" becomes "carimbo.tsr.tsr" for the new timestamp. The file goes to the
        // -destino directory or, without that flag, to the input's own directory.
        String nomeCarimbo = tsAtualFile.getName() + EXTENSAO_CARIMBO;
        gravar(new File(obterDiretorioDestino(tsAtualFile), nomeCarimbo), carimboDestino);

        String nomeProtocolo = tsAtualFile.getName() + EXTENSAO_PROTOCOLO;
        gravar(new File(obterDiretorioDestino(tsAtualFile), nomeProtocolo), protocoloDestino);
    }
}

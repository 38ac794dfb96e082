/*
 * Base of the local command-line services. iniciar checks the argument count and then calls
 * carregarParametros, configurarParametros and executar; in each of these the subclass handles its
 * own flags before the shared ones (-destino, -adicionarSCT, -enderecoProxy, -portaProxy).
 * Whatever the outcome, iniciar then writes the XML summary collected in geradorXml beside the
 * subclass's chosen file and ends the JVM with exit code 0. The shared settings, the proxy and the
 * timestamp server list are static, so every instance in the process sees the same values. The
 * helpers here pick the signing certificate, choose the output directory and write bytes to disk.
 */
package br.gov.branora.assinador.api.local;

import br.gov.branora.assinador.api.ConstantesApi;
import br.gov.branora.assinador.api.DominioStatusProcesso;
import br.gov.branora.assinador.api.SeletorCertificado;
import br.gov.branora.assinador.comum.util.PropriedadesUtil;
import br.gov.branora.assinador.gerencia.negocio.Certificado;
import br.gov.branora.assinador.gerencia.negocio.CertificadoChave;
import br.gov.branora.assinador.gerencia.negocio.GerenciaFachada;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketAddress;
import java.security.InvalidParameterException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertStoreException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.CancellationException;

import javax.naming.AuthenticationException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

abstract class ServicoLocalAbstrato extends ConstantesApi {

    protected static final String EXTENSAO_ASSINATURA = ".p7s";
    protected static final String EXTENSAO_CARIMBO = ".tsr";
    protected static final String EXTENSAO_RESUMO = ".xml";
    protected static final String PARAM_SEPARADOR = ",";
    protected static final String PARAM_LOCAL_DESTINO = "-destino";
    protected static final String PARAM_ADD_SCT = "-adicionarSCT";
    protected static final String PARAM_PROXY = "-enderecoProxy";
    protected static final String PARAM_PORTA_PROXY = "-portaProxy";
    /**
     * Port paired with every timestamp server address when a subclass opens its socket.
     */
    protected static final int PORTA_CARIMBO = 318;
    protected static final PropriedadesUtil STRINGS = PropriedadesUtil.getStringsLocais();
    /**
     * Starts with the two server addresses from the strings file. -adicionarSCT appends more after
     * them, so the default servers are always tried first.
     */
    protected static final Collection ENDERECOS_SCT = new ArrayList();
    private static String caminhoDestino;
    private static String servidoresCarimbo;
    private static String enderecoProxy;
    private static String portaProxy;
    private static Proxy proxy;
    /**
     * Each service instance has its own generator, which collects process statuses and errors
     * until gerarArquivoRetorno writes them.
     */
    private GeradorXml geradorXml = new GeradorXml();
    /**
     * Null unless -destino was given; in that case obterDiretorioDestino falls back to each input
     * file's parent directory.
     */
    private File destinoFile;

    static {
        ENDERECOS_SCT.add(STRINGS.get("endereco.api.servidor.1"));
        ENDERECOS_SCT.add(STRINGS.get("endereco.api.servidor.2"));
    }

    public void iniciar(final String[] args) {
        try {
            // Fewer than three arguments cannot hold -servico, its value and another flag, so this
            // case ends in the usage text.
            if ((args == null) || (args.length < 3)) {
                throw new InvalidParameterException();
            }

            carregarParametros(args);
            configurarParametros();
            executar();
        } catch (final InvalidParameterException e) {
            // An InvalidParameterException without a message means missing or malformed arguments
            // and is answered with the usage text. One with a message is a specific complaint, and
            // only that message is printed.
            if (e.getMessage() != null) {
                System.out.println(e.getMessage());
            } else {
                imprimirParametros();
            }
        } catch (final Exception e) {
            // Any other failure, including a cancelled certificate choice, is reduced to its
            // message on the console.
            System.out.println(e.getMessage());
        }
        // Runs after both success and failure, so the summary XML also reflects errors recorded by
        // executar.
        try {
            gerarArquivoRetorno();
        } catch (final IOException e) {
            e.printStackTrace();
        }
        // The exit status is 0 whether or not the service succeeded, so callers must read the XML
        // summary for the outcome.
        System.exit(0);
    }

    /**
     * The name and directory of the returned file decide where the summary XML goes; returning
     * null suppresses the summary.
     */
    protected abstract File retornoProcessoFile();

    protected abstract void carregarParametrosEspecificos(final String[] args);

    protected void carregarParametros(final String[] args) {
        // Subclass flags are read first. Both passes scan the whole array, so each one skips flags
        // it does not know.
        carregarParametrosEspecificos(args);

        // Same scan as in the subclasses: a flag needs a following value, matching ignores case,
        // and the last occurrence wins.
        for (int i = 0; i + 1 < args.length; i++) {
            final String parametro = args[i];
            if (PARAM_LOCAL_DESTINO.equalsIgnoreCase(parametro)) {
                caminhoDestino = args[++i];
            } else if (PARAM_ADD_SCT.equalsIgnoreCase(parametro)) {
                servidoresCarimbo = args[++i];
            } else if (PARAM_PROXY.equalsIgnoreCase(parametro)) {
                enderecoProxy = args[++i];
            } else if (PARAM_PORTA_PROXY.equalsIgnoreCase(parametro)) {
                portaProxy = args[++i];
            }
        }
    }

    protected abstract void configurarParametrosEspecificos() throws Exception;

    protected void configurarParametros() throws Exception {
        configurarParametrosEspecificos();

        if (caminhoDestino != null) {
            setDestinoFile(new File(caminhoDestino));

            // The directory is created together with any missing parents. If creation fails, the
            // run stops before executar.
            if ((!getDestinoFile().exists()) && (!getDestinoFile().mkdirs())) {
                throw new FileNotFoundException(STRINGS.get("excecao.api.falhaobtencaodiretorio"));
            }
        }

        if (servidoresCarimbo != null) {
            // Appends to the static list, so calling this again in the same process would add the
            // servers a second time.
            preencherListaPorToken(ENDERECOS_SCT, servidoresCarimbo);
        }

        // A proxy is built only when both the address and the port are given; either one alone is
        // ignored.
        if ((enderecoProxy != null) && (portaProxy != null)) {
            try {
                final int porta = Integer.parseInt(portaProxy);
                final SocketAddress address = new InetSocketAddress(enderecoProxy, porta);
                // The proxy is of SOCKS type and is stored statically, so subclasses can pass it
                // to their network objects.
                setProxy(new Proxy(Proxy.Type.SOCKS, address));
            } catch (final NumberFormatException e) {
                final String msg = STRINGS.get("excecao.api.porta.formatoinvalido");
                throw new InvalidParameterException(msg);
            }
        }
    }

    protected abstract void imprimirParametrosEspecificos();

    protected void imprimirParametros() {
        imprimirParametrosEspecificos();

        StringBuilder builder = new StringBuilder(PARAM_LOCAL_DESTINO);
        builder.append("       ").append(STRINGS.get("rotulo.api.local.assinatura.param.destino"));
        System.out.println(builder);
        System.out.println();

        builder = new StringBuilder(PARAM_ADD_SCT);
        builder.append("  ")
                .append(STRINGS.get("rotulo.api.local.assinatura.param.adicionarSCT", PARAM_SEPARADOR));
        System.out.println(builder);
        System.out.println();

        builder = new StringBuilder(PARAM_PROXY);
        builder.append(" ").append(STRINGS.get("rotulo.api.local.assinatura.param.enderecoProxy"));
        System.out.println(builder);
        System.out.println();

        builder = new StringBuilder(PARAM_PORTA_PROXY);
        builder.append("    ").append(STRINGS.get("rotulo.api.local.assinatura.param.portaProxy"));
        System.out.println(builder);
        System.out.println();
    }

    protected abstract void executar() throws Exception;

    protected static Proxy getProxy() {
        return proxy;
    }

    protected static void setProxy(final Proxy _proxy) {
        proxy = _proxy;
    }

    protected File getDestinoFile() {
        return destinoFile;
    }

    protected void setDestinoFile(final File _destinoFile) {
        destinoFile = _destinoFile;
    }

    protected void addProcessoXML(final String nome) {
        geradorXml.addProcesso(nome);
    }

    protected void setStatusProcessoXML(final String nomeProcesso, final DominioStatusProcesso statusProcesso) {
        geradorXml.setStatusProcesso(nomeProcesso, statusProcesso);
    }

    protected void addErroProcessoXML(final String nomeProcesso, final String codigo, final String mensagem) {
        geradorXml.addErroProcesso(nomeProcesso, codigo, mensagem);
    }

    protected CertificadoChave obterCertificadoChave() throws AuthenticationException, NoSuchAlgorithmException,
            CertificateException, KeyStoreException, FileNotFoundException {
        try {
            final GerenciaFachada gerenciaFachada = GerenciaFachada.getInstancia();
            final List<Certificado> certificados = new ArrayList<Certificado>(gerenciaFachada.listarMeusCertificados());

            CertificadoChave chave = null;
            // With exactly one certificate, the key is fetched directly without asking the user.
            if (certificados.size() == 1) {
                Certificado certificado = certificados.iterator().next();
                chave = gerenciaFachada.getCertificadoChave(certificado.getCertificado().getIssuerX500Principal()
                        .getName(), certificado.getNumeroSerie());
            } else if (certificados.size() > 1) {
                final ArrayList<String> lista = new ArrayList<String>();
                // Maps each list position shown in the selector back to its certificate, so the
                // index the selector returns can be looked up here.
                final Map<Integer, Certificado> escolha = new HashMap<Integer, Certificado>();

                for (int i = 0; i < certificados.size(); i++) {
                    final Certificado certificado = certificados.get(i);
                    lista.add(i, certificado.getNome());
                    escolha.put(Integer.valueOf(i), certificado);
                }

                final SeletorCertificado seletor = new SeletorCertificado(lista);
                // Repeats the choice until the user picks a certificate whose key is found, adding
                // an error message to the selector after each miss. Cancelling throws
                // CancellationException, which is unchecked and reaches the generic catch in
                // iniciar.
                while (chave == null) {
                    final Integer indice = seletor.escolherCertificadoChave();

                    if (seletor.isCancelado()) {
                        throw new CancellationException();
                    }
                    final Certificado certEscolha = escolha.get(indice);
                    // As in the single-certificate branch, the issuer is the certificate's RFC 2253
                    // name, the form the key stores are searched by.
                    chave = gerenciaFachada.getCertificadoChave(certEscolha.getCertificado().getIssuerX500Principal()
                            .getName(), certEscolha.getNumeroSerie());
                    if (chave == null) {
                        seletor.addMensagem("excecao.api.seletorcertificado.certificado.errado");
                    }
                }
            }

            if (chave != null) {
                return chave;
            }
        } catch (final CertStoreException e) {
            final Log log = LogFactory.getLog(getClass());
            log.error(STRINGS.get("excecao.gerencia.chaves.keystore.erro"), e);
        }

        // Reached when there are no certificates at all or after a store failure.
        throw new KeyStoreException(STRINGS.get("excecao.api.chave.naoencontrada"));
    }

    /**
     * Replaces any existing file at destino with exactly these bytes.
     */
    protected void gravar(final File destino, final byte[] conteudo) throws IOException {
        final OutputStream outputStream = new FileOutputStream(destino);
        try {
            outputStream.write(conteudo);
            outputStream.flush();
        } finally {
            outputStream.close();
        }
    }

    protected File obterDiretorioDestino(final File conteudoFile) {
        // Without -destino, a bare relative name such as "a.tsr" has a null parent. Callers that
        // pass it to new File(parent, name) then get a path relative to the working directory.
        return destinoFile == null ? conteudoFile.getParentFile() : destinoFile;
    }

    protected void preencherListaPorToken(final Collection lista, final String tokens) {
        // Consecutive separators produce no empty tokens, and each token is trimmed: "a, b,,c"
        // adds "a", "b" and "c".
        final StringTokenizer tokenizer = new StringTokenizer(tokens, PARAM_SEPARADOR);
        while (tokenizer.hasMoreTokens()) {
            lista.add(tokenizer.nextToken().trim());
        }
    }

    private void gerarArquivoRetorno() throws IOException {
        File retorno = retornoProcessoFile();
        if (retorno != null) {
            final File diretorio = obterDiretorioDestino(retorno);
            // The summary is named after the full file name plus ".xml", for example
            // "carimbo.tsr.xml", and uses the same directory rule as the outputs.
            geradorXml.gerarXml(new File(diretorio, retorno.getName() + EXTENSAO_RESUMO));
        }
    }
}

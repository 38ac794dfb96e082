/*
 * Command-line service that creates a detached signature for each listed file. It writes
 * "<name>.p7s" and, when stamping is enabled, the time-stamp response "<name>.tsr", both in the
 * directory obterDiretorioDestino gives. carregarParametrosEspecificos reads the options,
 * configurarParametrosEspecificos requires the file list and splits it, and executar runs the
 * batch. executar maps each failure to an error code recorded under the "assinatura" or "carimbo"
 * process name. The certificate and key pair is chosen once, for the first file, and reused for
 * the rest.
 */
package br.gov.branora.assinador.api.local;

import br.gov.branora.assinador.api.ConstantesApi;
import br.gov.branora.assinador.api.DominioStatusProcesso;
import br.gov.branora.assinador.assinatura.negocio.Assinatura;
import br.gov.branora.assinador.assinatura.negocio.AssinaturaFachada;
import br.gov.branora.assinador.comum.excecoes.AssinaturaException;
import br.gov.branora.assinador.comum.excecoes.carimbotempo.CarimboTempoException;
import br.gov.branora.assinador.comum.excecoes.carimbotempo.ConexaoCarimboTempoException;
import br.gov.branora.assinador.comum.util.ConversorUtil;
import br.gov.branora.assinador.gerencia.negocio.CertificadoChave;
import br.gov.branora.assinador.gerencia.negocio.GerenciaFachada;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.security.InvalidParameterException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.naming.AuthenticationException;

/**
 * Classe responsável pela assinatura destacada de conteúdos locais e,
 * opcionalmente, pela obtenção do carimbo de tempo das assinaturas.
 */
class AssinadorLocal extends ServicoLocalAbstrato {

  /**
   * Option names are matched ignoring case. The two process names are the keys under which status
   * and errors are recorded.
   */
  private static final String PARAM_LOCAL_CONTS = "-conteudos";
  private static final String PARAM_CARIMBO = "-carimbar";
  private static final String PROCESSO_ASSINATURA = "assinatura";
  private static final String PROCESSO_CARIMBO = "carimbo";
  
  /**
   * These fields are static, so the list and options are shared by all instances and persist
   * between them. The list keeps growing if configuration runs more than once.
   */
  private static Collection conteudos = new ArrayList();
  private static String caminhosConteudos;
  private static boolean isCarimbar;
  /**
   * The file currently being processed. carimbar and retornoProcessoFile read it, so it must be
   * set before stamping. After the batch it refers to the last file.
   */
  private File conteudoFile;

  public AssinadorLocal() {
    super();
    addProcessoXML(PROCESSO_ASSINATURA);
  }

  @Override
  protected File retornoProcessoFile() {
    return conteudoFile;
  }

  @Override
  protected void carregarParametrosEspecificos(String[] parametros) {
    // The bound i + 1 < length ensures every matched option has a value after it; a trailing
    // option with no value is ignored. The ++i consumes the value. For example, {"-conteudos",
    // "a.txt", "-carimbar", "true"} sets caminhosConteudos to "a.txt" and isCarimbar to true.
    for (int i = 0; (i + 1) < parametros.length; i++) {
      String parametro = parametros[i];
      if (PARAM_LOCAL_CONTS.equalsIgnoreCase(parametro)) {
        caminhosConteudos = parametros[++i];
      }
      else if (PARAM_CARIMBO.equalsIgnoreCase(parametro)) {
        // Boolean.parseBoolean gives true only for "true", ignoring case. Any other value,
        // including "yes", gives false.
        isCarimbar = Boolean.parseBoolean(parametros[++i]);
      }
    }
  }
  
  @Override
  protected void configurarParametrosEspecificos() throws Exception {
    // -conteudos is required. -carimbar is optional and stays false when absent.
    if (caminhosConteudos == null) {
      String msg = STRINGS.get("excecao.api.local.parametro.obrigatorio", PARAM_LOCAL_CONTS);
      throw new InvalidParameterException(msg);
    }
    preencherListaPorToken(conteudos, caminhosConteudos);
  }
  
  @Override
  protected void imprimirParametrosEspecificos() {
    // Prints the help line for each option. The separator "," is passed as a parameter into the
    // localized description.
    StringBuilder builder = new StringBuilder(PARAM_LOCAL_CONTS);
    builder.append("     ").append(STRINGS.get("rotulo.api.local.assinatura.param.conteudos", ","));
    System.out.println(builder);
    System.out.println();
    builder = new StringBuilder(PARAM_CARIMBO);
    builder.append("      ").append(STRINGS.get("rotulo.api.local.assinatura.param.carimbar"));
    System.out.println(builder);
    System.out.println();
  }

  /**
   * Each signing failure is recorded under "assinatura" with its code and then rethrown after the
   * catches. CertificateParsingException must be caught before its superclass
   * CertificateException. A CarimboTempoException is recorded under "carimbo" and rethrown too,
   * since the files after it are left unsigned. AssinaturaException and unchecked exceptions are
   * not caught here.
   */
  @Override
  protected void executar() throws Exception {
    Exception exception = null;
    try {
      assinarLote();      
    }
    catch (CertificateParsingException e) {
      exception = e;
      addErroProcessoXML(PROCESSO_ASSINATURA, ConstantesApi.ERRO_LEITURA_KEYEXTENDS, e.getMessage());
    }
    catch (CertificateException e) {
      exception = e;
      addErroProcessoXML(PROCESSO_ASSINATURA, ConstantesApi.ERRO_PROPOSITO, e.getMessage());
    }
    catch (KeyStoreException e) {
      exception = e;
      addErroProcessoXML(PROCESSO_ASSINATURA, ConstantesApi.ERRO_DISP_NAO_ENCONTRADO, e.getMessage());
    }
    catch (IOException e) {
      exception = e;
      addErroProcessoXML(PROCESSO_ASSINATURA, ConstantesApi.ERRO_NAO_ESPERADO, e.getMessage());
    }
    catch (AuthenticationException e) {
      exception = e;
      addErroProcessoXML(PROCESSO_ASSINATURA, ConstantesApi.ERRO_CHAVE_INVALIDA, e.getMessage());
    }
    catch (NoSuchAlgorithmException e) {
      exception = e;
      addErroProcessoXML(PROCESSO_ASSINATURA, ConstantesApi.ERRO_ALG_INVALIDO, e.getMessage());
    }
    catch (UnrecoverableKeyException e) {
      exception = e;
      addErroProcessoXML(PROCESSO_ASSINATURA, ConstantesApi.ERRO_CHAVE_PRIVADA, e.getMessage());
    }
    catch (CarimboTempoException e) {
      exception = e;
      addErroProcessoXML(PROCESSO_CARIMBO, ConstantesApi.ERRO_COMINICACAO_CARIMBO, e.getMessage());
    }
    if (exception != null) {
      throw exception;
    }
    
  }

  /**
   * For each path it reads the bytes, gets the key, signs detached, writes the .p7s file, marks
   * success, and then optionally stamps. For example, with a.txt and b.pdf and stamping on, it
   * writes a.txt.p7s, a.txt.tsr, b.pdf.p7s and b.pdf.tsr. Any exception stops the loop, and files
   * already written remain.
   */
  private void assinarLote() throws IOException,
      AuthenticationException, NoSuchAlgorithmException, CertificateException,
      KeyStoreException, UnrecoverableKeyException, CarimboTempoException, AssinaturaException {

    CertificadoChave certificadoChave = null;
    byte[] envelope = null;

    for (Iterator iterar = conteudos.iterator(); iterar.hasNext();) {
      
      conteudoFile = new File((String) iterar.next());
      InputStream stream = new FileInputStream(this.conteudoFile);
      byte[] conteudo;
      try {
        conteudo = ConversorUtil.streamToBytes(stream);
      } finally {
        stream.close();
      }
    
      // The certificate is chosen only on the first iteration, so every file in the batch is
      // signed with the same certificate.
      if (certificadoChave == null) {
        certificadoChave = obterCertificadoChave();
      }

      // The private key is requested again for each file from the chosen certificate and key pair.
      PrivateKey key = GerenciaFachada.getInstancia().getChavePrivada(certificadoChave);
      X509Certificate certificado = certificadoChave.getCertificado();

      AssinaturaFachada fachada = AssinaturaFachada.getInstancia();
      Assinatura assinatura = fachada.assinarConteudoDetached(key, certificado, conteudo);
  
      String nomeAssinatura = this.conteudoFile.getName() + ".p7s";
      
      envelope = assinatura.getEnvelope();
      gravar(new File(obterDiretorioDestino(this.conteudoFile), nomeAssinatura), envelope);
      
      // Set after each file's envelope is written, so with several files the success status is
      // recorded once per file.
      setStatusProcessoXML(PROCESSO_ASSINATURA, DominioStatusProcesso.SUCESSO);
      
      if (isCarimbar) {
        // The "carimbo" process is added on every iteration in which stamping runs.
        addProcessoXML(PROCESSO_CARIMBO);
        try {
          carimbar(envelope);
          setStatusProcessoXML(PROCESSO_CARIMBO, DominioStatusProcesso.SUCESSO);  
        }
        catch (IOException e) {
          // Wrapping the stamping IOException as CarimboTempoException makes executar record it
          // under "carimbo" with ERRO_COMINICACAO_CARIMBO instead of ERRO_NAO_ESPERADO.
          throw new CarimboTempoException(e.getMessage());
        }
      }
    }

  }

  /**
   * Tries each address in ENDERECOS_SCT in order, on port PORTA_CARIMBO, and stops at the first that returns
   * a response. Connection failures and unknown hosts are printed before the next address is
   * tried; other exceptions propagate. If none succeeds, it throws an IOException carrying the
   * last printed message, or a generic message when the address list is empty. On success it
   * writes "<name>.tsr" beside the signature.
   */
  protected void carimbar(byte[] assinatura) throws IOException {
    byte[] carimbo = null;
    String msgErro = null;
    AssinaturaFachada fachada = AssinaturaFachada.getInstancia();
    for (Iterator iterator = ENDERECOS_SCT.iterator(); iterator.hasNext();) {
      String endereco = (String) iterator.next();
      SocketAddress address = new InetSocketAddress(endereco, PORTA_CARIMBO);
      try {
        // The proxy form is used only when getProxy returns a value.
        if (getProxy() != null) {
          carimbo = fachada.carimbar(address, getProxy(), assinatura);
        }
        else {
          carimbo = fachada.carimbar(address, assinatura);
        }
        break;
      }
      catch (ConexaoCarimboTempoException e) {
        String[] params = new String[] { endereco, e.getMessage() };
        msgErro = STRINGS.get("excecao.api.carimbotempo.falhaservidor", params);
        System.out.println(msgErro);
      }
      catch (UnknownHostException e) {
        msgErro = STRINGS.get("excecao.api.carimbotempo.naoencontrado", endereco);
        System.out.println(msgErro);
      }

    }
    if (carimbo == null) {
      // msgErro holds only the most recent failure, so earlier ones appear only in the printed
      // output.
      String e = (msgErro == null) ? STRINGS.get("excecao.api.carimbotempo.falha") : msgErro;
      throw new IOException(e);
    }
    String nomeCarimbo = this.conteudoFile.getName() + ".tsr";
    gravar(new File(obterDiretorioDestino(this.conteudoFile), nomeCarimbo), carimbo);

  }

}

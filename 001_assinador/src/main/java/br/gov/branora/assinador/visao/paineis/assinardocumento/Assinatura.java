package br.gov.branora.assinador.visao.paineis.assinardocumento;

import br.gov.branora.assinador.comum.excecoes.carimbotempo.CarimboTempoException;
import br.gov.branora.assinador.comum.excecoes.certificado.CertificadoPropositoException;
import br.gov.branora.assinador.controle.AssinaturaAcao;
import br.gov.branora.assinador.controle.GerenciaAcao;
import br.gov.branora.assinador.controle.LogAcao;
import br.gov.branora.assinador.controle.VerificacaoAcao;
import br.gov.branora.assinador.gerencia.negocio.CertificadoChave;
import br.gov.branora.assinador.modelo.excecao.CertificadoException;
import br.gov.branora.assinador.modelo.vo.MensagemVo;
import br.gov.branora.assinador.visao.paineis.comum.MensagemPanel;
import br.gov.branora.assinador.visao.paineis.comum.Popup;
import br.gov.branora.assinador.visao.util.PropriedadesUtil;
import br.gov.branora.assinador.visao.util.SwingUtils;

import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.Collection;

import javax.naming.AuthenticationException;
import javax.swing.JPanel;

/**
 * Painel de fundo utilizado para utilizar rotinas compartilhadas de assinatura de um
 * certificado, exibição de alertas, erros e confirmações.
 * 
 */
@SuppressWarnings({"unchecked", "serial"})
public class Assinatura extends JPanel {
  
  private static PropriedadesUtil strings = PropriedadesUtil.getStringsLocais();
  
  private AssinaturaAcao controle;
  
  private File[] arquivos;
  
  private CertificadoChave certificadoChave;
  
  /**
   * Cria uma nova instancia do painel de assinatura
   * 
   * @param files
   *          arquivos a ser assinados
   */
  public Assinatura(File[] files) {
    super();
    controle = new AssinaturaAcao();
    arquivos = files;
  }
  
  /**
   * Efetua a assinatura de todos os arquivos com o certificado informado
   */
  public boolean efetuarAssinatura(CertificadoChave _certificadoChave) {
    // Stored in a field because the retry and password prompts below update the PINs on this same
    // object.
    certificadoChave = _certificadoChave;
    
    // The revocation list is updated before validation so that validarTodos checks against current
    // data.
    new GerenciaAcao().atualizarLCR(certificadoChave.getCertificado());
    if (validarCertificado()) {
      try {
        // A purpose error stops the whole batch, so it is reported once here instead of once per
        // file.
        return assinar();
      } catch (CertificadoPropositoException e1) {
        informarPropositoInvalido();
        return false;
      }
    }
    return false;
  }
  
  /**
   * Analisa o Certificado e verifica se está nas condições válidas para assinatura
   * 
   * @return true - Certificado é válido
   */
  private boolean validarCertificado() {
    if (certificadoChave != null && certificadoChave.getCertificado() != null) {
      try {
        VerificacaoAcao verificacaoAcao = new VerificacaoAcao();
        verificacaoAcao.validarTodos(certificadoChave.getCertificado());
        return true;
      } catch (CertificadoException ex) {
        // Validation failures are not final: the user may accept the listed errors and sign
        // anyway.
        return alertarErrosCertificado(ex.getErros());
      }
    }
    return false;
  }
  
  /**
   * Exibe todos os alertas sobre o certificado e espera uma confirmação do usuário para continuar
   * com a assinatura ou não.
   * 
   * @param erros
   */
  boolean alertarErrosCertificado(Collection erros) {
    Frame frame = SwingUtils.obterFrameAtual();
    Popup popup = null;
    popup = new Popup(frame, new AlertaCertificado(erros), 400, 300);
    popup.setTitle(strings.get("assinardocumento.lista.certificados.popup.titulo.alerta"));
    popup.setVisible(true);
    
    Object resultado = popup.getResultado();
    // Only an explicit TRUE counts as consent. A null result, such as a popup closed without a
    // button, means do not sign.
    if (resultado != null && (Boolean) resultado) {
      return true;
    } else {
      return false;
    }
  }
  
  /**
   * Efetua a assinatura dos documentos
   * 
   * @return true se algum arquivo tiver sido assinado (mesmo que tenha dado erro posteriormente ao
   *         tentar aplicar o carimbo de tempo.
   * @throws CertificadoPropositoException
   *           - caso o proposito do certificado não seja o correto para assinar arquivos
   */
  boolean assinar() throws CertificadoPropositoException {
    // True if at least one file was signed, even if the timestamp then failed. A batch where every
    // file failed returns false.
    boolean assinouAlgum = false;
    Collection<MensagemVo> resultado = new ArrayList<MensagemVo>();
    // An empty file array signs nothing, still shows an empty result popup, and returns false.
    for (int i = 0; i < arquivos.length; i++) {
      File arquivo = arquivos[i];
      
      try {
        assinar(arquivo);
        // envia mensagem de sucesso
        String msg = strings.get("assinardocumento.mensagem.sucesso", arquivo.getName());
        // Levels 2, 3 and 4 are the MensagemVo codes used here for success, error and timestamp
        // warning.
        resultado.add(new MensagemVo(MensagemVo.SUCESSO, msg));
        assinouAlgum = true;
        
      } catch (CertificadoPropositoException e) {
        // só temos que informar 1 vez o erro de propósito
        throw e;
      } catch (CarimboTempoException ex) {
        resultado.add(new MensagemVo(MensagemVo.ALERTA, ex.getMessage()));
        assinouAlgum = true; // se chegou ao carimbo do tempo, deve ter assinado
      } catch (Exception ex) {
        // envia mensagem de erro
        StringBuilder erro = new StringBuilder();
        erro.append(arquivo.getName()).append(": ").append(ex.getMessage());
        resultado.add(new MensagemVo(MensagemVo.ERRO, erro.toString()));
        // Other failures are logged and the loop moves on, so one bad file does not stop the rest
        // of the batch.
        new LogAcao().gerarLogManutencaoErro(ex.getMessage(), ex);
      }
    }
    informarResultado(resultado);
    return assinouAlgum;
  }
  
  /**
   * Efetua a assinatura do arquivo, pedindo novamente as senhas quando necessário.
   * 
   * @param arquivo
   * @throws CertificadoPropositoException
   * @throws CarimboTempoException
   * @throws SignatureException
   */
  private void assinar(File arquivo) throws CertificadoPropositoException, CarimboTempoException,
      SignatureException, IOException {
    
    if (certificadoChave == null) { throw new SignatureException(
        strings.get("assinardocumento.mensagem.erro")); }
    
    // The loop runs max + 1 = 4 times: one first try plus up to 3 retries after a new password. On
    // the last pass any authentication failure throws.
    int max = 3;
    for (int i = 0; i <= max; i++) {
      try {
        // aplicando a assinatura ao documento
        controle.assinar(arquivo, certificadoChave);
        // se passar por aqui é porque não ocorreu erro.
        return;
      } catch (AuthenticationException ex) {
        if (i < max) {
          // A wrong keystore PIN asks for the PIN again. Cancelling the prompt ends the retries
          // for this file only.
          if (obterSenhaArmazem()) {
            // tentar assinar novamente
            continue;
          }
        }
        throw new SignatureException(strings.get("assinardocumento.mensagem.erro"));
      } catch (UnrecoverableKeyException ex) {
        if (i < max) {
          // A private key that cannot be recovered asks for the key password again. It shares the
          // same 4-attempt limit with the keystore PIN.
          if (obterSenhaChavePrivada()) {
            // tentar assinar novamente
            continue;
          }
        }
        throw new SignatureException(strings.get("assinardocumento.mensagem.erro"));
      }
    }
  }
  
  private boolean obterSenhaArmazem() {
    String msg = strings.get("gerenciarcertificado.listacertificados.pergunta.pin");
    String pin = SwingUtils.abrirJanelaSenha(msg);
    
    // A null PIN means the prompt was cancelled. An empty string is still accepted and retried.
    if (pin != null) {
      // The new PIN replaces the stored one on the shared CertificadoChave, so later files in the
      // batch reuse it without asking.
      certificadoChave.getArmazemChaveInfo().setPinKeyStore(pin.toCharArray());
      return true;
    } else {
      return false;
    }
  }
  
  private boolean obterSenhaChavePrivada() {
    String msg = strings.get("assinardocumento.lista.certificados.pergunta.senha");
    String pin = SwingUtils.abrirJanelaSenha(msg);
    
    if (pin != null) {
      certificadoChave.getArmazemChaveInfo().setPinChavePrivada(pin.toCharArray());
      return true;
    } else {
      return false;
    }
  }
  
  void informarPropositoInvalido() {
    // envia mensagem de erro pois o certificado não é apropriado para assinar arquivos
    String msg = strings.get("assinardocumento.lista.certificados.erro.proposito");
    String sMsg = strings.get("assinardocumento.lista.certificados.erro.proposito.descricao");
    Frame frame = SwingUtils.obterFrameAtual();
    Popup popup = null;
    popup = new Popup(frame, new MensagemPanel(msg, sMsg), 400, 300);
    popup.setTitle(strings.get("assinardocumento.lista.certificados.popup.titulo.erro"));
    popup.setVisible(true);
  }
  
  void informarResultado(Collection<MensagemVo> resultado) {
    // envia mensagem de resultado
    Frame frame = SwingUtils.obterFrameAtual();
    Popup popup = null;
    popup = new Popup(frame, new MensagemPanel(resultado), 400, 300);
    popup.setTitle(strings.get("assinardocumento.lista.certificados.popup.titulo.resultado"));
    popup.setVisible(true);
  }
  
}

/*
 * Validates one X.509 certificate given at construction: its validity period, its chain of CA
 * certificates, CRL revocation, policy type against permitted purposes, root status and extended
 * key purposes. Chain certificates and CRLs come from the shared GerenciaFachada. validarCadeia
 * first checks the date and CA constraints of every chain certificate and only then checks
 * revocation for each, so CRL retrieval happens only when all structural checks pass.
 * Extended-purpose checks look up a per-OID key-usage rule in a static map filled once in the
 * static initializer. Failures are thrown as exceptions with localized messages.
 */
package br.gov.branora.assinador.validacao.negocio;

import br.gov.branora.assinador.comum.excecoes.certificado.CertificadoNaoEncontradoException;
import br.gov.branora.assinador.comum.excecoes.certificado.CertificadoPropositoException;
import br.gov.branora.assinador.comum.excecoes.certificado.CertificadoRevogadoException;
import br.gov.branora.assinador.comum.excecoes.certificado.ValidacaoCadeiaException;
import br.gov.branora.assinador.comum.util.PropriedadesUtil;
import br.gov.branora.assinador.gerencia.negocio.Certificado;
import br.gov.branora.assinador.gerencia.negocio.GerenciaFachada;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.CRLException;
import java.security.cert.CertStoreException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.x500.X500Principal;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implementação das validações associadas ao certificado.
 * <p>
 * Esta é a implementação concreta das validações associadas diretamente a
 * certificação. As implementações de {@link ValidadorAssinatura} e
 * {@link ValidadorCarimboTempo} podem recorrer a esta classe.
 * 
 * @see ValidadorAssinatura
 * @see ValidadorCarimboTempo
 */
class ValidadorCertificado {

  private static PropriedadesUtil strings = PropriedadesUtil.getStringsLocais();

  /**
   * Shared facade used to fetch the issuer chain, to fetch CRLs from the repository or by
   * refreshing them, and to build the domain Certificado used by validarPolitica.
   */
  private static GerenciaFachada gerenciaFachada = GerenciaFachada.getInstancia();

  /**
   * Maps an extended key purpose OID to the key-usage rule for that purpose; it is filled only in
   * the static block and then only read, so an OID missing from it is never checked.
   */
  private static Map<String, ValidadorExtensao> extensoes = new HashMap<String, ValidadorExtensao>();

  private Log log = LogFactory.getLog(getClass());

  private X509Certificate certificado;

  static {
    // Six standard id-kp purposes are registered: server auth, client auth, email protection, OCSP
    // signing, time stamping and code signing.
    extensoes.put("1.3.6.1.5.5.7.3.1", new IdKpServerAuth());
    extensoes.put("1.3.6.1.5.5.7.3.2", new IdKpClientAuth());
    extensoes.put("1.3.6.1.5.5.7.3.4", new IdKpEmailProtection());
    extensoes.put("1.3.6.1.5.5.7.3.9", new IdKpOCSPSigning());
    extensoes.put("1.3.6.1.5.5.7.3.8", new IdKpTimeStamping());
    extensoes.put("1.3.6.1.5.5.7.3.3", new IdKpCodeSigning());
  }

  /**
   * Instância um novo validador para certificados.
   * 
   * @param _certificado
   *          a instância X509Certificate a ser utilizada na validação.
   */
  protected ValidadorCertificado(X509Certificate _certificado) {
    // Rejecting null here lets every method use certificado without checking it.
    if (_certificado == null) {
      String msg = strings.get("excecao.validacao.parametroobrigatorio");
      throw new NullPointerException(msg);
    }
    this.certificado = _certificado;
  }

  /**
   * Validar a cadeia deste certificado.
   * <p>
   * O método primeiro recupera os certificados da sua cadeia pelo gerenciador
   * de certificados. Cada certificado encontrado é revalidado: quanto à data
   * válida, restrições básicas para CA, tamanho do caminho, uso de chaves e
   * revogação.
   * 
   * @param atualizarLcr
   *          valor booleano para indicar atualização da LCR, ou seja, realiza
   *          processo de download da CRL.
   * 
   * @throws ValidacaoCadeiaException
   *           exceção que indica que certificado não é o que representa,
   *           considerando sua cadeia.
   * @throws CRLException
   *           exceção indicando que não foi possível obter ou tratar a LCR de
   *           algum certificado da cadeia.
   * @throws CertStoreException
   *           repassa a exceção de certificado.
   */
  public void validarCadeia(boolean atualizarLcr) throws ValidacaoCadeiaException, CRLException,
    CertStoreException {
    try {
      // Counts the chain certificates seen so far, each one below the next in the chain; it is
      // compared against each finite limit below.
      int basicConstraint = 0;
      // The chain comes from the facade and also includes this certificate when it is a
      // self-signed root; an empty chain makes recuperarCadeia throw.
      Collection<X509Certificate> cadeia = recuperarCadeia();
      // Revalidar os certificados antes da revogação.
      for (X509Certificate certAux : cadeia) {
        // Each chain certificate is checked against the current time, not against any signing or
        // stamping time.
        validarData(certAux);
        // Este certificado tem "authority constraints" ?
        int restricao = certAux.getBasicConstraints();
        // getBasicConstraints returns -1 for a certificate that is not a CA, so any non-CA in the
        // chain stops the validation.
        if (restricao < 0) {
          String nome = certAux.getSubjectX500Principal().getName();
          String msg = strings.get("excecao.validacao.certificado.ac.restricaobasica", nome);
          throw new CertificateException(msg);
        }
        // Este certificado pode atuar como CA ?
        boolean[] uso = certAux.getKeyUsage();
        // A missing KeyUsage extension or a cleared keyCertSign bit means the certificate may not
        // sign other certificates.
        if (uso == null || !uso[Certificado.ASSINATURA_CERTIFICADO]) {
          String nome = certAux.getSubjectX500Principal().getName();
          String msg = strings.get("excecao.validacao.certificado.ac.proposito", nome);
          throw new CertificateException(msg);
        }
        // Restrição de tamanho de caminho; o contador avança para toda CA, com
        // ou sem restrição definida
        if (restricao < basicConstraint++ && restricao != Integer.MAX_VALUE) {
          // Reached when a finite path length is smaller than the count of CA certificates before
          // it, those without a limit included. For limits 0 then 1, the checks are 0<0 and then
          // 1<1, so both pass; for 0 then 0, or an unlimited CA then 0, the second check is 0<1
          // and throws.
          String msg = strings.get("excecao.validacao.certificado.restricaocaminhocerts");
          throw new CertificateException(msg);
        }
      }
      // Revocation runs only after every certificate has passed the checks above, so a CRL
      // download requested by atualizarLcr never happens for a chain that is structurally invalid.
      for (X509Certificate certAux : cadeia) {
        validarRevogacao(certAux, atualizarLcr);
      }
    } catch (CertificateException e) {
      // Date failures and the constraint failures thrown above all extend CertificateException and
      // come out as ValidacaoCadeiaException with the same message.
      throw new ValidacaoCadeiaException(e.getMessage(), e);
    } catch (NullPointerException e) {
      // A NullPointerException anywhere in the chain walk is reported as an invalid chain, with
      // the original as its cause.
      String msg = strings.get("excecao.validacao.cadeiacertificado.invalida");
      throw new ValidacaoCadeiaException(msg, e);
    }
  }

  /**
   * Verifica se certificado é de um tipo.
   * <p>
   * É verificado se os usos atribuídos ao certificado são compatíveis como o
   * tipo de política do certificado.
   * 
   * @throws CertificateException
   *           exceção indicando o problema em relação ao tipo de uso da chave
   *           privada associada ao certificado.
   */
  public void validarPolitica() throws CertificateException {
    // The facade turns the X.509 certificate into the domain object that exposes the policy type
    // and the isPropositoValido checks.
    Certificado certificate = gerenciaFachada.gerarCertificado(certificado);
    String tipo = certificate.getTipoPolitica();
    // A null policy type skips all checks, and so does a type that starts with neither A nor S.
    if (tipo != null) {
      tipo = tipo.toUpperCase();
      // Types starting with A, case-insensitive since the type is upper-cased, are rejected when
      // any purpose from ENCRIPTACAO_DADOS on is valid, which leaves only ASSINATURA_DIGITAL,
      // NAO_REPUDIO and ENCRIPTACAO_CHAVE allowed; for example, type "a1" with
      // ENCRIPTACAO_DADOS valid throws.
      if (tipo.startsWith("A")
          && (certificate.isPropositoValido(Certificado.ENCRIPTACAO_DADOS)
              || certificate.isPropositoValido(Certificado.PERMISSAO_CHAVE)
              || certificate.isPropositoValido(Certificado.ASSINATURA_CERTIFICADO)
              || certificate.isPropositoValido(Certificado.ASSINATURA_LCR)
              || certificate.isPropositoValido(Certificado.SOMENTE_ENCRIPTACAO)
              || certificate.isPropositoValido(Certificado.SOMENTE_DECRIPTACAO))) {
        String msg = strings.get("excecao.validacao.certificado.tipopolitica", tipo);
        throw new CertificateException(msg);
      } else if (tipo.startsWith("S")
          && (certificate.isPropositoValido(Certificado.ASSINATURA_DIGITAL)
              || certificate.isPropositoValido(Certificado.NAO_REPUDIO)
              || certificate.isPropositoValido(Certificado.PERMISSAO_CHAVE)
              || certificate.isPropositoValido(Certificado.ASSINATURA_CERTIFICADO)
              || certificate.isPropositoValido(Certificado.ASSINATURA_LCR)
              || certificate.isPropositoValido(Certificado.SOMENTE_ENCRIPTACAO)
              || certificate.isPropositoValido(Certificado.SOMENTE_DECRIPTACAO))) {
        // Types starting with S are rejected when ASSINATURA_DIGITAL, NAO_REPUDIO or any purpose
        // from PERMISSAO_CHAVE on is valid, which leaves only ENCRIPTACAO_CHAVE and
        // ENCRIPTACAO_DADOS allowed.
        String msg = strings.get("excecao.validacao.certificado.tipopolitica", tipo);
        throw new CertificateException(msg);
      }
    }
  }

  /**
   * Valida o certificado para verificação da revogação.
   * <p>
   * A LCR é recuperada do repositório ou, se solicitada a atualização, pelo
   * gerenciador com atualização.
   * 
   * @param atualizarLcr
   *          valor booleano para indicar atualização da LCR.
   * @throws CRLException
   *           exceção que indica que a LCR não foi encontrada ou não pôde ser
   *           tratada.
   * @throws CertificadoRevogadoException
   *           exceção indicando que a LCR listou a revogação do certificado
   *           atual.
   * @throws CertificadoNaoEncontradoException
   *           exceção indicando que não foi encontrado entrada específica para
   *           este certificado.
   * @throws CertStoreException
   *           repassa a exceção de certificado.
   */
  public void validarRevogacao(boolean atualizarLcr) throws CRLException, CertificadoRevogadoException,
    CertificadoNaoEncontradoException, CertStoreException {
    // The flag chooses between a refreshed CRL and the one already in the repository; see the
    // private overload.
    validarRevogacao(certificado, atualizarLcr);
  }

  /**
   * Valida o certificado para verificação da revogação. Nessa validação, a LCR
   * é informada por parâmetro.
   * 
   * @param lcr
   *          o objeto X509CRL para a validação da revogação certificado.
   * @throws CRLException
   *           exceção que indica que a LCR não foi informada.
   * @throws CertificadoRevogadoException
   *           exceção indicando que a LCR listou a revogação do certificado
   *           atual.
   * @throws CertificadoNaoEncontradoException
   *           exceção indicando que não foi encontrado entrada específica para
   *           este certificado.
   * @throws CertStoreException
   *           repassa a exceção de certificado.
   */
  public void validarRevogacao(X509CRL lcr) throws CRLException, CertificadoRevogadoException,
    CertificadoNaoEncontradoException, CertStoreException {
    // Uses the CRL supplied by the caller and fetches nothing.
    validarRevogacao(certificado, lcr);
  }

  /**
   * Indica se o certificado representa uma CA raiz.
   * <p>
   * É considerada raiz uma CA cujo certificado foi auto-assinado: emissor e
   * sujeito são iguais e a assinatura é validada com a própria chave pública.
   * Se a chave pública não puder validar o certificado, então não trata-se de
   * uma raiz.
   * <p>
   * Esta validação não consulta qualquer fonte externa.
   * 
   * @return true, se o certificado é um certificado raiz.
   */
  public boolean isRaiz() {
    // Both parts must hold: the issuer name equals the subject name, and the certificate's
    // signature verifies with its own public key.
    X500Principal sujeito = certificado.getSubjectX500Principal();
    if (certificado.getIssuerX500Principal().equals(sujeito)) {
      try {
        // verify throws when the key does not match the signature, so reaching the return means
        // the certificate is self-signed.
        certificado.verify(certificado.getPublicKey());
        return true;
      } catch (InvalidKeyException e) {
        // Every verification failure gives false rather than an exception; key, encoding and
        // signature failures are logged as warnings, while a missing algorithm or provider is
        // logged as an error.
        log.warn(e.getMessage(), e);
        return false;
      } catch (CertificateException e) {
        log.warn(e.getMessage(), e);
        return false;
      } catch (NoSuchAlgorithmException e) {
        log.error(e.getMessage(), e);
        return false;
      } catch (NoSuchProviderException e) {
        log.error(e.getMessage(), e);
        return false;
      } catch (SignatureException e) {
        log.warn(e.getMessage(), e);
        return false;
      }
    } else {
      // A certificate whose issuer name differs from its subject name is never treated as a root,
      // and no signature check is made.
      return false;
    }
  }

  /**
   * Validar data do certificado.
   * <p>
   * Este método valida a data atual com o período de validade, ou seja, deve
   * estar entre a data inicial (NotBefore) e a data final (NotAfter).
   * 
   * @throws CertificateExpiredException
   *           exceção indicando se o certificado expirou.
   * @throws CertificateNotYetValidException
   *           exceção indicando que o certificado ainda não é válido.
   */
  public void validarData() throws CertificateExpiredException, CertificateNotYetValidException {
    // Uses the same current-time check that validarCadeia applies to each chain certificate.
    validarData(certificado);
  }

  /**
   * Validar o propósito estendido informado. Se o certificado tiver a extensão
   * de propósitos estendidos e o propósito for conhecido, a validação é
   * repassada ao validador do propósito.
   * 
   * @param idProposito
   *          o OID do propósito estendido
   * @throws CertificadoPropositoException
   *           a exceção indicando que o uso de chaves do certificado não é
   *           compatível com o propósito especificado.
   * @throws CertificateParsingException
   *           exceção indicando que o certificado não pode ser tratado por erro
   *           de decodificação.
   */
  public void validarPropositoExtendido(String idProposito) throws CertificadoPropositoException,
    CertificateParsingException {
    // The check passes without doing anything when the certificate has no extended key usage
    // extension or when the OID has no registered rule; otherwise the rule for that OID checks the
    // KeyUsage bits.
    if (certificado.getExtendedKeyUsage() != null && extensoes.containsKey(idProposito)) {
      extensoes.get(idProposito).validar(certificado);
    }
  }

  /**
   * Valida o certificado, sem consultar qualquer repositório.
   * 
   * @param certificate
   *          o certificado para obtenção da data de validade
   * @throws CertificateExpiredException
   *           exceção indicando se o certificado expirou.
   * @throws CertificateNotYetValidException
   *           exceção indicando que o certificado ainda não é válido.
   */
  private void validarData(X509Certificate certificate) throws CertificateExpiredException,
    CertificateNotYetValidException {
    try {
      // checkValidity with no argument compares the validity period with the current system time.
      certificate.checkValidity();
    } catch (CertificateExpiredException e) {
      String msg = strings.get("excecao.validacao.certificado.expirado");
      // Replaced by an exception holding the localized message; the original is not chained.
      throw new CertificateExpiredException(msg);
    } catch (CertificateNotYetValidException e) {
      String msg = strings.get("excecao.validacao.certificado.aindanaovalido");
      throw new CertificateNotYetValidException(msg);
    }
  }

  /**
   * Valida o certificado para verificação da revogação.
   * <p>
   * CRLs são listas de certificados revogados. A LCR do certificado é
   * recuperada do repositório ou, quando solicitado, com atualização.
   * 
   * @param certificate
   *          o certificado para validar a sua revogação
   * @param atualizarLcr
   *          valor booleano para indicar atualização da LCR.
   * 
   * @throws CRLException
   *           a exceção que indica que não foi possível recuperar a LCR
   *           relativa ao certificado.
   * @throws CertificadoRevogadoException
   *           exceção indicando que a LCR listou a revogação do certificado.
   * @throws CertificadoNaoEncontradoException
   *           exceção indicando que não foi encontrado entrada específica para
   *           este certificado.
   * @throws CertStoreException
   *           repassa a exceção de certificado.
   */
  private void validarRevogacao(X509Certificate certificate, boolean atualizarLcr) throws CRLException,
    CertificadoRevogadoException, CertificadoNaoEncontradoException, CertStoreException {
    X509CRL lcr;
    // true takes the CRL from the facade's recuperarLCR; false takes only what is already stored
    // in the repository.
    if (atualizarLcr) {
      lcr = gerenciaFachada.recuperarLCR(certificate);
    } else {
      lcr = gerenciaFachada.recuperarLCRRepositorio(certificate);
    }
    // Either CRL may be null, which the overload below reports as a CRLException.
    validarRevogacao(certificate, lcr);
  }

  /**
   * Valida o certificado para verificação da revogação. Nessa validação, a CRL
   * é informada por parâmetro.
   * 
   * @param certificate
   *          o certificado para validar a sua revogação
   * @param lcr
   *          o objeto X509CRL para a validação da revogação certificado.
   * @throws CRLException
   *           a exceção que indica que a LCR não foi informada.
   * @throws CertificadoRevogadoException
   *           exceção indicando que a LCR listou a revogação do certificado.
   * @throws CertificadoNaoEncontradoException
   *           exceção indicando que não foi encontrado entrada específica para
   *           este certificado
   * @throws CertStoreException
   *           repassa a exceção de certificado
   */
  private void validarRevogacao(X509Certificate certificate, X509CRL lcr) throws CRLException,
    CertificadoRevogadoException, CertificadoNaoEncontradoException, CertStoreException {
    // A missing CRL is treated as a failure, not as "not revoked".
    if (lcr == null) {
      String msg = strings.get("excecao.validacao.certificado.lcrnaoencontrada");
      throw new CRLException(msg);
    } else if (lcr.isRevoked(certificate)) {
      // The revocation entry is attached to the exception so callers can read its details.
      X509CRLEntry entry = lcr.getRevokedCertificate(certificate);
      String msg = strings.get("excecao.validacao.certificado.revogado");
      throw new CertificadoRevogadoException(msg, entry);
    }
  }

  /**
   * Recupera a cadeia do certificado, incluindo este quando for raiz.
   * 
   * @return uma coleção de certificados X509Certificate contendo toda a cadeia
   *         do certificado informado.
   * @throws CertStoreException
   *           repassa a exceção de certificado.
   * @throws ValidacaoCadeiaException
   *           repassa a exceção de validação da cadeia.
   * @throws CertificadoNaoEncontradoException
   *           exceção indicando que nenhum certificado da cadeia foi
   *           encontrado.
   */
  private Collection<X509Certificate> recuperarCadeia() throws CertStoreException, ValidacaoCadeiaException,
    CertificadoNaoEncontradoException {
    // Precondition: the collection returned by the facade must accept add, because a root
    // certificate is appended to it.
    Collection<X509Certificate> cadeia = gerenciaFachada.recuperarCadeia(certificado);
    // A self-signed certificate is added to its own chain so that validarCadeia also applies the
    // CA checks to it.
    if (isRaiz()) {
      cadeia.add(certificado);
    }
    // Checked after the root is added, so a root with no other certificates in the chain still
    // passes.
    if (cadeia.isEmpty()) {
      String msg = strings.get("excecao.validacao.cadeiacertificado.emissor");
      throw new CertificadoNaoEncontradoException(msg);
    }
    return cadeia;
  }

  /**
   * Interface para ser implementada pelas classes específicas de cada extensão
   * KeyPurposeId.
   */
  private interface ValidadorExtensao {
    /**
     * Validar este certificado para este tipo de propósito extendido.
     * 
     * @param certificado
     *          o objeto X509Certificate com as informações sobre o certificado
     *          digital
     * @throws CertificadoPropositoException
     *           exceção se o certificado não estiver de acordo com OID associado
     */
    void validar(X509Certificate certificado) throws CertificadoPropositoException;
  }

  /**
   * TLS Web server authentication.
   */
  private static class IdKpServerAuth implements ValidadorExtensao {
    /**
     * Each rule below checks the KeyUsage bits only when the extension is present; a certificate
     * without a KeyUsage extension passes every rule. The indices follow the KeyUsage bit order: 0
     * digitalSignature, 1 nonRepudiation, 2 keyEncipherment, 4 keyAgreement.
     */
    public void validar(X509Certificate certificado) throws CertificadoPropositoException {
      boolean[] keyUsage = certificado.getKeyUsage();
      if (certificado.getKeyUsage() != null) {
        // Server auth requires digitalSignature together with keyEncipherment or keyAgreement; for
        // example, bits 0 and 4 set passes, while only bit 2 set fails because bit 0 is clear.
        if ((!keyUsage[Certificado.ASSINATURA_DIGITAL])
          || (!keyUsage[Certificado.ENCRIPTACAO_CHAVE] && !keyUsage[Certificado.PERMISSAO_CHAVE])) {
          throw new CertificadoPropositoException(strings.get("excecao.validacao.assinatura.extendedkeyusage"));
        }
      }
    }
  }

  /**
   * TLS Web client authentication.
   */
  private static class IdKpClientAuth implements ValidadorExtensao {
    /**
     * Client auth needs at least one of digitalSignature and keyAgreement.
     */
    public void validar(X509Certificate certificado) throws CertificadoPropositoException {
      boolean[] keyUsage = certificado.getKeyUsage();
      if (certificado.getKeyUsage() != null) {
        // Fails only when both bits are clear.
        if ((!keyUsage[Certificado.ASSINATURA_DIGITAL]) && (!keyUsage[Certificado.PERMISSAO_CHAVE])) {
          throw new CertificadoPropositoException(strings.get("excecao.validacao.assinatura.extendedkeyusage"));
        }
      }
    }
  }

  /**
   * Email protection (S/MIME).
   */
  private static class IdKpEmailProtection implements ValidadorExtensao {
    /**
     * Email protection is the strictest rule here: digitalSignature and nonRepudiation must both
     * be set.
     */
    public void validar(X509Certificate certificado) throws CertificadoPropositoException {
      boolean[] keyUsage = certificado.getKeyUsage();
      if (certificado.getKeyUsage() != null) {
        // In addition, keyEncipherment or keyAgreement must be set; for example, bits 0, 1 and 2
        // pass, while bits 0 and 1 alone fail.
        if ((!keyUsage[Certificado.ASSINATURA_DIGITAL] || !keyUsage[Certificado.NAO_REPUDIO])
          || (!keyUsage[Certificado.ENCRIPTACAO_CHAVE] && !keyUsage[Certificado.PERMISSAO_CHAVE])) {
          throw new CertificadoPropositoException(strings.get("excecao.validacao.assinatura.extendedkeyusage"));
        }
      }
    }
  }

  /**
   * OCSP signing.
   */
  private static class IdKpOCSPSigning implements ValidadorExtensao {
    /**
     * OCSP signing needs digitalSignature or nonRepudiation.
     */
    public void validar(X509Certificate certificado) throws CertificadoPropositoException {
      boolean[] keyUsage = certificado.getKeyUsage();
      if (certificado.getKeyUsage() != null) {
        // Fails only when both bits are clear.
        if (!keyUsage[Certificado.ASSINATURA_DIGITAL] && !keyUsage[Certificado.NAO_REPUDIO]) {
          throw new CertificadoPropositoException(strings.get("excecao.validacao.assinatura.extendedkeyusage"));
        }
      }
    }
  }

  /**
   * Time stamping.
   */
  private static class IdKpTimeStamping implements ValidadorExtensao {
    /**
     * Time stamping uses the same rule as OCSP signing; ValidadorCarimboTempo.validarProposito
     * calls it after the library's own time-stamp certificate check.
     */
    public void validar(X509Certificate certificado) throws CertificadoPropositoException {
      boolean[] keyUsage = certificado.getKeyUsage();
      if (certificado.getKeyUsage() != null) {
        // Fails only when both bits are clear.
        if (!keyUsage[Certificado.ASSINATURA_DIGITAL] && !keyUsage[Certificado.NAO_REPUDIO]) {
          throw new CertificadoPropositoException(strings.get("excecao.validacao.assinatura.extendedkeyusage"));
        }
      }
    }
  }

  /**
   * Code signing.
   */
  private static class IdKpCodeSigning implements ValidadorExtensao {
    /**
     * Code signing needs only the digitalSignature bit.
     */
    public void validar(X509Certificate certificado) throws CertificadoPropositoException {
      boolean[] keyUsage = certificado.getKeyUsage();
      if (certificado.getKeyUsage() != null) {
        // The other KeyUsage bits are not looked at, so only bit 0 decides the result.
        if (!keyUsage[Certificado.ASSINATURA_DIGITAL]) {
          throw new CertificadoPropositoException(strings.get("excecao.validacao.assinatura.extendedkeyusage"));
        }
      }
    }
  }

}

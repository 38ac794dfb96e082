/*
 * Checks a time-stamp token: the constructor picks the token's first signature and resolves its
 * signer certificate, and the public methods then run separate checks against that state. These
 * checks cover the signer's validity at the stamped time, the stamp's signature, and whether given
 * content or a given hash matches the stamped hash. Certificate purpose checks run through the
 * static validarProposito, which does not use instance state. Each check reports failure by
 * throwing an exception with a localized message and returns normally on success, so callers
 * choose which checks to run and in what order.
 */
package br.gov.branora.assinador.validacao.negocio;

import br.gov.branora.assinador.comum.excecoes.AlgoritmoException;
import br.gov.branora.assinador.comum.excecoes.carimbotempo.ConteudoCarimbadoException;
import br.gov.branora.assinador.comum.excecoes.certificado.CertificadoPropositoException;
import br.gov.branora.assinador.comum.util.GeradorHashUtil;
import br.gov.branora.assinador.comum.util.PropriedadesUtil;
import br.gov.branora.assinador.gerencia.negocio.Assinatura;
import br.gov.branora.assinador.gerencia.negocio.CarimboTempo;
import br.gov.branora.assinador.gerencia.negocio.Certificado;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.bouncycastle.tsp.TSPUtil;
import org.bouncycastle.tsp.TSPValidationException;

/**
 * Implementação das validações da classe carimbo de tempo.
 */
class ValidadorCarimboTempo {

  /**
   * Source of the localized exception messages; each failure below looks up its text by key here.
   */
  private static PropriedadesUtil strings = PropriedadesUtil.getStringsLocais();

  private static Log log = LogFactory.getLog(ValidadorCarimboTempo.class);

  /**
   * Set once by the constructor, never null after construction; every check reads the stamp's
   * time, hash, algorithm or content from it.
   */
  private CarimboTempo carimbo;

  /**
   * Only the first signature of the stamp; any further signatures in its collection are never
   * looked at.
   */
  private Assinatura assinatura;

  /**
   * The signer's certificate, found through the selector of the first signature; both date and
   * signature checks rely on it.
   */
  private X509Certificate certificado;

  /**
   * @param _carimbo
   *          o carimbo de tempo para realizar as validações
   */
  protected ValidadorCarimboTempo(CarimboTempo _carimbo) {
    // Rejecting null here means every later method can use carimbo without checking it.
    if (_carimbo == null) {
      String msg = strings.get("excecao.validacao.parametroobrigatorio");
      throw new NullPointerException(msg);
    }
    this.carimbo = _carimbo;
    // Must run after carimbo is assigned, because recuperarAssinatura reads the stamp's signature
    // collection, and the certificate lookup on the next line needs the signature's selector.
    assinatura = recuperarAssinatura();
    Certificado cert = carimbo.getCertificado(assinatura.getSeletorCertificado());
    certificado = cert.getCertificado();
  }

  /**
   * Validar a validade do certificado na data do carimbo.
   * 
   * @throws CertificateExpiredException
   *           exceção indicando se o certificado expirou.
   * @throws CertificateNotYetValidException
   *           exceção indicando que o certificado ainda não é válido.
   */
  public void validarValidadeComDataCarimbo() throws CertificateExpiredException,
      CertificateNotYetValidException {
    try {
      // Validity is checked at the stamp's own date and time, not at the current time, so a
      // certificate that has since expired still passes if it was valid when the stamp was made.
      certificado.checkValidity(carimbo.getDataHora());
    } catch (CertificateExpiredException e) {
      // The new exception carries only the localized message; the library's original exception is
      // not chained.
      String msg = strings.get("excecao.validacao.carimbotempo.certexpiradodtcarimbo");
      throw new CertificateExpiredException(msg);
    } catch (CertificateNotYetValidException e) {
      String msg = strings.get("excecao.validacao.carimbotempo.certaindanaovalidodtcarimbo");
      throw new CertificateNotYetValidException(msg);
    }
  }

  /**
   * Confirmar se certificado é de carimbador de tempo, ou seja tem a extensão
   * extendedkeyusage junto com o bit de timestamping ativo. <br>
   * Este OID é <i>1.3.6.1.5.5.7.3.8</i>.
   * <p>
   * Certificados com apenas key usage não é suficiente.
   * 
   * @param certificado
   *          o certificado a ser validado
   * @throws CertificadoPropositoException
   *           a exceção lançada se não for um certificado carimbador de tempo.
   */
  public static void validarProposito(X509Certificate certificado) throws CertificadoPropositoException {
    // The library check runs first; only if it passes is the extended-key-usage compatibility
    // check below reached.
    try {
      // Primeiro a validação default
      TSPUtil.validateCertificate(certificado);
      // Agora é para validar extended key usage
      String idExtendido = "1.3.6.1.5.5.7.3.8";
      // Delegates to the key-usage rules registered for the time-stamping OID, which require the
      // digitalSignature or nonRepudiation bit when the certificate has a KeyUsage extension.
      new ValidadorCertificado(certificado).validarPropositoExtendido(idExtendido);
    } catch (TSPValidationException e) {
      // Library and parsing failures keep their own message and are chained as the cause.
      throw new CertificadoPropositoException(e.getMessage(), e);
    } catch (CertificadoPropositoException e) {
      // A purpose failure from ValidadorCertificado is logged, then replaced by a
      // time-stamp-specific message that keeps the original as its cause.
      log.info(e.getMessage());
      String msg = strings.get("excecao.validacao.carimbotempo.propositoextendidocert");
      throw new CertificadoPropositoException(msg, e);
    } catch (CertificateParsingException e) {
      throw new CertificadoPropositoException(e.getMessage(), e);
    }
  }

  /**
   * Validar conteúdo. O hash do conteúdo é gerado pelo algoritmo de hash usado
   * na geração do carimbo. Este hash é comparado com o seu equivalente no
   * carimbo.
   * 
   * @param conteudoCarimbado
   *          array de bytes do conteúdo carimbado
   * @throws ConteudoCarimbadoException
   *           exceção indicando que o conteúdo informado não é o que representa
   *           o hash carimbado.
   */
  public void validarConteudoCarimbado(byte[] conteudoCarimbado) throws ConteudoCarimbadoException {
    try {
      // The content is hashed with the same algorithm the stamp records, so the resulting bytes
      // can be compared directly with the stamped hash.
      String algHash = carimbo.getAlgoritmoHash().getNome();
      byte[] hash = GeradorHashUtil.gerarHash(conteudoCarimbado, algHash);
      // Reuses the hash comparison, so both public entry points fail with the same
      // ConteudoCarimbadoException.
      validarHashCarimbado(hash);
    } catch (NoSuchAlgorithmException e) {
      log.error(e.getMessage(), e);
      throw new AlgoritmoException(e.getMessage(), e);
    }
  }

  /**
   * Validar hash do conteúdo.
   * <p>
   * Também usado pelo método {@link #validarConteudoCarimbado(byte[])}.
   * 
   * @param hashConteudo
   *          o array de bytes do hash gerado para o conteúdo.
   * @throws ConteudoCarimbadoException
   *           exceção indicando que o conteúdo informado não é o que representa
   *           o hash carimbado.
   */
  public void validarHashCarimbado(byte[] hashConteudo) throws ConteudoCarimbadoException {
    // MessageDigest.isEqual compares the two arrays by length and by every byte, so a hash made
    // with a different algorithm, and thus a different length, also fails.
    byte[] hashCarimbado = carimbo.getHashMensagem();
    if (!MessageDigest.isEqual(hashCarimbado, hashConteudo)) {
      String msg = strings.get("excecao.validacao.carimbotempo.conteudoinvalido");
      throw new ConteudoCarimbadoException(msg);
    }
  }

  /**
   * Validar a assinatura do carimbo.
   * 
   * @throws InvalidKeyException
   *           exceção indicando que a chave usada é inválida para aquela
   *           assinatura.
   * @throws SignatureException
   *           exceção indicando que a assinatura não é compatível.
   * @throws NoSuchAlgorithmException
   *           exceção indicando que o algoritmo especificado não existe neste
   *           ambiente java
   */
  public void validarAssinatura() throws SignatureException, InvalidKeyException, NoSuchAlgorithmException {
    // The stamp's signature is checked with the signer certificate's public key over the stamp's
    // content and content type identifier, and the work is handed to ValidadorAssinatura.
    ValidadorAssinatura validador = new ValidadorAssinatura(assinatura);
    byte[] conteudo = carimbo.getConteudo();
    String idTipoConteudo = carimbo.getIdTipoConteudo();
    validador.validarConteudo(certificado.getPublicKey(), conteudo, idTipoConteudo);
  }

  /**
   * Takes whatever the collection's iterator yields first; on an empty collection Iterator.next
   * throws NoSuchElementException, which escapes the constructor.
   */
  private Assinatura recuperarAssinatura() {
    Collection c = carimbo.getAssinaturas();
    Iterator it = c.iterator();
    return (Assinatura) it.next();
  }

}

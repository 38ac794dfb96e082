/*
 * Gives callers one entry point to the signer's certificate, revocation list, envelope, time stamp
 * and key store services by passing each call on to a helper. getInstancia makes a single instance
 * lazily, and building it runs Gerencia.inicializar, so that setup happens before the first
 * delegated call through this class. Certificate calls create a new GerenteCertificado each time,
 * revocation list calls a new GerenteLCR and key store calls a new GerenteChaves, so the facade
 * keeps no state between these calls. The proxy and the connection listener are different: they go
 * to static members of GerenteConexao and GerenteLCR and so outlast the call.
 */
package br.gov.branora.assinador.gerencia.negocio;

import br.gov.branora.assinador.comum.excecoes.certificado.CertificadoNaoEncontradoException;
import br.gov.branora.assinador.comum.excecoes.envelope.EnvelopeException;
import br.gov.branora.assinador.comum.excecoes.envelope.EnvelopeParsingException;
import br.gov.branora.assinador.comum.excecoes.lcr.LCREnderecoNoCertificadoException;
import br.gov.branora.assinador.comum.excecoes.lcr.LCRInvalidaException;
import br.gov.branora.assinador.comum.excecoes.lcr.LCRParsingException;
import br.gov.branora.assinador.comum.excecoes.lcr.LCRRemotaException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.Proxy;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertStoreException;
import java.security.cert.CertificateException;
import java.security.cert.X509CRL;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.Collection;

import javax.naming.AuthenticationException;

/**Fachada da Gerência de Certificado, LCR, Armazém de Certificados */
public final class GerenciaFachada {

	/**
	 * Holds the one instance; it stays null until the first getInstancia call.
	 */
	private static GerenciaFachada fachada;

	/**Recupera a Fachada da Gerência de Certificado, LCR, Armazém de Certificados (instância única)*/
	public static GerenciaFachada getInstancia() {		
		// The null check means only the first call builds the instance and runs the constructor's
		// initialisation; every later call gets the same object back.
		if (fachada == null)	
			fachada = new GerenciaFachada();
		return fachada;
	}

	/**
	 * Private, so instances come only from getInstancia.
	 */
	private GerenciaFachada() {
		// Runs once for the single instance, before any delegated call can reach the helper
		// classes.
		Gerencia.inicializar();
	}

	/****** Gerência de Proxy *******/

	/**Define o proxy para acesso à Internet*/
	public void setDefaultProxy(Proxy p){
		// Kept as a static setting of GerenteConexao, so it applies beyond this call and not to
		// one request only.
		GerenteConexao.setDefaultProxy(p);
	}

	/****** Gerência de Certificados *******/

	/**Recupera a lista de certificados seguindo a regra do seletor*/
	protected Collection<X509Certificate> getCertificados(X509CertSelector seletor) throws CertStoreException{
		// Passes the selector straight to the certificate repository through a fresh
		// GerenteCertificado and returns raw X509Certificate objects, not wrapped Certificado
		// ones.
		return new GerenteCertificado().getCertificados(seletor);
	}

	/**Recupera a lista de certificados emitidos para o usuário dono do armazém*/
	public Collection<Certificado> listarMeusCertificados() throws CertStoreException{
		// If the repository returns null, the caller gets null, since the conversion to
		// Certificado passes null through.
		return new GerenteCertificado().listarMeusCertificados();
	}

	/**Recupera a lista de certificados emitidos pelas autoridades certificadoras (AC) contidas no armazem*/
	public Collection<Certificado> listarCertificadosCA() throws CertStoreException{
		return new GerenteCertificado().listarCertificadosCA();
	}

	/**Recupera a lista de certificados autoassinados contidos no armazem*/
	public Collection<Certificado> listarCertificadosROOT() throws CertStoreException{
		return new GerenteCertificado().listarCertificadosROOT();
	}

	/**Recupera a lista de certificados emitidos pelas AC-ROOT da ICP-Brasil contidos no armazem*/
	public Collection<Certificado> listarCertificadosICPBrasil() throws CertStoreException{
		// Walks every stored certificate up to its root in the store and keeps those whose root
		// public key matches the configured ICP-Brasil key; a certificate whose chain cannot be
		// completed is left out.
		return new GerenteCertificado().listarCertificadosICPBrasil();
	}

	/**Recupera a lista com todos os certificados contidos no armazem*/
	public Collection<Certificado> listarTodosCertificados() throws CertStoreException{		
		return new GerenteCertificado().listarTodosCertificados();
	}

	/**Recupera a lista de certificados da ICP-Brasil da lista passada por parametro*/
	public Collection<Certificado> filtrarCertificadosICPBrasil(Collection<X509Certificate> certificados) throws CertStoreException {
		// A null list gives null; otherwise each certificate is checked as in
		// listarCertificadosICPBrasil.
		return new GerenteCertificado().filtrarCertificadosICPBrasil(certificados);	
	}

	/**Recupera a cadeia do certificado passado por parametro até a raiz (Self Signed)*/
	public Collection<X509Certificate> recuperarCadeia(X509Certificate certificado) throws CertStoreException {
		// The result starts with the issuer of the given certificate and ends with the self-signed
		// root; the certificate itself is not included, and a self-signed input gives an empty
		// list. If an issuer is not in the store, the chain found up to that point is returned.
		return new GerenteCertificado().recuperarCadeia(certificado);
	}

	/**Recupera a cadeia do certificado passado por parametro até a raiz (Self Signed)*/
	public Collection<Certificado> recuperarCadeia(Certificado certificado) throws CertStoreException {
		return new GerenteCertificado().recuperarCadeia(certificado);
	}

	/**Recupera a cadeia do certificado passado por parametro até a AC que vai emitir a LCR (não incluindo a Raiz)*/
	public Collection<X509Certificate> recuperarCadeiaIntermediaria(X509Certificate certificado) throws CertStoreException {
		// Same walk as recuperarCadeia, but the root is dropped at the end: for a leaf issued by
		// I, which R issued, the result is [I] instead of [I, R].
		return new GerenteCertificado().recuperarCadeiaIntermediaria(certificado);
	}

	/**Recupera a cadeia do certificado passado por parametro até a AC que vai emitir a LCR (não incluindo a Raiz)*/
	public Collection<Certificado> recuperarCadeiaIntermediaria(Certificado certificado) throws CertStoreException {
		return new GerenteCertificado().recuperarCadeiaIntermediaria(certificado);
	}

	/**Recupera a raiz de um certificado dentro do Armazém (base local)*/
	public Certificado recuperarRaiz(X509Certificate certificado) throws CertStoreException {
		// Returns null when some issuer on the way up is not in the store.
		return new GerenteCertificado().recuperarRaiz(certificado);
	}

	/**Recupera a raiz de uma cadeia de certificados: o primeiro certificado autoassinado encontrado*/
	public Certificado recuperarRaiz(Collection<X509Certificate> cadeia) {
		// Matches only on the issuer name being equal to the subject name, without checking the
		// signature; a null collection or no match returns null.
		return new GerenteCertificado().recuperarRaiz(cadeia);
	}

	/**Recupera o certificado da AC que emitiu o certificado assinado passado por parametro*/
	public Certificado recuperarEmissor(X509Certificate certificado) 
	throws CertificadoNaoEncontradoException, CertStoreException{
		// Looks up candidates by the issuer name and returns the first whose public key verifies
		// the certificate's signature; throws CertificadoNaoEncontradoException when none does.
		return new GerenteCertificado().recuperarEmissor(certificado);
	}

	/**Recupera a LCR válida para um certificado (LCR Armazenada -> LCR remota)*/
	public X509CRL atualizarLCR(X509Certificate certificado) 
	throws LCREnderecoNoCertificadoException, LCRRemotaException, LCRParsingException, LCRInvalidaException, CertificadoNaoEncontradoException, CertStoreException, IOException{
		// Declares IOException on top of the exceptions of recuperarLCR; the work is done by a new
		// GerenteLCR.
		return new GerenteLCR().atualizarLCR(certificado);
	}

	/**Recupera a lista de LCR para uma cadeia de certificados*/
	public Collection<X509CRL> atualizarLCRs(Collection<X509Certificate> certificados) 
	throws LCREnderecoNoCertificadoException, LCRRemotaException, LCRParsingException, LCRInvalidaException, CertificadoNaoEncontradoException, CertStoreException, IOException{
		return new GerenteLCR().atualizarLCRs(certificados);
	}

	/**Recupera a LCR válida de um certificado*/
	public X509CRL recuperarLCR(X509Certificate certificado) 
	throws LCREnderecoNoCertificadoException, LCRRemotaException, LCRParsingException, LCRInvalidaException, CertificadoNaoEncontradoException, CertStoreException{
		return new GerenteLCR().recuperarLCR(certificado);
	}

	/**Recupera a LCR do repositorio local*/
	public X509CRL recuperarLCRRepositorio(X509Certificate certificado) throws CertificadoNaoEncontradoException{
		return new GerenteLCR().recuperarLCRRepositorio(certificado);
	}

	/**Recupera a última LCR válida de todos os certificados da cadeia*/
	public Collection<X509CRL> recuperarLCRs(Collection<X509Certificate> certificados)
	throws LCREnderecoNoCertificadoException, LCRRemotaException, LCRParsingException, LCRInvalidaException, CertificadoNaoEncontradoException, CertStoreException{
		return new GerenteLCR().recuperarLCRs(certificados);
	}

	/**Recupera todas as LCRs armazenadas para todos os certificados da cadeia*/
	public Collection<X509CRL> recuperarLCRsRepositorio(Collection<X509Certificate> certificados) throws CertificadoNaoEncontradoException{
		return new GerenteLCR().recuperarLCRsRepositorio(certificados);
	}

	/**Gera um certificado ICPCertificado ou Certificado, caso se tenha nomes alternativos do sujeito é criado um ICPCertificado */
	public Certificado gerarCertificado(byte[] certificado) throws CertificateException{
		// Parse failures come back as CertificateException with a localized message; a certificate
		// with a non-empty subject alternative name extension comes back as ICPCertificado.
		return new GerenteCertificado().gerarCertificado(certificado);
	}

	/**Gera um certificado ICPCertificado ou Certificado, caso se tenha nomes alternativos do sujeito é criado um ICPCertificado */
	public Certificado gerarCertificado(InputStream certificado) throws CertificateException{
		return new GerenteCertificado().gerarCertificado(certificado);
	}

	/**Gera um certificado ICPCertificado ou Certificado, caso se tenha nomes alternativos do sujeito é criado um ICPCertificado */
	public Certificado gerarCertificado(X509Certificate certificado){
		// No parsing happens here, so no checked exception; if the subject alternative names
		// cannot be read, the plain Certificado type is used.
		return new GerenteCertificado().gerarCertificado(certificado);
	}

	/**Gera uma Lista de Revogação de Certificado do Tipo X509*/
	public LCR gerarLCR(X509CRL lcr){
		// Wraps the given list directly, without going through GerenteLCR.
		return new LCR(lcr);
	}

	/**Gera uma Lista de Revogação de Certificado do Tipo X509*/
	public X509CRL gerarLCR(byte[] lcr) throws LCRParsingException{
		// Decoding the bytes is left to GerenteLCR, which reports failures as LCRParsingException.
		return new GerenteLCR().gerarLCR(lcr);
	}

	/**Adiciona um ouvinte do estado da conexão*/
	public void addConexaoListener(IConexaoListener listener){
		// Registered on GerenteLCR statically, so the listener stays in place for later revocation
		// list calls made through any instance.
		GerenteLCR.addConexaoListener(listener);
	}

	/**Gera um envelope a partir de um array de bytes*/
	public Envelope gerarEnvelope(byte[] envelope) throws EnvelopeParsingException{
		// The Envelope constructor does the parsing and reports malformed input as
		// EnvelopeParsingException.
		return new Envelope(envelope);
	}

    /**
     * Recupera um envelope a partir de um InputStream
     */
	public Envelope gerarEnvelope(InputStream envelope) throws IOException, EnvelopeParsingException{
		return new Envelope(envelope);
	}

	/**Recupera um carimbo de tempo a partir de um InputStream*/
	public CarimboTempo gerarCarimboTempo(InputStream carimbo) throws IOException, EnvelopeException{
		return new CarimboTempo(carimbo);
	}

	/**Recupera um carimbo de tempo a partir de um Byte[]*/
	public CarimboTempo gerarCarimboTempo(byte[] carimbo) throws IOException, EnvelopeException{
		return new CarimboTempo(carimbo);
	}

	/****** Gerência de Armazém de Certificados e Chaves *******/

	/**Lista os armazéns de chaves em arquivos do usuário*/
	public Collection<ArmazemChaveInfo> listarArmazemChaveInfoArquivos(){
		return new GerenteChaves().listarArmazemChaveInfoArquivos();
	}

	/**Lista os armazéns de chaves em dispositivos (Smart Card e Token)*/
	public Collection<ArmazemChaveInfo> listarArmazemChaveInfoDispositivos(){
		return new GerenteChaves().listarArmazemChaveInfoDispositivos();
	}

	/**Lista os armazéns de chaves em dispositivos físicos e em arquivos do usuário*/
	public Collection<ArmazemChaveInfo> listarTodosArmazemChaveInfo(){
		return new GerenteChaves().listarTodosArmazemChaveInfo();
	}

	/**Lista os certificados contidos em um armazém de chaves*/
	public Collection<CertificadoChave> listarCertificados(ArmazemChaveInfo armazemChaveInfo) throws 
	NoSuchAlgorithmException, CertificateException, KeyStoreException, AuthenticationException, FileNotFoundException{
		// Each key store call builds a new GerenteChaves; the exceptions declared here reach the
		// caller unchanged.
		return new GerenteChaves().listarCertificados(armazemChaveInfo);		
	}

	/**Recupera o certificado correspondente ao emissor e numero de serie contido no armazem de chaves passado por parametro*/
	public CertificadoChave getCertificadoChave(ArmazemChaveInfo info, String emissor, BigInteger numeroSerial) 
	throws AuthenticationException, NoSuchAlgorithmException, CertificateException, KeyStoreException, FileNotFoundException{
		return new GerenteChaves().getCertificadoChave(info, emissor, numeroSerial);
	}

	/**Recupera um certificado pela combinação entre o emissor e número de série*/
	public CertificadoChave getCertificadoChave(String emissor, BigInteger numeroSerial) throws
	AuthenticationException, NoSuchAlgorithmException, CertificateException, KeyStoreException, FileNotFoundException{
		return new GerenteChaves().getCertificadoChave(emissor, numeroSerial);
	}

	/**Recupera as informações de um armazém de chaves pelo nome*/
	public ArmazemChaveInfo getArmazemChaveInfo(String nome){
		return new GerenteChaves().getArmazemChaveInfo(nome);
	}

	/**Recupera as informações de um armazém de chaves pelo tipo e provedor*/
	public ArmazemChaveInfo getArmazemChaveInfo(String tipo, String provedor){
		return new GerenteChaves().getArmazemChaveInfo(tipo, provedor);
	}

	/**Recupera a chave privada correspondete ao certificado passado por parametro.*/
	public PrivateKey getChavePrivada(CertificadoChave certificado) throws
	CertificateException, NoSuchAlgorithmException, KeyStoreException, AuthenticationException, FileNotFoundException, UnrecoverableKeyException{
		// A new GerenteChaves looks up the key for the given CertificadoChave;
		// UnrecoverableKeyException and the key store exceptions reach the caller unchanged.
		return new GerenteChaves().getChavePrivada(certificado);
	}
}

package br.gov.branora.assinador.modelo;

import br.gov.branora.assinador.comum.excecoes.carimbotempo.CarimboTempoException;
import br.gov.branora.assinador.comum.excecoes.certificado.CertificadoNaoEncontradoException;
import br.gov.branora.assinador.comum.excecoes.certificado.CertificadoPropositoException;
import br.gov.branora.assinador.comum.excecoes.envelope.EnvelopeParsingException;
import br.gov.branora.assinador.comum.excecoes.lcr.LCREnderecoNoCertificadoException;
import br.gov.branora.assinador.comum.excecoes.lcr.LCRInvalidaException;
import br.gov.branora.assinador.comum.excecoes.lcr.LCRParsingException;
import br.gov.branora.assinador.comum.excecoes.lcr.LCRRemotaException;
import br.gov.branora.assinador.gerencia.negocio.ArmazemChaveInfo;
import br.gov.branora.assinador.gerencia.negocio.Certificado;
import br.gov.branora.assinador.gerencia.negocio.CertificadoChave;
import br.gov.branora.assinador.gerencia.negocio.Envelope;
import br.gov.branora.assinador.gerencia.negocio.GerenciaFachada;
import br.gov.branora.assinador.gerencia.negocio.LCR;
import br.gov.branora.assinador.modelo.excecao.AtualizacaoException;
import br.gov.branora.assinador.modelo.excecao.CertificadoException;
import br.gov.branora.assinador.modelo.excecao.FiltragemException;
import br.gov.branora.assinador.modelo.negocio.Assinador;
import br.gov.branora.assinador.modelo.negocio.FiltroArquivos;
import br.gov.branora.assinador.modelo.negocio.GerenteAjuda;
import br.gov.branora.assinador.modelo.negocio.GerenteAssinador;
import br.gov.branora.assinador.modelo.negocio.GerenteAtualizacoes;
import br.gov.branora.assinador.modelo.negocio.GerenteConfiguracoes;
import br.gov.branora.assinador.modelo.negocio.GerenteLog;
import br.gov.branora.assinador.modelo.negocio.Verificador;
import br.gov.branora.assinador.modelo.negocio.VerificadorCertificado;
import br.gov.branora.assinador.modelo.negocio.configuracoes.Configuracoes;
import br.gov.branora.assinador.modelo.vo.AjudaVo;
import br.gov.branora.assinador.modelo.vo.ArmazemCertificadosChaveVo;
import br.gov.branora.assinador.modelo.vo.DetalhesArquivoVo;
import br.gov.branora.assinador.modelo.vo.MensagemVo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertStoreException;
import java.security.cert.CertificateException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;

import javax.naming.AuthenticationException;

/**
 * Fachada para o aplicativo de assinaturas
 */
public final class AssinadorFachada {

    /**
     * Single shared instance, created lazily by getInstancia and never replaced or cleared
     * afterwards.
     */
    private static AssinadorFachada fachada;

    private GerenciaFachada gerenciaFachada;
    
    
    /**
     * The constructor is private so that instances can only be obtained through getInstancia.
     */
    private AssinadorFachada(){
        super();
        // The management facade is fetched once and kept, so every delegating method below shares
        // the same GerenciaFachada instance.
        this.gerenciaFachada = GerenciaFachada.getInstancia();
        
        //Inicializando o gerente de configurações
        GerenteConfiguracoes.getInstancia();
    }
    
    /**
     * Lazy initialisation with no synchronisation: if two threads call this before the first
     * instance exists, both can pass the null check and each builds its own facade. Only the last
     * assignment to the field is kept.
     */
    public static AssinadorFachada getInstancia(){
        // The constructor runs only on the first call; every later call returns the same object.
        if( fachada == null ){
            fachada = new AssinadorFachada();
        }
        
        return fachada;
    }
    
    /**
     * Realiza a filtragem dos certificados ICP-Brasil do diretório.
     * 
     * @param File
     *            diretorio a ser filtrado
     * @return File[] (lista de arquivos filtrados)
     * @throws FiltragemException
     */
    public File[] filtrarCertificadosICPBrasil(File diretorio) throws FiltragemException {
        // A new FiltroArquivos is created on every call, so no filter state is carried over
        // between calls.
        FiltroArquivos filtroArquivos = new FiltroArquivos();
        return filtroArquivos.filtrarCertificadosICPBrasil(diretorio);
    }
    
    
    
    /**
     * Realiza a filtragem dos arquivos assinados do diretório.
     * 
     * @param File
     *            diretorio a ser filtrado
     * @return File[] (lista de arquivos filtrados)
     * @throws FiltragemException
     */
    public File[] filtrarArquivosAssinados(File diretorio) throws FiltragemException {
        FiltroArquivos filtroArquivos = new FiltroArquivos();
        return filtroArquivos.filtrarArquivosAssinados(diretorio);
    }
    
    
    /**
     * Listar meus certificados
     * 
     * @return Collection (lista dos certificados)
     * @throws CertStoreException
     */
    public Collection<Certificado> listarMeusCertificados() throws CertStoreException{
        // Pure delegation; any CertStoreException raised by the management facade reaches the
        // caller unchanged.
        return this.gerenciaFachada.listarMeusCertificados();
    }
    
    /**
     * Listar certificados Autoridades Certificadoras
     * 
     * @return Collection (lista dos certificados)
     * @throws CertStoreException
     */
    public Collection<Certificado> listarCertificadosCA() throws CertStoreException{
        return this.gerenciaFachada.listarCertificadosCA();
    }
    
    /**
     * Listar certificados root
     * 
     * @return Collection (lista dos certificados)
     * @throws CertStoreException
     */
    public Collection<Certificado> listarCertificadosROOT() throws CertStoreException{
        return this.gerenciaFachada.listarCertificadosROOT();
    }
    
    /**
     * Lista todos os certificados
     * 
     * @return Collection (lista de certificados)
     * @throws CertStoreException
     */
    public Collection<Certificado> listarTodosCertificados( ) throws CertStoreException{
        return this.gerenciaFachada.listarTodosCertificados();
    }
    
    /**
     * Realiza a listagem de todos os certificados ICP-Brasil
     * 
     * @return Collection (lista dos certificados ICP-Brasil)
     * @throws CertStoreException
     */
    public Collection<Certificado> listarCertificadosICPBrasil() throws CertStoreException{
        return gerenciaFachada.listarCertificadosICPBrasil();
    }
    
    /**
     * Filtra a listagem de certificados por ICP-Brasil
     * 
     * @param Collection<CertificadoChave>
     * @return Collection(lista de certificados)
     * @throws CertStoreException
     */
    public Collection<CertificadoChave> filtrarCertificadosICPBrasil( Collection<CertificadoChave> certificadosChave ) throws CertStoreException {
        // This overload filters an in-memory collection of certificate/key pairs, while the File
        // overload above filters the entries of a directory.
        FiltroArquivos filtroArquivos = new FiltroArquivos();
        return filtroArquivos.filtrarCertificadosICPBrasil(certificadosChave);
    }
    
     /**
     * Lista os armazéns de certificado e chaves no computador
     * 
     * @return Lista de armazéns de certificado e chave
     */
    public Collection<ArmazemCertificadosChaveVo> listarCertificadosChaves() {
        // Each call uses a fresh GerenteAssinador, so nothing discovered by one listing is cached
        // for the next.
        GerenteAssinador assinador = new GerenteAssinador();
        return assinador.listarCertificadosChaves();
    }
    
    
    /**
     * Gerando o envelope do arquivo
     * 
     * @param File (arquivo original)
     * @return Envelope (envelope gerado)
     * @throws EnvelopeParsingException
     * @throws IOException
     */
    public Envelope gerarEnvelope( File arquivo ) throws EnvelopeParsingException, IOException {
        GerenteAssinador assinador = new GerenteAssinador();
        return assinador.gerarEnvelope(arquivo);
    }
    
    /**
     * Montar objeto de VO para uma LCR
     * 
     * @param LCR x509
     * @return LCR
     */
    public LCR gerarLCR( X509CRL lcr ) {
        return gerenciaFachada.gerarLCR(lcr);
    }
    
    /**
     * Obtem a configuração para atualização automática de LCRs
     * 
     * @return boolean (indicador true:se habilitado ou false:se desabilitado)
     */
    public boolean isAtualizacaoAutomaticaLCRs(){
        // Reads the current setting on every call instead of caching it, so a change made through
        // configurarAtualizacaoLCRs is seen at once.
        return GerenteConfiguracoes.getInstancia().isAtualizacaoAutomaticaLCRs();
    }
    
     /**
     * Configura a atualização automática de LCRs
     * 
     * @param boolean (true:habilitado / false:desabilitado)
     */
    public void configurarAtualizacaoLCRs(boolean habilitar) {
        GerenteConfiguracoes.getInstancia().configurarAtualizacaoLCRs(habilitar);
    }
    
    /**
     * Realiza as verificações locais das LCRs.
     * Obtem uma lista de certificados que não contem LCRS locais.
     * 
     * @param X509Certificate (certificado para validação de cadeia)
     * @throws CertificadoNaoEncontradoException
     * @throws CertStoreException
     *
     */
    public Collection<X509Certificate> obterCertificadosSemLCRsLocais(X509Certificate certificado)
            throws CertificadoNaoEncontradoException, CertStoreException {
        // This overload starts from a single certificate, while the one below works from a signed
        // envelope and its file.
        VerificadorCertificado vCert = new VerificadorCertificado(certificado);
        return vCert.obterCertificadosSemLCRsLocais();
    }
    
    /**
     * Realiza as verificações locais das LCRs.
     * Obtem uma lista de certificados que não contem LCRS locais.
     * 
     * @param Envelope envelope
     * @param File arquivo
     * @return Collection (contendo a lista dos certificados que não possuem LCRs)
     * @throws CertificadoNaoEncontradoException
     * @throws CertStoreException
     *
     */
    public Collection<X509Certificate> obterCertificadosSemLCRsLocais(Envelope envelope, File arquivo)
            throws CertificadoNaoEncontradoException, CertStoreException {
        // Verificador receives the envelope together with the original file, so the check can work
        // on the certificates of that signature.
        Verificador verificador = new Verificador(envelope, arquivo);
        return verificador.obterCertificadosSemLCRsLocais();
    }
    
    /**
     * Realiza a atualização das LCRs
     * 
     * @param Collection<X509Certificate> certificados
     * @throws LCREnderecoNoCertificadoException
     * @throws LCRRemotaException
     * @throws LCRParsingException
     * @throws LCRInvalidaException
     * @throws CertificadoNaoEncontradoException
     * @throws CertStoreException
     * @throws IOException
     */
    public Collection<X509CRL> atualizarLCRs(Collection<X509Certificate> certificados)
            throws LCREnderecoNoCertificadoException, LCRRemotaException, LCRParsingException, LCRInvalidaException,
            CertificadoNaoEncontradoException, CertStoreException, IOException {
        // Any of the listed failures thrown while updating the revocation lists reaches the caller
        // unchanged; no partial result is returned from this method.
        return gerenciaFachada.atualizarLCRs(certificados);
    }
    
    /**
     * Obtêm o certificado relacionado a chave privada<br>
     * 
     * @return CertificadoChave objeto com o certificado relacionado a
     * chave.
     * @throws KeyStoreException 
     * @throws CertificateException 
     * @throws NoSuchAlgorithmException 
     * @throws AuthenticationException
     * @throws FileNotFoundException 
     */
    public CertificadoChave obterCertificadoChave() throws AuthenticationException,
    										NoSuchAlgorithmException,
    										CertificateException,
    										KeyStoreException,
    										FileNotFoundException{
        // Without a PIN the configuration manager decides how to reach the key.
        // AuthenticationException is declared here as well as in the PIN overload.
        return GerenteConfiguracoes.getInstancia().obterCertificadoChave();
    }
    
    /**
     * Obtêm o certificado relacionado a chave privada, usando o PIN informado<br>
     * 
     * @return CertificadoChave objeto com o certificado relacionado a
     * chave.
     * @throws KeyStoreException 
     * @throws CertificateException 
     * @throws NoSuchAlgorithmException 
     * @throws AuthenticationException quando a senha informada for inválida
     * @throws FileNotFoundException 
     */
    public CertificadoChave obterCertificadoChave(char[] pin) throws AuthenticationException,
    										NoSuchAlgorithmException,
    										CertificateException,
    										KeyStoreException,
    										FileNotFoundException{
        
        // The PIN array is handed over as is; this method neither copies it nor clears it.
        return GerenteConfiguracoes.getInstancia().obterCertificadoChave(pin);
    }
    
    /**
     * Listar os certificados do armazém informado
     * 
     * @throws NoSuchAlgorithmException 
     * @throws CertificateException 
     * @throws KeyStoreException 
     * @throws AuthenticationException 
     * @throws FileNotFoundException 
     */
    public Collection<CertificadoChave> listarCertificados(ArmazemChaveInfo armazemChaveInfo) throws NoSuchAlgorithmException,
     																	CertificateException,
     																	KeyStoreException,
     																	AuthenticationException,
     																	FileNotFoundException {
        return gerenciaFachada.listarCertificados(armazemChaveInfo);
    }
    
     /**
     * Recuperando todos os certificados da cadeia de certificados
     * 
     * @param certificado para montar a cadeia
     * @return lista de certificados da cadeia
     * @throws CertStoreException
     *
     */
    public Collection<Certificado> recuperarCadeia(Certificado certificado) throws CertStoreException {
        return gerenciaFachada.recuperarCadeia(certificado);
    }
    
    /**
     * Recuperando a raiz do certificado
     * 
     * @param X509Certificate certificado
     * @return certificado raiz
     * @throws CertStoreException
     *
     */
    public Certificado recuperarRaiz(X509Certificate certificado) throws CertStoreException {
        return gerenciaFachada.recuperarRaiz(certificado);
    }
    
    /**
     * Montar objeto de VO para o certificado
     * 
     * @param X509Certificate certificado
     * @return Certificado
     */
    public Certificado gerarCertificado(X509Certificate certificado) {
        return gerenciaFachada.gerarCertificado(certificado);
    }
    
     /**
     * Verifica se o arquivo possui assinatura
     * 
     * @param File arquivo
     * @return boolean true: se o arquivo possui assinatura ou false para o arquivo que não possui
     * @throws IOException
     */
    public boolean isEnvelopeComAssinatura(File arquivo) throws IOException {
        // Static check: no Verificador instance and no envelope parsing object is needed here.
        return Verificador.isEnvelopeComAssinatura(arquivo);
    }
    
    
    /**
     * Verifica todas as assinaturas contidas no SignedData.
     * 
     * @param File envelope
     * @throws IOException
     * @throws EnvelopeParsingException
     */
    public Collection<MensagemVo> verificarAssinatura(File envelope) throws IOException, EnvelopeParsingException {
        // This overload builds the Verificador from the envelope file alone, and can therefore
        // also throw EnvelopeParsingException.
        Verificador verificador = new Verificador(envelope);
        return verificador.verificar();
    }
    
    /**
     * Verifica todas as assinaturas contidas no SignedData.
     * 
     * @param Envelope envelope
     * @param File arquivo
     * @throws IOException
     */
    public Collection<MensagemVo> verificarAssinatura(Envelope envelope, File arquivo)
            throws IOException {
        // The caller supplies an already parsed envelope, so no EnvelopeParsingException is
        // declared here.
        Verificador verificador = new Verificador(envelope, arquivo);
        return verificador.verificar();
    }
    
    
    
     /**
     * Abre o arquivo original para visualização.
     * 
     * @param File envelope
     * @throws IOException
     * @throws EnvelopeParsingException
     */
    public void abrirArquivoAssinado(File envelope) throws IOException, EnvelopeParsingException {
        Verificador verificador = new Verificador(envelope);
        verificador.abrirArquivoAssinado();
    }
    
    /**
     * Valida todas as validações para um certificado
     * 
     * @param X509Certificate certificado
     * @throws CertificadoException
     */
    public void validar( X509Certificate certificado) throws CertificadoException {
        // Each validation method builds its own VerificadorCertificado, so validar, validarData,
        // validarRevogacao and validarCadeia share no state. Callers that run them one by one
        // repeat the setup each time.
        VerificadorCertificado verificadorCertificado = new VerificadorCertificado(certificado);
        verificadorCertificado.validar();
    }
    
    /**
     * Validando o certificado pela data
     * 
     * @param X509Certificate certificado
     * @throws CertificadoException
     */
    public void validarData( X509Certificate certificado) throws CertificadoException {
        VerificadorCertificado verificadorCertificado = new VerificadorCertificado(certificado);
        verificadorCertificado.validarData();
    }
    
    /**
     * Validando o certificado pela revogação
     * 
     * @param X509Certificate certificado
     * @throws CertificadoException
     */
    public void validarRevogacao( X509Certificate certificado) throws CertificadoException {
        VerificadorCertificado verificadorCertificado = new VerificadorCertificado(certificado);
        verificadorCertificado.validarRevogacao();
    }
    
    /**
     * Validando o certificado da cadeia
     * 
     * @param X509Certificate certificado
     * @throws CertificadoException
     */
    public void validarCadeia( X509Certificate certificado) throws CertificadoException {
        VerificadorCertificado verificadorCertificado = new VerificadorCertificado(certificado);
        verificadorCertificado.validarCadeia();
    }
    
    /**
     * Realiza a Assinatura
     * 
     * @param File arquivo
     * @param CertificadoChave certificadoChave
     * @throws IOException 
     * @throws AuthenticationException
     * @throws UnrecoverableKeyException
     * @throws CarimboTempoException
     * @throws SignatureException
     * @throws CertificadoPropositoException
     */
    public void assinar(File arquivo, CertificadoChave certificadoChave) throws IOException,
                                                                            AuthenticationException, 
                                                                            UnrecoverableKeyException, 
                                                                            CarimboTempoException, 
                                                                            SignatureException, CertificadoPropositoException {
        // A new Assinador per call; signing state is never shared between files.
        Assinador assinador = new Assinador();
        assinador.assinar(arquivo, certificadoChave);
    }
    
    
    /**
     * Obtêm as configurações atuais do sistema.
     * 
     * @return Configuracoes atuais do sistema
     */
    public Configuracoes getConfiguracoes() {
        // Always read through the configuration singleton, so this returns whatever settings were
        // last stored with setConfiguracoes.
        return GerenteConfiguracoes.getInstancia().getConfiguracoes();
    }
    
    /**
     * Salva as configurações realizadas no sistema
     * 
     */
    public void salvarConfiguracoes(Configuracoes configuracoes) {
        // Stores the given object as the current configuration by calling setConfiguracoes.
        GerenteConfiguracoes.getInstancia().setConfiguracoes(configuracoes);
    }

    /**
     * Lista as ajudas cadastradas no sistema
     * 
     * @return Collection com lista de ajudas
     */
    public Collection<AjudaVo> listarAjudas() {
        return GerenteAjuda.getInstancia().listarAjudas();
    }
    
    /**
     * Obtem a ajuda informada
     * @param ajuda a ser procurada
     * @return AjudaVo encontrada
     */
    public AjudaVo getAjuda( String ajuda ) {
        return GerenteAjuda.getInstancia().getAjuda(ajuda);
    }
    
    
    /**
     * Runs the update through the update manager and returns that manager's result for the files
     * involved.
     */
    public DetalhesArquivoVo atualizarArquivosAssinador() throws IOException, AtualizacaoException{
    	return GerenteAtualizacoes.getInstancia().atualizar();
    }
    
    /**
     * Passes straight through to the update manager; any IOException or AtualizacaoException it
     * raises reaches the caller.
     */
    public void atualizarFinalizadorAtualizacao() throws AtualizacaoException, IOException {
    	GerenteAtualizacoes.getInstancia().atualizarFinalizadorAtualizacao();
    }
    
    /**
     * Returns the list of files to be updated, as produced by the update manager.
     */
    public List<DetalhesArquivoVo> listarArquivosParaAtualizacaoAssinador() {
    	return GerenteAtualizacoes.getInstancia().listarArquivosParaAtualizacao();
    }
    
    /**
     * Passes straight through to the update manager; an IOException from it reaches the caller.
     */
    public void finalizarAlteracoes() throws IOException{
    	GerenteAtualizacoes.getInstancia().finalizarAlteracoes();
    }

    /**
     * Raw List type: the element type is not checked here and is whatever the update manager
     * accepts.
     */
    public void serializarDetalhesArquivosAtualizados(List arquivosAtualizados) {
    	GerenteAtualizacoes.getInstancia().serializarDetalhesArquivosAtualizados(arquivosAtualizados);
    }

    /**
     * Raw List type, as in the method above; no check is made on the elements.
     */
    public void serializarDetalhesArquivosEsperados(List arquivosEsperados){
    	GerenteAtualizacoes.getInstancia().serializarDetalhesArquivosEsperados(arquivosEsperados);
    }
    
    /**
	 * Loga mensagem.
	 * @param logar objeto a ser logado.
	 */
    public void gerarLogUsuarioErro(Object logar) {
    	GerenteLog.getInstancia().gerarLogUsuarioErro(logar);
    }
    /**
     * Same as the one-argument version, but also passes the Throwable on to the log manager.
     */
    public void gerarLogUsuarioErro(Object logar, Throwable t) {
    	GerenteLog.getInstancia().gerarLogUsuarioErro(logar, t);
    }
    
    /**
	 * Loga mensagem.
	 * @param logar objeto a ser logado.
	 */
    public void gerarLogUsuarioSucesso(Object logar) {
    	GerenteLog.getInstancia().gerarLogUsuarioSucesso(logar);
    }
    
    /**
	 * Loga mensagem.
	 * @param logar objeto a ser logado.
	 */
    public void gerarLogManutencaoErro(Object logar) {
    	GerenteLog.getInstancia().gerarLogManutencaoErro(logar);
    }
    /**
     * Warning level of the maintenance log, delegated to GerenteLog.
     */
    public void gerarLogManutencaoAviso(Object logar) {
    	GerenteLog.getInstancia().gerarLogManutencaoAviso(logar);
    }
    /**
     * Debug level of the maintenance log, delegated to GerenteLog.
     */
    public void gerarLogManutencaoDebug(Object logar) {
    	GerenteLog.getInstancia().gerarLogManutencaoDebug(logar);
    }
    
    /**
	 * Loga mensagem.
	 * @param logar objeto a ser logado.
	 * @param t objeto Throwable
	 */
    public void gerarLogManutencaoErro(Object logar, Throwable t) {
    	GerenteLog.getInstancia().gerarLogManutencaoErro(logar, t);
    }
    /**
     * Warning level with a Throwable attached.
     */
    public void gerarLogManutencaoAviso(Object logar, Throwable t) {
    	GerenteLog.getInstancia().gerarLogManutencaoAviso(logar, t);
    }
    /**
     * Debug level with a Throwable attached.
     */
    public void gerarLogManutencaoDebug(Object logar, Throwable t) {
    	GerenteLog.getInstancia().gerarLogManutencaoDebug(logar, t);
    }
}

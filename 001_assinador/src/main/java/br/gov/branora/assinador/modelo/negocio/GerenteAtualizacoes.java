/*
 * Checks a fixed HTTPS update server for newer program files and downloads them. The first
 * getInstancia call does several things in order: it builds the optional HTTP proxy, fetches an
 * XML manifest and fills a map of files plus one separate finalizer entry. Each entry carries a
 * name, a relative url, a size, a save path and an expected digest. A file is pending when it is
 * missing locally or its digest differs. Callers list or download pending files, record the saved
 * and target paths to disk, and finally launch the finalizer jar, which ends this JVM.
 */
package br.gov.branora.assinador.modelo.negocio;

import br.gov.branora.assinador.comum.util.ConversorUtil;
import br.gov.branora.assinador.comum.util.GeradorHashUtil;
import br.gov.branora.assinador.modelo.excecao.AtualizacaoException;
import br.gov.branora.assinador.modelo.excecao.AutenticacaoException;
import br.gov.branora.assinador.modelo.negocio.configuracoes.ConfiguracaoProxy;
import br.gov.branora.assinador.modelo.util.PropriedadesUtil;
import br.gov.branora.assinador.modelo.vo.DetalhesArquivoVo;
import br.gov.branora.assinador.modelo.vo.ResumoVo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.SocketAddress;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public final class GerenteAtualizacoes {

	/**
	 * Message bundle used for every log text and exception text, looked up by key with optional
	 * arguments.
	 */
	private static PropriedadesUtil       strings            = PropriedadesUtil.getInstancia();
	private static final String           ENDERECO_WEB       = "www.atualizador.example";
	/**
	 * Prefix joined directly to each manifest url attribute, so that attribute must start with a
	 * slash: "/lib/a.jar" becomes the context followed by "/lib/a.jar".
	 */
	private static final String           CONTEXTO_UPDATE    = "https://www.atualizador.example/e-assinador";
	private static final String           SERVLET_UPDATE     = "https://www.atualizador.example/e-assinador/gerencia.update";
	/**
	 * Matched against the string form of each subject RDN, ignoring case, so the certificate needs
	 * an RDN of exactly this type and value.
	 */
	private static final String           COMMONS_NAME       = "CN=www.atualizador.example";
	private static final String           PROTOCOLO_SEGURO   = "SSL";
	/**
	 * Started by finalizarAlteracoes, relative to the process working directory.
	 */
	private static final String           COMANDO_EXECUCAO   = "javaw -jar finalizador.jar";
	private static final String           NO_ARQUIVO         = "arquivo";
	private static final String           NO_RESUMO          = "resumo";
	private static final String           NO_FINALIZADOR     = "finalizador";
	private static final String           ATT_URL            = "url";
	private static final String           ATT_TAMANHO        = "tamanho";
	private static final String           ATT_SALVAR_COMO    = "salvar-como";
	private static final String           ATT_NOME           = "nome";
	private static final String           ATT_ALGORITMO      = "algoritmo";
	/**
	 * Appended to the target's absolute path, so "/opt/app/a.jar" is downloaded as
	 * "/opt/app/a.jar.temp.backup".
	 */
	private static final String           EXTENSAO           = ".temp.backup";
	private static final String           SEPARADOR          = System.getProperty("file.separator");
	/**
	 * Each serialized record reads "_SALVO_COMO_<saved path>|_RENOMEAR_PARA_<target path>".
	 */
	private static final String           DIVISOR_PARAMETRO  = "|";
	private static final String           IDENTIFICADOR_SALVO_COMO = "_SALVO_COMO_";
	private static final String           IDENTIFICADOR_RENOMEAR_PARA = "_RENOMEAR_PARA_";
	
	/**
	 * Created on the first getInstancia call; later calls return the same instance.
	 */
	private static GerenteAtualizacoes    gerente;
	
	private GerenteLog                    log                = GerenteLog.getInstancia();
	/**
	 * Keyed by the manifest's salvar-como path, so a repeated path keeps only its last entry.
	 * Entries are removed as they are downloaded, and the HashMap iteration order decides which
	 * pending file atualizar takes first.
	 */
	private Map<File, DetalhesArquivoVo>  arquivos           = new HashMap<File, DetalhesArquivoVo>();
	/**
	 * Kept out of arquivos, so atualizar() never downloads it; only
	 * atualizarFinalizadorAtualizacao does.
	 */
	private DetalhesArquivoVo             finalizador;
	private File                          arquivoFinalizador;
	/**
	 * Stays null when the proxy is disabled, and conectar then opens direct connections.
	 */
	private Proxy                         proxy;
	
	
	private GerenteAtualizacoes() {
		ConfiguracaoProxy config = GerenteConfiguracoes.getInstancia().getConfiguracoes().getProxy();
		if (config.isHabilitarProxy()){
			// A non-numeric port throws NumberFormatException out of the constructor, and so out
			// of getInstancia.
			int porta = Integer.parseInt(config.getPorta());
			SocketAddress endereco = new InetSocketAddress(config.getEndereco(), porta);
			proxy = new Proxy(Proxy.Type.HTTP,  endereco);
		}	
		
		// The network fetch happens during construction, so the first getInstancia call can block
		// for up to the connect timeout. If the fetch fails, arquivos stays empty and the
		// finalizer fields stay null.
		inicializar();
	}
	
	public static GerenteAtualizacoes getInstancia() {
		if (gerente == null) {
			gerente = new GerenteAtualizacoes();
		}
		return gerente;
	}
	
	private void inicializar() {
		InputStream in = conectar(SERVLET_UPDATE);
		if (in != null) {
			carregarXML(in);
		}
	}
	
	/**
	 * Returns the response stream, or null once the cause is logged. Only an SSLException escapes,
	 * and it escapes as AutenticacaoException.
	 */
	private InputStream conectar(String endereco) {
		try {						
			URL url = new URL(endereco);
			TrustManager[] trustAllCerts = new TrustManager[] {new CertificadosAceitos()};
			SSLContext contexto = SSLContext.getInstance(PROTOCOLO_SEGURO);
			
			contexto.init(null, trustAllCerts, new SecureRandom());
			
			HttpsURLConnection connection = null;
			if (proxy == null)
				connection = (HttpsURLConnection) url.openConnection();
			else
				connection = (HttpsURLConnection) url.openConnection(proxy);
			
			// Only this connection uses the update site's trust manager; other HTTPS connections
			// in the process keep the default one.
			connection.setSSLSocketFactory(contexto.getSocketFactory());
			// Twenty seconds applies to connecting only; no read timeout is set.
			connection.setConnectTimeout(20000);
			connection.setHostnameVerifier(new HostTRF());			
			connection.disconnect();
			// The request is actually sent here, and the TLS handshake, trust check and hostname
			// check all run inside this call.
			return connection.getInputStream();
		} catch (NoSuchAlgorithmException e) {
			log.gerarLogManutencaoErro(strings.get("atualizacoes.log.erro.protocolo", PROTOCOLO_SEGURO), e);
		} catch (KeyManagementException e) {
			log.gerarLogManutencaoErro(strings.get("atualizacoes.log.erro.manuseio.chave"), e);
		} catch (MalformedURLException e) {
			log.gerarLogManutencaoErro(strings.get("atualizacoes.log.erro.endereco.atualizacao.invalido", endereco), e);
		} catch (SSLException e) {
			String msg = strings.get("atualizacoes.erro.autenticacao.servidor.trf");
			log.gerarLogManutencaoErro(msg, e);
			throw new AutenticacaoException(msg);
		} catch (IOException e) {
			log.gerarLogManutencaoErro(strings.get("atualizacoes.log.erro.comunicao.servidor"), e);
		} 
		return null;
	}

	/**
	 * Parsing failures are logged and leave the maps with whatever was filled before the failure.
	 */
	private void carregarXML(InputStream in) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();  
			// Entidades externas desabilitadas para o XML recebido do servidor
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder dBuilder = factory.newDocumentBuilder();
			Document document = dBuilder.parse(in);
			NodeList nosArquivos = document.getElementsByTagName(NO_ARQUIVO);
			NodeList nosAtualizacao = document.getElementsByTagName(NO_FINALIZADOR);
			
			// The manifest needs a finalizador element. Without one, item(0) is null, and reading
			// its attributes fails with an unchecked exception that none of these catches take.
			criarDetalhesFinalizador(nosAtualizacao.item(0));
			criarDetalhesArquivo(nosArquivos);
		} catch (ParserConfigurationException e) {
			log.gerarLogManutencaoErro(strings.get("atualizacoes.log.erro.configuracao.xml"), e);
		} catch (IOException e) {
			log.gerarLogManutencaoErro(strings.get("atualizacoes.log.erro.stream.xml"), e);
		} catch (SAXException e) {
			log.gerarLogManutencaoErro(strings.get("atualizacoes.log.erro.xml.formato.invalido"), e);
		} catch (ParseException e) {
			log.gerarLogManutencaoErro(strings.get("atualizacoes.log.erro.erro.leitura.xml"), e);
		}
	}
	
	private void criarDetalhesFinalizador(Node node) {
		Element elemento = (Element) node;
		
		finalizador = new DetalhesArquivoVo();
		finalizador.setNome(elemento.getAttribute(ATT_NOME));
		finalizador.setUrl(elemento.getAttribute(ATT_URL));
		finalizador.setTamanho(elemento.getAttribute(ATT_TAMANHO));
		finalizador.setResumo(criarResumo(elemento));
		
		// A relative salvar-como path resolves against the working directory.
		arquivoFinalizador = new File(elemento.getAttribute(ATT_SALVAR_COMO));
	}

	private void criarDetalhesArquivo(NodeList nos) throws ParseException {
		for (int i = 0; i < nos.getLength(); i++) {
			Element elemento = (Element) nos.item(i);
			DetalhesArquivoVo vo = new DetalhesArquivoVo();
			vo.setNome(elemento.getAttribute(ATT_NOME));
			vo.setUrl(elemento.getAttribute(ATT_URL));
			vo.setTamanho(elemento.getAttribute(ATT_TAMANHO));
			vo.setResumo(criarResumo(elemento));
			// The same path is later used for the hash check and as the download target.
			arquivos.put(new File(elemento.getAttribute(ATT_SALVAR_COMO)), vo);
		}
	}
	
	/**
	 * getElementsByTagName searches all descendants, so the first resumo under the element wins.
	 * The element must contain one, or item(0) yields null and getAttribute fails.
	 */
	private ResumoVo criarResumo(Element elemento) {
		NodeList listaResumo = elemento.getElementsByTagName(NO_RESUMO);
		ResumoVo vo = null;
		if (listaResumo != null) {
			Element resumo = (Element) listaResumo.item(0);
			vo = new ResumoVo();
			vo.setAlgoritmo(resumo.getAttribute(ATT_ALGORITMO));
			// The text content is taken as the hex digest exactly as written, including any
			// surrounding whitespace.
			vo.setHash(resumo.getTextContent());
		}
		return vo;
	}

	// Baixa o primeiro arquivo desatualizado encontrado e o retira da lista de pendentes
	public DetalhesArquivoVo atualizar() throws IOException, AtualizacaoException {
		// Handles at most one file per call, so callers repeat it until it returns null. Returning
		// right after remove ends the iteration, which keeps the keySet loop from failing on the
		// change.
		for (File arquivo : arquivos.keySet()) {
			DetalhesArquivoVo vo = arquivos.get(arquivo);
			if (atualizarArquivo(arquivo, vo)) {
				// If this throws, the remove below is skipped and the file stays pending.
				atualizar(vo, arquivo, EXTENSAO);
				arquivos.remove(arquivo);
				return vo;
			}
		}
		return null;
	}
	
	/**
	 * Every IOException, including a null stream from conectar, is rethrown with a message naming
	 * the file. AtualizacaoException passes through unchanged.
	 */
	private void atualizar(DetalhesArquivoVo detalhes, File arquivo, String extensao) throws IOException, AtualizacaoException {
		try {
			String url = CONTEXTO_UPDATE + detalhes.getUrl();
			InputStream resposta = conectar(url);
			if (resposta != null) {
				criarDiretorios(arquivo);
				
				// The finalizer is called with an empty extension, so it is written straight over
				// its target path.
				File download = new File(arquivo.getAbsolutePath() + extensao);
				// The output file is created or truncated before the digest check, so a mismatch
				// leaves it empty on disk.
				OutputStream saida = new FileOutputStream(download);
				// Both paths are recorded before the download, and serializarObjetosAtualizacao
				// later writes them out.
				detalhes.setSalvoComo(download.getAbsolutePath());
				detalhes.setRenomearPara(arquivo.getAbsolutePath());
				
				try {
					byte[] conteudo = ConversorUtil.streamToBytes(resposta);
					if (!validarHash(detalhes.getResumo().getHash(), detalhes.getResumo().getAlgoritmo(), conteudo))
						throw new AtualizacaoException(strings.get("atualizacoes.erro.hash.diferente"), detalhes);
					saida.write(conteudo);
				} finally {
					saida.close();
				}
			}
			else
				// conectar has logged why nothing came; the file is not reported as updated.
				throw new IOException(arquivo.getName());
				
		} catch (IOException e) {
			throw new IOException(strings.get("atualizacoes.erro.arquivo.nao.atualizado", arquivo.getName()));
		}
	}
	
	public void finalizarAlteracoes() throws IOException {
		// exec does not wait for the finalizer, and exit(0) ends this JVM right away, so no code
		// after this call runs.
		Runtime.getRuntime().exec(COMANDO_EXECUCAO);
		System.exit(0);
	}
	
	/**
	 * Creates the parent directories of the target. mkdirs' result is ignored, so a failure only
	 * shows when FileOutputStream tries to open the file.
	 */
	private void criarDiretorios(File arquivo) {
		int ultimaBarra = arquivo.getAbsolutePath().lastIndexOf(SEPARADOR);
		if (ultimaBarra < 0)
			return;
		
		File diretorios = new File(arquivo.getAbsolutePath().substring(0, ultimaBarra));
		if (!diretorios.exists())
			diretorios.mkdirs();
	}

	/**
	 * Downloads nothing and removes nothing, but reads and hashes every existing local file on
	 * each call.
	 */
	public List<DetalhesArquivoVo> listarArquivosParaAtualizacao() {
		List<DetalhesArquivoVo> paraAtualizacao = new ArrayList<DetalhesArquivoVo>();
		for (File arquivo : arquivos.keySet()) {
			if (atualizarArquivo(arquivo, arquivos.get(arquivo))) {
				paraAtualizacao.add(arquivos.get(arquivo));
			}
		}
		return paraAtualizacao;
	}

	public void atualizarFinalizadorAtualizacao() throws AtualizacaoException, IOException {
		if (atualizarArquivo(arquivoFinalizador, finalizador)) {
			atualizar(finalizador, arquivoFinalizador, "");
		}
	}

	/**
	 * The raw List must hold only DetalhesArquivoVo elements, or the loop in
	 * serializarObjetosAtualizacao throws ClassCastException. A null or empty list writes nothing
	 * and leaves any earlier file untouched.
	 */
	public void serializarDetalhesArquivosAtualizados(List arquivosAtualizados) {
		if (arquivosAtualizados != null && !arquivosAtualizados.isEmpty())
			serializarObjetosAtualizacao(".atualizados", arquivosAtualizados);
	}

	public void serializarDetalhesArquivosEsperados(List arquivosEsperados) {
		if (arquivosEsperados != null && !arquivosEsperados.isEmpty())
			serializarObjetosAtualizacao(".esperados", arquivosEsperados);
	}
	
	/**
	 * Writes to a file named by nomeArquivo in the working directory, replacing any earlier
	 * content. It writes one Java-serialized ArrayList of strings, such as
	 * "_SALVO_COMO_/opt/a.jar.temp.backup|_RENOMEAR_PARA_/opt/a.jar". Write errors are logged, not
	 * thrown.
	 */
	private void serializarObjetosAtualizacao(String nomeArquivo, List<DetalhesArquivoVo> vos) {
		try {
			File serializacao = new File(nomeArquivo);
			List<String> registros = new ArrayList<String>();
			
			for (DetalhesArquivoVo vo : vos) {
				StringBuilder builder = new StringBuilder();
				builder.append(IDENTIFICADOR_SALVO_COMO).append(vo.getSalvoComo());
				builder.append(DIVISOR_PARAMETRO);
				builder.append(IDENTIFICADOR_RENOMEAR_PARA).append(vo.getRenomearPara());
				registros.add(builder.toString());
			}
			
			if (!serializacao.exists())
				serializacao.createNewFile();
			OutputStream out = new FileOutputStream(serializacao);
			ObjectOutputStream stream = new ObjectOutputStream(out);
			stream.writeObject(registros);
			stream.close();
			out.close();
		} catch (IOException e) {
			log.gerarLogManutencaoErro(strings.get("atualizacoes.log.erro.serializacao"), e);
		}
	}
	
	/**
	 * Returns true when the file is missing or its digest differs, and false when it matches. It
	 * also returns false when reading fails, so an unreadable file is logged and treated as
	 * current.
	 */
	private boolean atualizarArquivo(File arquivo, DetalhesArquivoVo vo) {
		try {
			if (!arquivo.exists())
				return true;
			
			InputStream in = new FileInputStream(arquivo);
			byte[] conteudo = ConversorUtil.streamToBytes(in);
			in.close();
			if (!validarHash(vo.getResumo().getHash(), vo.getResumo().getAlgoritmo(), conteudo)) {
				return true;
			};
		} catch (IOException e) {
			log.gerarLogManutencaoErro(strings.get("atualizacoes.log.erro.abrir.arquivo.verificar.hash", arquivo.getName()), e);
		}
		return false;
	}
	
	/**
	 * Decodes the manifest's hex digest and compares it with MessageDigest.isEqual, which is false
	 * on any length difference: a SHA-256 value is 64 hex characters, or 32 bytes. An unknown
	 * algorithm also yields false, which marks the file pending and makes its download fail with
	 * AtualizacaoException.
	 */
	private boolean validarHash(String hexa, String algoritmo, byte[] conteudo) {
		
		try {
			byte[] hash = GeradorHashUtil.gerarHash(conteudo, algoritmo);
			byte[] hashServ = ConversorUtil.decodeHex(hexa.getBytes());
		    if (!MessageDigest.isEqual(hash, hashServ)) {
		       return false;
		    }
		    return true;
		} catch (NoSuchAlgorithmException e) {
			log.gerarLogManutencaoErro(e.getMessage());
			return false;
		}	
	}

	/**
	 * Server trust takes two steps: the chain must first pass the platform's default trust store,
	 * and then the leaf certificate must carry the update host's CN.
	 */
	private class CertificadosAceitos implements X509TrustManager {
		
		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return null;
		}

		@Override
		public void checkClientTrusted(X509Certificate[] certificados, String authType) {
		}

		@Override
		public void checkServerTrusted(X509Certificate[] certificados, String authType) throws CertificateException {
			// An empty chain is rejected before the default manager is built.
			if (certificados == null || certificados.length == 0)
				throw new AutenticacaoException(strings.get("atualizacoes.erro.autenticacao.servidor.trf"));
			
			// A cadeia precisa ser confiável para o armazenamento padrão antes da checagem do nome
			gerenciadorPadrao().checkServerTrusted(certificados, authType);
			
			X509Certificate certificate = certificados[0];
			// One CN of the subject must be exactly the update host's name.
			boolean test = !isNomeServidor(certificate);
			if (test) {
				throw new AutenticacaoException(strings.get("atualizacoes.erro.autenticacao.servidor.trf"));
			}
		}
		
		/**
		 * A null KeyStore makes the factory load the JVM's default trust store, and this is
		 * rebuilt on every check. Setup errors are reported as CertificateException, so the
		 * handshake fails.
		 */
		private X509TrustManager gerenciadorPadrao() throws CertificateException {
			try {
				TrustManagerFactory fabrica = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				fabrica.init((KeyStore) null);
				for (TrustManager gerenciador : fabrica.getTrustManagers()) {
					if (gerenciador instanceof X509TrustManager)
						return (X509TrustManager) gerenciador;
				}
			} catch (GeneralSecurityException e) {
				throw new CertificateException(e);
			}
			throw new CertificateException(strings.get("atualizacoes.erro.autenticacao.servidor.trf"));
		}
	}
	
	/** True when one RDN of the certificate's subject is exactly COMMONS_NAME, case aside. */
	private static boolean isNomeServidor(X509Certificate certificado) {
		try {
			// getName() gives the RFC 2253 form, and each Rdn prints as "type=value". A
			// multi-valued RDN such as "CN=x+O=y" therefore never equals COMMONS_NAME.
			for (Rdn rdn : new LdapName(certificado.getSubjectX500Principal().getName()).getRdns()) {
				if (rdn.toString().equalsIgnoreCase(COMMONS_NAME))
					return true;
			}
		} catch (InvalidNameException e) {
			return false;
		}
		return false;
	}
	
	/**
	 * Accepts the connection only when the session's leaf certificate names the update host and
	 * the requested host is that host.
	 */
	private class HostTRF implements HostnameVerifier {

		@Override
		public boolean verify(String host, SSLSession sessao) {
			System.out.println("verificou.");
			try {
				// No peer certificates means the session cannot be matched to the update host.
				if (sessao.getPeerCertificates() == null || sessao.getPeerCertificates().length==0) {
					return false;
				}
				X509Certificate certificado = (X509Certificate) sessao.getPeerCertificates()[0];
				if (!isNomeServidor(certificado)) {
					return false;
				}
				// The host must equal the session's peer host and be the update host itself.
				if (!(sessao.getPeerHost().equals(host) && host.equalsIgnoreCase(ENDERECO_WEB)) || !sessao.isValid()) {
					return false; }
				return true;
			} catch (SSLPeerUnverifiedException e) {
				return false;
			}
		}
	}	
}

/*
 * Decides whether the local signer libraries need updating by downloading an XML file list from a
 * fixed HTTPS address and comparing each listed file's expected digest with the file on disk. The
 * constructor does all the network work at once. conectar opens the connection, through the given
 * proxy if there is one and with a custom hostname check. carregarXML then parses the reply, and
 * criarDetalhesArquivo fills a map from target file to expected digest. isAtualizar only reads
 * that map, hashing local files on each call. Expected digests are hex-decoded by a Bouncy Castle
 * class loaded through the parent applet's class loader, so that loader must exist.
 */
package br.gov.branora.assinador.api.web.applet;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public final class Atualizador {

	/**
	 * This host both forms the update URL and must appear as CN in the subject of the server
	 * certificate, as HostTRF checks.
	 */
	private static final String ENDERECO_WEB = "www.trf1.jus.br";
	private static final String CONTEXTO_UPDATE = "https://" + ENDERECO_WEB + "/e-assinador";
	private static final String SERVLET_UPDATE = CONTEXTO_UPDATE + "/gerencia.update";
	private static final String COMMONS_NAME = "CN=" + ENDERECO_WEB;

	/**
	 * Protocol name passed to SSLContext.getInstance.
	 */
	private static final String PROTOCOLO_SEGURO = "SSL";

	/**
	 * Each arquivo element carries a salvar-como path relative to the library directory and a
	 * nested resumo element; in that element the algoritmo attribute names the digest and the text
	 * holds it in hex.
	 */
	private static final String NO_ARQUIVO = "arquivo";
	private static final String NO_RESUMO = "resumo";

	private static final String ATT_SALVAR_COMO = "salvar-como";
	private static final String ATT_ALGORITMO = "algoritmo";

	/**
	 * Filled once by the constructor; since it is keyed by File, a repeated salvar-como path keeps
	 * only the last entry.
	 */
	private Map<File, ResumoVo> arquivos = new HashMap<File, ResumoVo>();
	private Proxy proxy;

	public Atualizador(Proxy _proxy) throws SSLException {
		proxy = _proxy;
		// When no stream is returned the map stays empty and isAtualizar returns false; an
		// SSLException from conectar reaches the caller.
		InputStream in = conectar(SERVLET_UPDATE);
		if (in != null) {
			carregarXML(in);
		}
	}

	public Atualizador() throws SSLException {
		this(null);
	}

	/** Verdadeiro quando algum arquivo da lista de atualização falta ou difere do instalado. */
	public boolean isAtualizar() {
		// Stops at the first file that needs updating; an empty map gives false.
		for (Map.Entry<File, ResumoVo> arquivo : arquivos.entrySet()) {
			if (isAtualizarArquivo(arquivo.getKey(), arquivo.getValue())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Abre a conexão HTTPS com o servidor de atualização.
	 * 
	 * @param endereco
	 * @return
	 * @throws SSLException
	 *             se não for possível autenticar no servidor
	 */
	private InputStream conectar(String endereco) throws SSLException {
		try {
			URL url = new URL(endereco);

			SSLContext contexto = SSLContext.getInstance(PROTOCOLO_SEGURO);
			// gerenciadores de confiança padrão da JVM
			contexto.init(null, null, new SecureRandom());

			// setDefaultSSLSocketFactory is static, so this factory becomes the default for every
			// later HttpsURLConnection in the JVM, not only this one.
			HttpsURLConnection.setDefaultSSLSocketFactory(contexto
					.getSocketFactory());

			HttpsURLConnection connection = null;
			if (proxy == null) {
				connection = (HttpsURLConnection) url.openConnection();
			} else {
				connection = (HttpsURLConnection) url.openConnection(proxy);
			}

			// Only connecting is limited, to 20 000 ms; no read timeout is set.
			connection.setConnectTimeout(20000);
			// HostTRF replaces the default hostname check for this connection only.
			connection.setHostnameVerifier(new HostTRF());

			connection.disconnect();
			
			// Requesting the stream sends the request; an HTTP error status surfaces as an
			// IOException, handled below.
			return connection.getInputStream();
		} catch (NoSuchAlgorithmException e) {
			System.out.println("atualizacoes.log.erro.protocolo");
			e.printStackTrace();
		} catch (KeyManagementException e) {
			System.out.println("atualizacoes.log.erro.manuseio.chave");
			e.printStackTrace();
		} catch (MalformedURLException e) {
			System.out.println("atualizacoes.log.erro.endereco.atualizacao.invalido");
			e.printStackTrace();
		} catch (SSLException e) {
			System.out.println("atualizacoes.erro.autenticacao.servidor.trf");
			throw e;
		} catch (IOException e) {
			System.out.println("atualizacoes.log.erro.comunicao.servidor");
			e.printStackTrace();
		}
		return null;
	}

	private void carregarXML(InputStream is) {

		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			// impede a resolução de entidades externas
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setXIncludeAware(false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder dBuilder = factory.newDocumentBuilder();

			// The whole document is parsed before any entry is read, so a malformed reply adds
			// nothing to the map.
			Document document = dBuilder.parse(is);

			NodeList nosArquivos = document.getElementsByTagName(NO_ARQUIVO);

			criarDetalhesArquivo(nosArquivos);

		} catch (ParserConfigurationException e) {
			System.out.println("atualizacoes.log.erro.configuracao.xml");
		} catch (IOException e) {
			System.out.println("atualizacoes.log.erro.stream.xml");
		} catch (SAXException e) {
			System.out.println("atualizacoes.log.erro.xml.formato.invalido");
		} catch (ParseException e) {
			System.out.println("atualizacoes.log.erro.erro.leitura.xml");
		}
	}

	private void criarDetalhesArquivo(NodeList nos) throws ParseException {

		// Each key is salvar-como resolved against the library directory; for example, directory
		// /home/u/assinador and salvar-como lib/x.jar give /home/u/assinador/lib/x.jar. A missing
		// attribute reads as an empty string, so the key is the directory itself.
		for (int i = 0; i < nos.getLength(); i++) {
			Element elemento = (Element) nos.item(i);

			File dir = new File(ClassLoaderAssinadorApplet.getPathAssinador());

			String path = elemento.getAttribute(ATT_SALVAR_COMO);
			arquivos.put(new File(dir, path), criarResumo(elemento));
		}
	}

	private ResumoVo criarResumo(Element elemento) {
		// Only the first resumo element inside the entry is used.
		NodeList listaResumo = elemento.getElementsByTagName(NO_RESUMO);
		ResumoVo vo = null;
		if (listaResumo != null) {
			Element resumo = (Element) listaResumo.item(0);
			vo = new ResumoVo();

			vo.setAlgoritmo(resumo.getAttribute(ATT_ALGORITMO));
			vo.setHash(resumo.getTextContent());
		}

		return vo;
	}

	private boolean isAtualizarArquivo(File arquivo, ResumoVo vo) {
		// A missing file always needs updating; an existing one needs it when its digest differs,
		// and a read error is printed and counted as not needing an update.
		if (!arquivo.exists()) {
			return true;
		}
		try (InputStream in = new FileInputStream(arquivo)) {
			return !validarHash(vo.getHash(), vo.getAlgoritmo(), streamToBytes(in));
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	private byte[] streamToBytes(InputStream in) throws IOException {

		BufferedOutputStream bEntrada = null;
		BufferedInputStream bsaida = new BufferedInputStream(in);
		try {
			int leitor;

			ByteArrayOutputStream outStrem = new ByteArrayOutputStream();
			bEntrada = new BufferedOutputStream(outStrem);
			// Copies byte by byte into memory, so the whole file is held in one array.
			while ((leitor = bsaida.read()) != -1) {
				outStrem.write(leitor);
			}
			return outStrem.toByteArray();

		} finally {
			bEntrada.close();
		}
	}

	/**
	 * Verifica a autenticidade da informação em relação ao Hash.
	 * 
	 * @param hexa
	 *            String
	 * @param algoritmo
	 *            String
	 * @param conteudo
	 *            Conteudo
	 * @return boolean
	 */
	private boolean validarHash(String hexa, String algoritmo, byte[] conteudo) {

		try {
			// An unknown algorithm name is printed and treated as a mismatch, which makes
			// isAtualizarArquivo report the file as needing an update.
			MessageDigest digest = MessageDigest.getInstance(algoritmo);
			byte[] hash = digest.digest(conteudo);
			byte[] hashServ = decode(hexa);
			if (!MessageDigest.isEqual(hash, hashServ)) {
				return false;
			}
		} catch (NoSuchAlgorithmException e) {
			System.out.println(e.getMessage());
			return false;
		}
		return true;
	}

	private byte[] decode(String hexa) {

		// Hex.decode is static, so it is invoked with a null target. A failure inside it, such as
		// invalid hex, becomes a RuntimeException that isAtualizarArquivo does not catch; it
		// reaches the catch in AssinadorApplet.init.
		Class c = ClassLoaderAssinadorApplet
				.carregarClasse("org.bouncycastle.util.encoders.Hex");

		Class[] tipo = { String.class };

		Method method = ClassLoaderAssinadorApplet.getMethod(c, "decode", tipo);

		try {
			return (byte[]) ClassLoaderAssinadorApplet.invoke(method, null,
					new Object[] { hexa });
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Accepts a connection only when a peer certificate exists, the first certificate's subject
	 * contains the expected CN in any letter case, the session's peer host equals the requested
	 * host, the host occurs inside the update URL past position 0, and the session is still valid.
	 * SSLPeerUnverifiedException means rejection.
	 */
	private class HostTRF implements HostnameVerifier {

		public boolean verify(String host, SSLSession sessao) {
			System.out.println("verificando.");
			try {
				if (sessao.getPeerCertificates() == null
						|| sessao.getPeerCertificates().length == 0) {
					return false;
				}

				X509Certificate certificado = (X509Certificate) sessao.getPeerCertificates()[0];

				if (!certificado.getSubjectDN().getName().toLowerCase()
						.contains(COMMONS_NAME.toLowerCase())) {
					return false;
				}

				if (!sessao.getPeerHost().equals(host)) {
					return false;
				}

				if (SERVLET_UPDATE.indexOf(host) <= 0) {
					return false;
				}

				if (!sessao.isValid()) {
					return false;
				}

				return true;
			} catch (SSLPeerUnverifiedException e) {
				return false;
			}
		}
	}

	/**
	 * Expected digest of one file: an algorithm name for MessageDigest and the digest as hex text.
	 */
	private class ResumoVo implements Serializable {
		private String algoritmo;
		private String hash;

		public String getAlgoritmo() {
			return algoritmo;
		}

		public void setAlgoritmo(String _algoritmo) {
			this.algoritmo = _algoritmo;
		}

		public String getHash() {
			return hash;
		}

		public void setHash(String _hash) {
			this.hash = _hash;
		}
	}
}

/*
 * Loads, exposes and saves the signer's settings as Java properties. A single instance reads a
 * per-user file under the home directory, creating it from a default Configuracoes when it is
 * absent. It also reads an optional shared file whose path comes from an environment variable, and
 * holds both files as ResourceBundles. Every read rebuilds a fresh Configuracoes tree from those
 * bundles, and each section carries a global copy taken from the shared file. Writes turn a
 * Configuracoes into key=value text, overwrite the per-user file and reload it, so later reads see
 * the new values; the class also applies proxy settings and looks up the default signing
 * certificate through GerenciaFachada.
 */
package br.gov.branora.assinador.modelo.negocio;

import br.gov.branora.assinador.gerencia.negocio.ArmazemChaveInfo;
import br.gov.branora.assinador.gerencia.negocio.CertificadoChave;
import br.gov.branora.assinador.gerencia.negocio.GerenciaFachada;
import br.gov.branora.assinador.modelo.excecao.ConfiguracaoException;
import br.gov.branora.assinador.modelo.negocio.configuracoes.ConfiguracaoAssinatura;
import br.gov.branora.assinador.modelo.negocio.configuracoes.ConfiguracaoCarimboTempo;
import br.gov.branora.assinador.modelo.negocio.configuracoes.ConfiguracaoGeral;
import br.gov.branora.assinador.modelo.negocio.configuracoes.ConfiguracaoLcr;
import br.gov.branora.assinador.modelo.negocio.configuracoes.ConfiguracaoLog;
import br.gov.branora.assinador.modelo.negocio.configuracoes.ConfiguracaoProxy;
import br.gov.branora.assinador.modelo.negocio.configuracoes.Configuracoes;
import br.gov.branora.assinador.modelo.util.PropriedadesUtil;
import br.gov.branora.assinador.comum.util.ConversorUtil;
import br.gov.branora.assinador.modelo.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import javax.naming.AuthenticationException;

public final class GerenteConfiguracoes {
	/**
	 * Per-user settings, replaced on every reload; every public getter reads through it, so it
	 * must always reflect the file last written.
	 */
	private ResourceBundle propriedades;
	/**
	 * Shared settings loaded from the path in the environment variable; stays null when the
	 * variable is unset, which makes every global section null.
	 */
	private ResourceBundle propriedadesGlobais;
	private File arquivoPropriedades;
	/**
	 * Source of the localized messages placed in the ConfiguracaoException instances thrown below.
	 */
	private static PropriedadesUtil strings = PropriedadesUtil.getInstancia();
	private static GerenteConfiguracoes gerente;

	private static final String BARRA = System.getProperty("file.separator");
	private static final String ARQUIVO = "configuracoes.properties";
	/**
	 * Resolves to the user's home directory followed by .assinador/conf/ with the platform
	 * separator; both the settings file path and the directories created on save derive from it.
	 */
	private static final String DIRETORIOS = System.getProperty("user.home")
		+ BARRA + ".assinador" + BARRA + "conf" + BARRA;
	/**
	 * Name of the environment variable that holds the full path of the shared settings file.
	 */
	private static final String VARIAVEL = "ASSINADOR_CONFIGURACOES";
	private static final String QUEBRA = System.getProperty("line.separator");
	private static final String ATRIBUICAO = "=";

	private static final String CHAVE_LCR = "lcr.habilitar";

	/**
	 * Written as the first line of every saved file; the leading # makes the properties loader
	 * skip it.
	 */
	private static final String COMENTARIO = "#Arquivo de configurações do Assinador Digital";

	/**
	 * Key order matters: getConfigGeral and montarLinhasGerais address these keys by index, so
	 * reordering any of these arrays breaks the pairing of each key with its field on read and
	 * write.
	 */
	private static final String[] CHAVES_GERAIS = { "geral.certificado.nome",
		"geral.certificado.emissor", "geral.certificado.serial",
		"geral.certificado.nome.armazem", "geral.certificado.provedor",
		"geral.certificado.tipo.keystore",
		"geral.certificado.usar.padrao" };

	private static final String[] CHAVES_ASSINATURA = {
		"assinatura.tipo.pacote.assinatura",
		"geral.assinatura.local.padrao",
		"geral.assinatura.local.padrao.nao" };

	private static final String[] CHAVES_CARIMBO = {
		"carimbo.tempo.primario", "carimbo.tempo.primario.porta",
		"carimbo.tempo.secundario", "carimbo.tempo.secundario.porta",
		"carimbo.tempo.habilitar" };

	private static final String[] CHAVES_LOG = {
		"log.armazenamento.local.padrao", "log.habilitar",
		"log.operacoes.sucesso", "log.operacoes.erro",
		"log.armazenamento.local.padrao.nao" };

	private static final String[] CHAVES_PROXY = {
		"proxy.configuracoes.proxy", "proxy.configuracoes.porta",
		"proxy.habilitar", "proxy.configuracoes.endereco.sem" };

	/**
	 * Lazy singleton: the first call loads both files, and a failure there reaches the caller as a
	 * ConfiguracaoException from this call.
	 */
	public static GerenteConfiguracoes getInstancia() {
		if (gerente == null) {
			gerente = new GerenteConfiguracoes();
		}
		return gerente;
	}

	/**
	 * An IOException while reading or creating the per-user file becomes a ConfiguracaoException
	 * with a localized message; a missing shared file raises its own ConfiguracaoException from
	 * carregarArquivoPropriedadesGlobal.
	 */
	private GerenteConfiguracoes() {
		try {
			arquivoPropriedades = new File(DIRETORIOS + ARQUIVO);
			carregarArquivoPropriedades();
			carregarArquivoPropriedadesGlobal();
		} catch (IOException e) {
			throw new ConfiguracaoException(strings
				.get("configuracoes.mensagem.erro.arquivo"));
		}
	}

	/**
	 * Creates the directory chain when needed, then replaces the whole file with the stream's
	 * bytes; nothing from the previous contents is kept or merged.
	 */
	private void salvarArquivoPropriedades(InputStream conteudoArquivo)
		throws IOException {
		File dirs = new File(DIRETORIOS);
		dirs.mkdirs();

		FileOutputStream saida = new FileOutputStream(
			arquivoPropriedades);
		saida.write(ConversorUtil
			.streamToBytes(conteudoArquivo));
		saida.close();
	}

	private void carregarArquivoPropriedades() throws IOException {
		try {
			// Cleared first, so if reading fails with an IOException the bundle is left null
			// rather than holding stale values.
			propriedades = null;
			try (InputStream stream = new FileInputStream(arquivoPropriedades)) {
				propriedades = new PropertyResourceBundle(stream);
			}
		} catch (FileNotFoundException e) {
			// First run: writes a file built from a fresh Configuracoes; setConfiguracoes reloads
			// the bundle itself, and the file is then read once more below.
			setConfiguracoes(new Configuracoes());
			try (InputStream stream = new FileInputStream(arquivoPropriedades)) {
				propriedades = new PropertyResourceBundle(stream);
			}
		}
	}

	private void carregarArquivoPropriedadesGlobal() throws IOException {
		try {
			// An unset variable leaves propriedadesGlobais null, so the global sections are simply
			// absent instead of causing an error.
			String localGlobal = System.getenv(VARIAVEL);
			if (localGlobal != null) {
				try (InputStream stream = new FileInputStream(localGlobal)) {
					propriedadesGlobais = new PropertyResourceBundle(stream);
				}
			}
		} catch (FileNotFoundException e) {
			throw new ConfiguracaoException(strings
				.get("configuracoes.mensagem.arquivo.global"));
		}
	}

	public Configuracoes getConfiguracoes() {
		// Builds a new tree from the loaded bundle on each call; changes made to the returned
		// object persist only when passed back to setConfiguracoes.
		return getConfiguracoes(propriedades);
	}

	public boolean isAtualizacaoAutomaticaLCRs() {
		Configuracoes config = getConfiguracoes();
		return config.getLcr().isHabilitarLcr();
	}

	public void configurarAtualizacaoLCRs(boolean habilitar) {
		Configuracoes config = getConfiguracoes();
		// Read-modify-write of the whole file: every other setting is re-read and written back
		// unchanged, with only the LCR flag replaced by "true" or "false".
		config.getLcr().setHabilitarLcr(String.valueOf(habilitar));
		setConfiguracoes(config);
	}

	public void configurarProxyGerencia() {
		GerenciaFachada gerenciaFachada = GerenciaFachada.getInstancia();
		ConfiguracaoProxy configProxy = getConfiguracoes().getProxy();

		if (configProxy.isHabilitarProxy()) {
			String endereco = configProxy.getEndereco();
			int porta;

			try {
				// A port that does not parse, such as the empty string read for a missing key,
				// falls back to port 0.
				porta = Integer.parseInt(configProxy.getPorta());
			} catch (NumberFormatException e) {
				porta = 0;
			}

			InetSocketAddress socketAddress = new InetSocketAddress(
				endereco, porta);
			// The configured address and port become an HTTP proxy that GerenciaFachada uses as
			// its default.
			Proxy proxy = new Proxy(Proxy.Type.HTTP, socketAddress);
			gerenciaFachada.setDefaultProxy(proxy);
		} else {
			// With the proxy disabled, the default proxy held by GerenciaFachada is cleared.
			gerenciaFachada.setDefaultProxy(null);
		}
	}

	public CertificadoChave obterCertificadoChave()
		throws AuthenticationException, NoSuchAlgorithmException,
		CertificateException, KeyStoreException, FileNotFoundException {
		// Same lookup with a null PIN handed to the key store info.
		return obterCertificadoChave(null);
	}

	/**
	 * Returns null when use of the default certificate is off, when no store can be identified, or
	 * when the serial is not a decimal integer; otherwise GerenciaFachada picks the certificate by
	 * issuer and serial.
	 */
	public CertificadoChave obterCertificadoChave(char[] pin)
		throws AuthenticationException, NoSuchAlgorithmException,
		CertificateException, KeyStoreException, FileNotFoundException {

		Configuracoes config = getConfiguracoes();
		ConfiguracaoGeral geral = config.getGeral();
		if (!geral.isUsarCertificadoPadrao()) {
			return null;
		}
		GerenciaFachada gerenciaFachada = GerenciaFachada.getInstancia();
		ArmazemChaveInfo info = null;

		String nome = geral.getCertificadoNomeArmazem();
		String provedor = geral.getCertificadoProvedor();
		String tipo = geral.getCertificadoTipoKS();
		String emissor = geral.getEmissorCertificado();
		String serial = geral.getSerialCertificado();

		// The store name wins; provider and type are used only when the name is empty or null and
		// both of them are set; getArmazemChaveInfo takes the type first, then the provider.
		if (!StringUtils.isVaziaOuNula(nome)) {
			info = gerenciaFachada.getArmazemChaveInfo(nome);
		} else if (!StringUtils.isVaziaOuNula(provedor)
			&& !StringUtils.isVaziaOuNula(tipo)) {
			info = gerenciaFachada.getArmazemChaveInfo(tipo, provedor);
		}

		if (info != null) {
			// The PIN goes onto the store info before the certificate lookup, so it is available
			// when GerenciaFachada opens the store.
			info.setPinKeyStore(pin);
			BigInteger numeroSerial = null;

			// Example: serial "1234" gives BigInteger 1234, while an empty serial, which is what a
			// missing key reads as, throws and the method returns null.
			try {
				numeroSerial = new BigInteger(serial);
			} catch (Exception e) {
				return null;
			}
			return gerenciaFachada.getCertificadoChave(info, emissor,
				numeroSerial);
		}
		return null;
	}

	/**
	 * Each section is built with recursivo true, so it gets one global counterpart from
	 * propriedadesGlobais built with recursivo false, which stops the recursion after one level.
	 */
	private Configuracoes getConfiguracoes(ResourceBundle bundle) {
		Configuracoes configuracoes = new Configuracoes();
		configuracoes.setLcr(getConfigLcr(bundle, true));
		configuracoes.setGeral(getConfigGeral(bundle, true));
		configuracoes.setAssinatura(getConfigAssinatura(bundle, true));
		configuracoes.setCarimboTempo(getConfigCarimbo(bundle, true));
		configuracoes.setLog(getConfigLog(bundle, true));
		configuracoes.setProxy(getConfigProxy(bundle, true));
		return configuracoes;
	}

	private ConfiguracaoLcr getConfigLcr(ResourceBundle bundle,
		boolean recursivo) {
		ConfiguracaoLcr lcr = null;
		// A null bundle yields a null section, which is how an absent shared file produces a null
		// global part; the other getConfig methods follow the same pattern.
		if (bundle != null) {
			lcr = new ConfiguracaoLcr();
			lcr.setHabilitarLcr(getPropriedade(bundle, CHAVE_LCR));
			if (recursivo) {
				lcr.setGlobal(getConfigLcr(propriedadesGlobais, false));
			}
		}
		return lcr;
	}

	private ConfiguracaoGeral getConfigGeral(ResourceBundle bundle,
		boolean recursivo) {
		ConfiguracaoGeral geral = null;
		if (bundle != null) {
			geral = new ConfiguracaoGeral();
			geral.setNomeCertificado(getPropriedade(bundle,
				CHAVES_GERAIS[0]));
			geral.setEmissorCertificado(getPropriedade(bundle,
				CHAVES_GERAIS[1]));
			geral.setSerialCertificado(getPropriedade(bundle,
				CHAVES_GERAIS[2]));
			geral.setCertificadoNomeArmazem(getPropriedade(bundle,
				CHAVES_GERAIS[3]));
			geral.setCertificadoProvedor(getPropriedade(bundle,
				CHAVES_GERAIS[4]));
			geral.setCertificadoTipoKS(getPropriedade(bundle,
				CHAVES_GERAIS[5]));
			geral.setUsarCertificadoPadrao(getPropriedade(bundle,
				CHAVES_GERAIS[6]));

			if (recursivo) {
				geral.setGlobal(getConfigGeral(propriedadesGlobais, false));
			}
		}
		return geral;
	}

	private ConfiguracaoProxy getConfigProxy(ResourceBundle bundle,
		boolean recursivo) {
		ConfiguracaoProxy proxy = null;
		if (bundle != null) {
			proxy = new ConfiguracaoProxy();
			proxy.setEndereco(getPropriedade(bundle, CHAVES_PROXY[0]));
			proxy.setPorta(getPropriedade(bundle, CHAVES_PROXY[1]));
			proxy.setHabilitar(getPropriedade(bundle, CHAVES_PROXY[2]));
			proxy.setSemProxy(getPropriedade(bundle, CHAVES_PROXY[3]));

			if (recursivo) {
				proxy.setGlobal(getConfigProxy(propriedadesGlobais,
					false));
			}
		}
		return proxy;
	}

	private ConfiguracaoAssinatura getConfigAssinatura(ResourceBundle bundle,
		boolean recursivo) {

		ConfiguracaoAssinatura assinatura = null;
		if (bundle != null) {
			assinatura = new ConfiguracaoAssinatura();

			assinatura.setTipoEmpacotamento(getPropriedade(bundle,
				CHAVES_ASSINATURA[0]));
			assinatura.setLocal(getPropriedade(bundle, CHAVES_ASSINATURA[1]));
			assinatura.setUsarLocalPadrao(getPropriedade(bundle,
				CHAVES_ASSINATURA[2]));

			if (recursivo) {
				assinatura.setGlobal(getConfigAssinatura(propriedadesGlobais,
					false));
			}
		}
		return assinatura;
	}

	private ConfiguracaoCarimboTempo getConfigCarimbo(ResourceBundle bundle,
		boolean recursivo) {

		ConfiguracaoCarimboTempo carimboTempo = null;
		if (bundle != null) {
			carimboTempo = new ConfiguracaoCarimboTempo();

			carimboTempo.setEnderecoPrimario(getPropriedade(bundle,
				CHAVES_CARIMBO[0]));
			carimboTempo.setPortaPrimaria(getPropriedade(bundle,
				CHAVES_CARIMBO[1]));
			carimboTempo.setEnderecoSecundario(getPropriedade(bundle,
				CHAVES_CARIMBO[2]));
			carimboTempo.setPortaSecundaria(getPropriedade(bundle,
				CHAVES_CARIMBO[3]));
			carimboTempo.setHabilitar(getPropriedade(bundle,
				CHAVES_CARIMBO[4]));

			if (recursivo) {
				carimboTempo.setGlobal(getConfigCarimbo(propriedadesGlobais,
					false));
			}
		}
		return carimboTempo;
	}

	private ConfiguracaoLog getConfigLog(ResourceBundle bundle,
		boolean recursivo) {
		ConfiguracaoLog log = null;
		if (bundle != null) {
			log = new ConfiguracaoLog();

			log.setEndereco(getPropriedade(bundle, CHAVES_LOG[0]));
			log.setHabilitar(getPropriedade(bundle, CHAVES_LOG[1]));
			log.setSucesso(getPropriedade(bundle, CHAVES_LOG[2]));
			log.setErro(getPropriedade(bundle, CHAVES_LOG[3]));
			log.setUsarEndereco(getPropriedade(bundle, CHAVES_LOG[4]));

			if (recursivo) {
				log.setGlobal(getConfigLog(propriedadesGlobais, false));
			}
		}
		return log;
	}

	/**
	 * Sections are written in a fixed order, each followed by an empty line; a null section writes
	 * nothing, so its keys drop out of the file and read back as empty strings.
	 */
	public void setConfiguracoes(Configuracoes configuracoes) {
		StringBuilder builder = new StringBuilder(COMENTARIO + QUEBRA
			+ QUEBRA);

		builder.append(montarLinhasGerais(configuracoes.getGeral()))
			.append(montarLinhasCarimboTempo(configuracoes
				.getCarimboTempo()))
			.append(montarLinhasLog(configuracoes.getLog()))
			.append(montarLinhasLcr(configuracoes.getLcr()))
			.append(montarLinhasProxy(configuracoes.getProxy()))
			.append(montarLinhasAssinatura(configuracoes.getAssinatura()));

		try {
			// The text is encoded as UTF-8 before writing, and the reload that follows is what
			// makes getConfiguracoes return the saved values.
			salvarArquivoPropriedades(new ByteArrayInputStream(builder
				.toString().getBytes("UTF-8")));
			carregarArquivoPropriedades();
		} catch (IOException ex) {
			throw new ConfiguracaoException(strings
				.get("configuracoes.mensagem.problemas.arquivo"));
		}
	}

	private String montarLinhasGerais(ConfiguracaoGeral configuracoes) {
		StringBuilder builder = new StringBuilder();

		if (configuracoes != null) {
			builder.append(montarLinha(CHAVES_GERAIS[0], configuracoes
				.getNomeCertificado()));
			builder.append(montarLinha(CHAVES_GERAIS[1], configuracoes
				.getEmissorCertificado()));
			builder.append(montarLinha(CHAVES_GERAIS[2], configuracoes
				.getSerialCertificado()));
			builder.append(montarLinha(CHAVES_GERAIS[3], configuracoes
				.getCertificadoNomeArmazem()));
			builder.append(montarLinha(CHAVES_GERAIS[4], configuracoes
				.getCertificadoProvedor()));
			builder.append(montarLinha(CHAVES_GERAIS[5], configuracoes
				.getCertificadoTipoKS()));
			builder.append(montarLinha(CHAVES_GERAIS[6], configuracoes
				.getUsarCertificadoPadrao()));
			builder.append(QUEBRA);
		}

		return builder.toString();
	}

	private String montarLinhasLcr(ConfiguracaoLcr configuracoes) {
		StringBuilder builder = new StringBuilder();

		if (configuracoes != null) {
			builder.append(montarLinha(CHAVE_LCR, configuracoes
				.getHabilitarLcr()));
			builder.append(QUEBRA);
		}

		return builder.toString();
	}

	private String montarLinhasAssinatura(ConfiguracaoAssinatura configuracoes) {
		StringBuilder builder = new StringBuilder();

		if (configuracoes != null) {
			builder.append(montarLinha(CHAVES_ASSINATURA[0], configuracoes
				.getTipoEmpacotamento()));
			// Path values pass through trocarBarras before they are stored; the log location is
			// treated the same way in montarLinhasLog.
			builder.append(montarLinha(CHAVES_ASSINATURA[1],
				trocarBarras(configuracoes.getLocal())));
			builder.append(montarLinha(CHAVES_ASSINATURA[2], configuracoes
				.getUsarLocalPadrao()));
			builder.append(QUEBRA);
		}

		return builder.toString();
	}

	private String montarLinhasCarimboTempo(
		ConfiguracaoCarimboTempo configuracoes) {
		StringBuilder builder = new StringBuilder();

		if (configuracoes != null) {
			builder.append(montarLinha(CHAVES_CARIMBO[0], configuracoes
				.getEnderecoPrimario()));
			builder.append(montarLinha(CHAVES_CARIMBO[1], configuracoes
				.getPortaPrimaria()));
			builder.append(montarLinha(CHAVES_CARIMBO[2], configuracoes
				.getEnderecoSecundario()));
			builder.append(montarLinha(CHAVES_CARIMBO[3], configuracoes
				.getPortaSecundaria()));
			builder.append(montarLinha(CHAVES_CARIMBO[4], configuracoes
				.getHabilitar()));
			builder.append(QUEBRA);
		}

		return builder.toString();
	}

	private String montarLinhasProxy(ConfiguracaoProxy configuracoes) {
		StringBuilder builder = new StringBuilder();

		if (configuracoes != null) {
			builder.append(montarLinha(CHAVES_PROXY[0], configuracoes
				.getEndereco()));
			builder
				.append(montarLinha(CHAVES_PROXY[1], configuracoes.getPorta()));
			builder.append(montarLinha(CHAVES_PROXY[2], configuracoes
				.getHabilitar()));
			builder.append(montarLinha(CHAVES_PROXY[3], configuracoes
				.getSemProxy()));
			builder.append(QUEBRA);
		}

		return builder.toString();
	}

	private String montarLinhasLog(ConfiguracaoLog configuracoes) {
		StringBuilder builder = new StringBuilder();

		if (configuracoes != null) {
			builder.append(montarLinha(CHAVES_LOG[0],
				trocarBarras(configuracoes.getEndereco())));

			builder.append(montarLinha(CHAVES_LOG[1], configuracoes
				.getHabilitar()));
			builder
				.append(montarLinha(CHAVES_LOG[2], configuracoes.getSucesso()));
			builder.append(montarLinha(CHAVES_LOG[3], configuracoes.getErro()));
			builder.append(montarLinha(CHAVES_LOG[4], configuracoes
				.getUsarEndereco()));
			builder.append(QUEBRA);
		}

		return builder.toString();
	}

	/**
	 * A missing key reads as an empty string instead of throwing, so a file lacking some keys
	 * still builds a complete section.
	 */
	private String getPropriedade(ResourceBundle bundle, String chave) {
		try {
			return bundle.getString(chave);
		} catch (MissingResourceException ex) {
			return "";
		}
	}

	/**
	 * Example: montarLinha("lcr.habilitar", "true") yields "lcr.habilitar=true" followed by the
	 * platform line separator, and a null value yields "lcr.habilitar=" followed by the separator.
	 */
	private String montarLinha(String chave, String valor) {
		return chave + ATRIBUICAO + obterStringVazia(valor) + QUEBRA;
	}

	private String obterStringVazia(String valor) {
		return valor == null ? "" : valor;
	}

	private String trocarBarras(String valor) {
		// Regex replaceAll that substitutes a forward slash for each match of the pattern.
		return valor.replaceAll("\\x5c", "/");
	}
}

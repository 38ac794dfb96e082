/*
 * Loads two process-wide ResourceBundles once, when the class initializes: the local strings
 * bundle and the ICP configuration. The configuration prefers an external file in the working
 * directory and falls back to the classpath bundle. The static factories wrap the chosen bundle in
 * a fresh instance. The instance methods read values by exact key, by a regular expression over
 * keys, or with indexed placeholders substituted.
 */
package br.gov.branora.assinador.comum.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.regex.Matcher;

public final class PropriedadesUtil {
	private static final int SLOCAIS = 1;

	private static final int ICPBRASIL = 2;

	private static final String DIRETORIO = "br/gov/branora/assinador/";

	private static final String PATH_SLOCAIS = DIRETORIO + "stringslocais";

	private static final String ICPCONFIG = "icpconfig";

	private static final String PATH_ICPCONFIG = DIRETORIO + ICPCONFIG;

	private static final String PATH_ICPCONFIG_EXTERNO = "conf/" + ICPCONFIG + ".properties";

	private static final Map ARQUIVOS = new HashMap();

	static {
		// Loaded for the default locale; if the bundle is missing, class initialization fails with
		// MissingResourceException and no method of this class can be used.
		ResourceBundle resources = ResourceBundle.getBundle(PATH_SLOCAIS, Locale.getDefault());

		ARQUIVOS.put(SLOCAIS, resources);

		try {
			// The path is relative to the process working directory, so the external file is used
			// only when the program starts from the directory that holds conf.
			try (InputStream stream = new FileInputStream(new File(PATH_ICPCONFIG_EXTERNO))) {

				resources = new PropertyResourceBundle(stream);
			}
		} catch (Exception e) {
			// Any failure while reading the external file, not only its absence, selects the
			// classpath bundle.
			resources = ResourceBundle.getBundle(PATH_ICPCONFIG,
				Locale.getDefault());
		}

		ARQUIVOS.put(ICPBRASIL, resources);
	}

	private ResourceBundle resources;

	private PropriedadesUtil(ResourceBundle resourceBundle) {
		resources = resourceBundle;
	}

	private static PropriedadesUtil getRecurso(int codigoRecurso) {
		// Each call builds a new wrapper, but every wrapper for a given code shares the single
		// bundle stored during class initialization.
		return new PropriedadesUtil((ResourceBundle) ARQUIVOS.get(codigoRecurso));
	}

	public static PropriedadesUtil getStringsLocais() {
		return getRecurso(SLOCAIS);
	}

	public static PropriedadesUtil getIcpConfig() {
		return getRecurso(ICPBRASIL);
	}

	public List<String> getPropriedades(String regEx) {
		List<String> propriedades = new ArrayList<String>();
		Enumeration e = resources.getKeys();
		while (e.hasMoreElements()) {
			String chave = (String) e.nextElement();
			// matches requires the whole key to fit the pattern, so "a.*" selects "a.b" but not
			// "xa".
			if (chave.matches(regEx)) {
				propriedades.add(resources.getString(chave));
			}
		}
		return propriedades;
	}

	public List<String> listarPropriedades() {
		List<String> propriedades = new ArrayList<String>();
		Enumeration e = resources.getKeys();
		while (e.hasMoreElements()) {
			String chave = (String) e.nextElement();
			propriedades.add(resources.getString(chave));
		}
		return propriedades;
	}

	public List<String> getChaves(String regEx) {
		List<String> chaves = new ArrayList<String>();
		Enumeration e = resources.getKeys();
		while (e.hasMoreElements()) {
			String chave = (String) e.nextElement();
			if (chave.matches(regEx)) {
				chaves.add(chave);
			}
		}
		return chaves;
	}

	public Enumeration<String> getChaves() {
		return resources.getKeys();
	}

	public String get(String chave) {
		try {
			return resources.getString(chave);
		} catch (MissingResourceException ex) {
			// A missing key returns the key text itself instead of throwing.
			return chave;
		}
	}

	public String get(String chave, String[] parametros) {
		String valor = get(chave);
		for (int i = 0; i < parametros.length; i++) {
			// Replaces each "{i}" with parametros[i]; for the value "Arquivo {0} em {1}" and
			// {"x","y"} the result is "Arquivo x em y". The parameters are quoted, so a "$" or "\"
			// in them is kept as it is.
			valor = valor.replaceAll("\\x7b" + i + "\\x7d", Matcher.quoteReplacement(parametros[i]));
		}
		return valor;
	}

	public String get(String chave, String parametro) {
		return get(chave, new String[] { parametro });
	}
}

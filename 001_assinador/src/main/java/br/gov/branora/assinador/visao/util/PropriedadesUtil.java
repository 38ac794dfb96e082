/*
 * Gives access to localized strings from the stringslocais resource bundle. The bundle is loaded
 * once for the default locale when the class initializes and is kept in a map under an integer
 * code. Each getStringsLocais call returns a new wrapper around that same bundle. Lookups fall
 * back to the key text itself, and placeholders of the form {n} are filled by regex replacement.
 */
package br.gov.branora.assinador.visao.util;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.regex.Matcher;

public final class PropriedadesUtil {

//	DIFERENTES ARQUIVOS DE PROPRIEDADES PODEM SER DEFINIDOS E UTILIZADOS
//	NESSA CLASSE DE FORMA MAIS CONVENIENTE, UTILIZANDO OS CODIGOS ABAIXO.
	
	private static final int SLOCAIS = 0;
	
	private static final String DIRETORIO = "br/gov/branora/assinador/visao/";
	private static final String PATH_SLOCAIS = DIRETORIO + "stringslocais";
	
	private static final Map ARQUIVOS;
	
	static {
		ARQUIVOS = new HashMap();
		ResourceBundle resources =
			ResourceBundle.getBundle(PATH_SLOCAIS,Locale.getDefault());
		ARQUIVOS.put(SLOCAIS,resources);
	}
	
	private ResourceBundle resources;
	
	private PropriedadesUtil(ResourceBundle _resources) {
		resources = _resources;
	}
	
	private static PropriedadesUtil getRecurso(int codigoRecurso) {
		return new PropriedadesUtil((ResourceBundle)ARQUIVOS.get(codigoRecurso));
	}
	
	public static PropriedadesUtil getStringsLocais() {
		return getRecurso(SLOCAIS);
	}
	
	/**
	 * Returns the values whose keys match regEx in full, as String.matches requires, in the
	 * bundle's key enumeration order; if no key matches, the list is empty.
	 */
	public List<String> getPropriedades(String regEx) {
		List<String> propriedades = new ArrayList<String>();
		Enumeration keys = resources.getKeys();
		while (keys.hasMoreElements()) {
			String chave = (String)keys.nextElement();
			if (chave.matches(regEx)) {
				propriedades.add(resources.getString(chave));
			}
		}
		return propriedades;
	}
	
	public String get(String chave) {
		try {
			return resources.getString(chave);
		} catch (MissingResourceException ex) {
			// A missing key is returned as is, so an unknown key shows up in the UI instead of
			// throwing.
			return chave;
		}
	}
	
	public String get(String chave, String parametro) {
		String valor = get(chave);
		// Replaces every {0} in the value; quoteReplacement makes any $ or \ in the parameter
		// literal.
		valor = valor.replaceAll("\\x7b0\\x7d",Matcher.quoteReplacement(parametro));
		return valor;
	}
	
	public String get(String chave, String[] parametros) {
		String valor = get(chave);
		// Replaces {0}, {1} and so on in index order on the running result, so text inserted by an
		// earlier parameter is also searched. For example, "Arquivo {0} de {1}" with ["a.pdf",
		// "x"] gives "Arquivo a.pdf de x".
		for(int i=0; i<parametros.length; i++) {
			valor = valor.replaceAll("\\x7b" + i + "\\x7d",Matcher.quoteReplacement(parametros[i]));
		}
		return valor;
	}	
	
}

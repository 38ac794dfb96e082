/*
 * Loads the signer library jars into a separate class loader and lets subclasses call methods on
 * an object from that library by name through reflection. A static initializer runs once, when the
 * class is loaded. It reads a base directory from a file in the user's home directory, collects
 * the jars in its lib subdirectory and builds a URLClassLoader; on failure the loader stays null.
 * init then instantiates the delegate class from that loader, and the executar overloads look up a
 * public method by name and parameter types and invoke it on the delegate. destroy drops the
 * delegate.
 */
package br.gov.branora.assinador.api.web.applet;

import java.applet.Applet;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collection;

public class ClassLoaderAssinadorApplet extends Applet {

	private static final String USUARIO = System.getProperty("user.home");
	private static final String ARQUIVO_PATH = USUARIO + File.separator + ".assinador.path";
	
	protected static final String ERRO_NAO_ESPERADO = "MSG999";
	
	/**
	 * Shared by all instances and set once by the static initializer; both stay null when the path
	 * file or lib directory is missing, which init and AssinadorApplet.existeAssinador test.
	 */
	private static String pathAssinador;
	private static ClassLoader classLoader;

	/**
	 * Null until init succeeds and again after destroy; executar then fails with
	 * NullPointerException.
	 */
	private Object assinadorWeb;

	static {
		ClassLoaderAssinadorApplet.carregarClassLoader();
	}

	private static void carregarClassLoader() {
		String msgErro = "O diretório com as bibliotecas do e-assinador não foi encontrado.";
		
		try {
			ClassLoaderAssinadorApplet.pathAssinador = recuperarPathAssinador();
			
			File directory = new File(new StringBuilder(ClassLoaderAssinadorApplet.pathAssinador)
					.append(File.separator)
					.append("lib")
					.append(File.separator)
					.toString());
			
			// Raised as FileNotFoundException and caught below, so classLoader stays null.
			if(!directory.exists()) {
				throw new FileNotFoundException(msgErro);
			}
	
			URL jarsLib[] = obterUrlJars(directory).toArray(new URL[] {});
			// The new loader delegates to the system class loader first and falls back to the
			// jars.
			ClassLoaderAssinadorApplet.classLoader = URLClassLoader
					.newInstance(jarsLib);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private static String recuperarPathAssinador() throws IOException {
		// Reads the whole file as text in the platform default charset; both failure kinds are
		// rethrown as new exceptions with their own messages and no cause attached.
		try {
			InputStream is = new FileInputStream(ARQUIVO_PATH);

			BufferedOutputStream bEntrada = null;
			BufferedInputStream bsaida = new BufferedInputStream(is);

			try {
				int leitor;
				ByteArrayOutputStream outStrem = new ByteArrayOutputStream();
				bEntrada = new BufferedOutputStream(outStrem);

				while ((leitor = bsaida.read()) != -1) {
					outStrem.write(leitor);
				}

				return new String(outStrem.toByteArray());
			} finally {
				bEntrada.close();
				bsaida.close();
			}
		} catch(FileNotFoundException e) {
			throw new FileNotFoundException("O diretório com as bibliotecas do e-assinador não foi encontrado.");
		} catch (IOException e) {
			throw new IOException("Falha na leitura do arquivo com os endereços da biblioteca do e-assinador.");
		}
	}
	
	private static Collection<URL> obterUrlJars(File diretorio) {
		Collection<URL> colecao = new ArrayList<URL>();
		String[] filenames = diretorio.list();

		for (int j = 0; j < filenames.length; j++) {
			String filename = filenames[j].toLowerCase();

			// Matches the extension in any letter case, so A.JAR and b.jar both count; a URL that
			// cannot be formed is printed and skipped.
			if (filename.endsWith(".jar")) {
				File file = new File(diretorio, filenames[j]);
				URL url;

				try {
					url = file.toURL();
					colecao.add(url);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
		}

		return colecao;
	}
	
	protected static String getPathAssinador() {
		// Atualizador uses this to resolve its update targets; it is null when the path file could
		// not be read.
		return pathAssinador;
	}

	@Override
	public void init() {
		try {
			// Without a class loader no delegate is created and init returns normally;
			// instantiation failures are rethrown unchecked.
			if (getClassLoader() != null) {

				String nome = "br.gov.branora.assinador.api.web.AssinadorWeb";
				assinadorWeb = carregarClasse(nome).newInstance();
			}
		} catch (InstantiationException e) {
			e.printStackTrace();
			throw new RuntimeException(e.getMessage(), e);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	protected static Method getMethod(Class classe, String nome) {
		return getMethod(classe, nome, null);
	}

	protected static Method getMethod(Class classe, String nome, Class[] tipos) {
		try {
			// A null type array looks up a method with no parameters; lookup failures become
			// RuntimeException, so callers see InvocationTargetException only from the invoked
			// method itself.
			return classe.getMethod(nome, tipos);
		} catch (SecurityException e) {
			e.printStackTrace();
			throw new RuntimeException(e.getMessage(), e);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	protected static Object invoke(Method metodo)
			throws InvocationTargetException {
		return invoke(metodo, null, new Object[] {});
	}

	protected static Object invoke(Method metodo, Object objeto)
			throws InvocationTargetException {
		return invoke(metodo, objeto, new Object[] {});
	}

	public static Object invoke(Method metodo, Object objeto, Object[] argumentos)
			throws InvocationTargetException {
		try {
			// A null target is how a static method is invoked, as Atualizador does for hex
			// decoding.
			return metodo.invoke(objeto, argumentos);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			throw new RuntimeException(e.getMessage(), e);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	protected static Class carregarClasse(String nome) {
		try {
			return getClassLoader().loadClass(nome);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	protected Object executar(String metodo, Object conteudo) {
		// The parameter type comes from the argument's runtime class, so the argument must not be
		// null and its class must match the declared type exactly; the Class overload below covers
		// supertypes such as Collection or Panel.
		return executar(metodo, new Object[] { conteudo });
	}
	
	protected Object executar(String metodo, Class tipo, Object conteudo) {
		return executar(metodo, new Class[] {tipo}, new Object[] {conteudo});
	}

	protected Object executar(String metodo, Object[] params) {
		Class[] tipos = new Class[params.length];

		for (int i = 0; i < tipos.length; i++) {
			// For example, params {"abc", "def"} give types {String, String}.
			tipos[i] = params[i].getClass();
		}

		return executar(metodo, tipos, params);
	}
	
	protected Object executar(String metodo, Class[] tipos, Object[] params) {

		// Returns the delegate's result, or MSG999 when the delegate method itself throws; other
		// reflection errors escape as RuntimeException.
		try {
			Class classe = getAssinadorWeb().getClass();
			Method method = getMethod(classe, metodo, tipos);
			return invoke(method, getAssinadorWeb(), params);
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			return ERRO_NAO_ESPERADO;
		}
	}

	protected Object executar(String metodo) {

		try {
			Class classe = getAssinadorWeb().getClass();
			Method method = getMethod(classe, metodo);
			return invoke(method, getAssinadorWeb());
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			return ERRO_NAO_ESPERADO;
		}
	}

	protected Object getAssinadorWeb() {
		return assinadorWeb;
	}

	protected static ClassLoader getClassLoader() {
		return classLoader;
	}
	
	@Override
	public void destroy() {
		// Later executar calls fail until init runs again; the shared class loader is kept.
		super.destroy();
		assinadorWeb = null;
	}
}

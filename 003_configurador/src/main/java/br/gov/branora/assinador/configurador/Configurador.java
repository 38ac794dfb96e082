/*
 * Shared helpers for the installer and remover: they find and read the current user's Java policy
 * and deployment.properties, build the permission text from a bundled policy template, and copy or
 * delete files and folders. obterPolicy and obterDeploymentProperties keep their first read in
 * instance fields, so later calls on the same object return that text even if the file changes.
 * The path constants are fixed when the class loads, from user.home, java.home and the working
 * directory, and most use Windows backslash separators.
 */
package br.gov.branora.assinador.configurador;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Configurador {
	protected static final String USUARIO = System.getProperty("user.home");
	protected static final String NOME_POLICY = File.separator + ".java.policy";
	protected static final String ARQUIVO_DEPLOYMENT_PROPERTY = File.separator + "deployment.properties";
	protected static final String DIRETORIO_DEPLOYMENT_PROPERTY_INGLES = File.separator + "AppData\\Sun\\Java\\Deployment";
	protected static final String DIRETORIO_DEPLOYMENT_PROPERTY_PORTUGUES = File.separator
			+ "Dados de Aplicativos\\Sun\\Java\\Deployment";
	protected static boolean DEPLOYMENT_PROPERTY_INGLES = false;
	/**
	 * Working directory at class load; carregarPermissoes puts it in place of the template marker.
	 */
	protected static final String DIRETORIO = new File("").getAbsolutePath();

	protected static final String CONFIGURACAO_REPOSITORIO_CHAVE = File.separator + ".assinador\\repositorio\\chaves";
	protected static final String JRE_DEFULT = System.getProperty("java.home");
	protected static final String NOME_ARQUIVO_PATH = File.separator + ".assinador.path";
	protected static final String DLL_APPLET = JRE_DEFULT + "\\axbridge\\bin\\AssinadorApplet.dll";
	protected static final String JAR_APPLET = JRE_DEFULT + "\\axbridge\\lib\\assinadorSDK.jar";

	private static final String RECURSO_POLICY = "/br/gov/branora/assinador/configurador/java.policy";
	private static final String CHAVE_APP = "##app##";

	private String sPolicy;
	private String sConfiguracaoDeploy;

	/**
	 * Reads only the current user's policy and returns null when that file is absent; once the
	 * text is cached, the file is not checked again.
	 */
	protected String obterPolicy() throws IOException {
		File filePolicy = new File(USUARIO + NOME_POLICY);
		if (sPolicy == null && filePolicy.exists()) {
			InputStream stream = new FileInputStream(filePolicy);
			byte[] bytesPolicy = streamToBytes(stream);
			sPolicy = new String(bytesPolicy);
			stream.close();
		}

		return sPolicy;
	}

	protected String obterDeploymentProperties() throws IOException {
		String caminhoArquivoDeploymentProperty = obterDiretorioDeploymentProperties(USUARIO);

		if (sConfiguracaoDeploy == null && caminhoArquivoDeploymentProperty != null) {
			InputStream stream = new FileInputStream(caminhoArquivoDeploymentProperty);
			byte[] bytesConfiguracaoDeploy = streamToBytes(stream);
			sConfiguracaoDeploy = new String(bytesConfiguracaoDeploy);
			stream.close();
		}
		return sConfiguracaoDeploy;
	}

	/**
	 * Tries four Windows profile layouts in a fixed order and returns the first file that exists,
	 * or null when none does. Example: for home D:\perfis\demo it first checks
	 * D:\perfis\demo\AppData\Sun\Java\Deployment\deployment.properties, then the other three
	 * layouts in turn.
	 */
	protected String obterDiretorioDeploymentProperties(String diretorioUserHome) {

		String diretorioDeploymentProperties = null;
		File fileConfiguracaoDeploy = null;

		diretorioDeploymentProperties = diretorioUserHome + "\\AppData\\Sun\\Java\\Deployment\\deployment.properties";
		fileConfiguracaoDeploy = new File(diretorioDeploymentProperties);
		if(fileConfiguracaoDeploy.exists()){
			return diretorioDeploymentProperties;
		}
		
		diretorioDeploymentProperties = diretorioUserHome + "\\Dados de Aplicativos\\Sun\\Java\\Deployment\\deployment.properties";
		fileConfiguracaoDeploy = new File(diretorioDeploymentProperties);
		if(fileConfiguracaoDeploy.exists()){
			return diretorioDeploymentProperties;
		}
		
		diretorioDeploymentProperties = diretorioUserHome + "\\AppData\\LocalLow\\Sun\\Java\\Deployment\\deployment.properties";
		fileConfiguracaoDeploy = new File(diretorioDeploymentProperties);
		if(fileConfiguracaoDeploy.exists()){
			return diretorioDeploymentProperties;
		}
		
		diretorioDeploymentProperties = diretorioUserHome + "\\Application Data\\Sun\\Java\\Deployment\\deployment.properties";
		fileConfiguracaoDeploy = new File(diretorioDeploymentProperties);
		if(fileConfiguracaoDeploy.exists()){
			return diretorioDeploymentProperties;
		}
		
		return null;
	}

	/**
	 * Example: with working directory C:\app\assinador, every ##app## marker becomes
	 * C:/app/assinador. The template stream is closed even if reading fails.
	 */
	protected String carregarPermissoes() throws IOException {
		InputStream stream = Configurador.class.getResourceAsStream(RECURSO_POLICY);
		byte[] bytes;
		try {
			bytes = streamToBytes(stream);
		} finally {
			stream.close();
		}
		String permissoes = new String(bytes);

		// troca as barras invertidas do diretorio por barras normais
		String dir = DIRETORIO.replaceAll("\\x5c", "/");
		permissoes = permissoes.replaceAll(CHAVE_APP, dir);

		return permissoes;
	}

	/**
	 * True only when the current user's policy contains the whole template verbatim; a missing
	 * policy counts as absent, and other profiles are not consulted.
	 */
	protected boolean existePermissoes(String permissoes) throws IOException {
		String policy = obterPolicy();
		if (policy == null) {
			return false;
		} else {
			if (policy.indexOf(permissoes) > -1) {
				return true;
			}

			return false;
		}
	}

	/**
	 * Prints an IOException rather than propagating it; null is skipped, so callers may pass a
	 * stream that was never opened.
	 */
	protected void fecharStream(OutputStream stream) {
		if (stream != null) {
			try {
				stream.flush();
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads until end of stream and returns every byte; the caller still owns the input stream and
	 * must close it.
	 */
	protected byte[] streamToBytes(InputStream stream) throws IOException {
		BufferedOutputStream bufferedOutput = null;
		BufferedInputStream bufferedInput = new BufferedInputStream(stream);

		try {
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			bufferedOutput = new BufferedOutputStream(output);

			int leitor;
			while ((leitor = bufferedInput.read()) != -1) {
				output.write(leitor);
			}

			return output.toByteArray();
		} finally {
			bufferedOutput.close();
		}
	}

	protected boolean isPastaAcessivel(File pasta) {
		if (pasta.isDirectory() && pasta.canWrite()) {
			return true;
		}

		return false;
	}

	/**
	 * Recursive copy: folders are created as the walk descends, and files overwrite existing ones,
	 * so a rerun refreshes the copy. mkdir makes only one level, so the destination's parent must
	 * already exist.
	 */
	protected void copyDirectory(File oriDir, File desDir) throws IOException {
		if (oriDir.isDirectory()) {
			if (!desDir.exists()) {
				desDir.mkdir();
			}

			String[] children = oriDir.list();
			for (int i = 0; i < children.length; i++) {
				copyDirectory(new File(oriDir, children[i]), new File(desDir, children[i]));
			}
		} else {
			copyFile(oriDir, desDir);
		}
	}

	/**
	 * Copies in 1024-byte chunks; both streams are closed even if a write fails.
	 */
	protected void copyFile(File ori, File des) throws IOException {
		InputStream in = new FileInputStream(ori);
		OutputStream out = null;

		try {
			out = new FileOutputStream(des);
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		} finally {
			in.close();
			fecharStream(out);
		}
	}

	/**
	 * Empties the folder and then deletes it, returning only whether that final delete worked. A
	 * child that cannot be deleted directly and is a directory is emptied recursively, which also
	 * removes it.
	 */
	protected static boolean deleteDir(File dir) {

		File candir = null;
		try {
			candir = dir.getCanonicalFile();
		} catch (IOException e) {
			return false;
		}

		// nao apaga quando o caminho canonico difere do absoluto (ex.: links)
		if (!candir.equals(dir.getAbsoluteFile())) {
			return false;
		}

		File[] files = candir.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				boolean deleted = file.delete();
				if (!deleted && file.isDirectory()) {
					deleteDir(file);
				}
			}
		}
		return deleteFile(dir);
	}

	/**
	 * False for a path that does not exist, otherwise the result of File.delete.
	 */
	protected static boolean deleteFile(File fileName) {
		if (fileName.exists()) {
			return fileName.delete();
		}
		return false;
	}

}

/*
 * Command-line installer: main reads case-insensitive flags into four instance switches, then runs
 * the setup steps in a fixed order. With -P it first adds the policy template to every writable
 * sibling folder of the user's home and sets the user-home policy entry to true in each
 * deployment.properties. Then, in every case, it writes the .assinador.path file and creates the
 * key repository folder in each such profile. Last, -LP unregisters the applet DLL; otherwise,
 * unless -NR is given, the axbridge files are copied into the JRE and the DLL is registered. I/O
 * errors are printed, not thrown, so later steps still run.
 */
package br.gov.branora.assinador.configurador;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Instalador extends Configurador {
	/**
	 * Switches set from the command line before any step runs; each starts off.
	 */
	private boolean ALTERA_POLICY = false;
	private boolean NAO_REGISTRAR = false;
	private boolean REGISTRO_SILENCIOSO = false;
	private boolean DESREGISTRO = false;

	/**
	 * Options are matched exactly and ignoring case.
	 */
	public static void main(String[] args) {

		System.out.println("");
		System.out.println("Instalador e-Assinador");
		System.out.println("Opcoes: ");
		System.out.println("-P alterar as policies");
		System.out.println("-NR nao Registrar as DLLs");
		System.out.println("-S modo silencioso");
		System.out.println("-LP desregistro de DLL , Pode ser usado com o modo silensioso");
		System.out.println("");

		Instalador instalador = new Instalador();

		// Each argument is compared against every option, so repeats are harmless and unknown
		// arguments are ignored.
		for (String parametro : args) {
			if (parametro.startsWith("-") && parametro.toUpperCase().equals("-S")) {
				instalador.setREGISTRO_SILENCIOSO(true);
			}

			if (parametro.startsWith("-") && parametro.toUpperCase().equals("-P")) {
				instalador.setALTERA_POLICY(true);
			}

			if (parametro.startsWith("-") && parametro.toUpperCase().equals("-NR")) {
				instalador.setNAO_REGISTRAR(true);
			}

			if (parametro.startsWith("-") && parametro.toUpperCase().equals("-LP")) {
				instalador.setDESREGISTRO(true);
			}
		}

		if (instalador.isALTERA_POLICY()) {
			instalador.configurarPolicy();
		}

		instalador.configurarPath();
		instalador.configurarDir();

		// -LP is checked first, so it wins over -NR when both are given; the policy, path and
		// folder steps run either way.
		if (instalador.isDESREGISTRO()) {
			instalador.removedorAxbridge();
		} else if (!instalador.isNAO_REGISTRAR()) {
			instalador.configurarAxbridge();
		}
	}

	/**
	 * Whether the append runs for all profiles depends only on the current user's policy. Example:
	 * with home C:\Perfis\demo, every writable folder in C:\Perfis gets the template appended to
	 * its .java.policy.
	 */
	protected void configurarPolicy() {
		OutputStream output = null;

		try {
			String permissoes = carregarPermissoes();
			// adiciona as permissões em todos os usuários.
			if (!existePermissoes(permissoes)) {
				File arquivo = new File(USUARIO);
				for (File pasta : arquivo.getParentFile().listFiles()) {
					if (isPastaAcessivel(pasta)) {
						// Each stream is closed before the next folder's is opened.
						output = new FileOutputStream(pasta + NOME_POLICY, true);
						output.write(permissoes.getBytes());
						fecharStream(output);
					}
				}
			}
			
			// grava as entradas no deployment properties de todos os usuarios
			String caminhoArquivoDeploymentProperty = null;
			File arquivo = new File(USUARIO);
			// Each user's own deployment.properties is read and gets the entry, the rest of it kept.
			for (File pasta : arquivo.getParentFile().listFiles()) {
				// Each profile is passed as the home folder, so the first of the four layouts that
				// exists there is the file edited.
				caminhoArquivoDeploymentProperty = obterDiretorioDeploymentProperties(pasta.toString());
				if (caminhoArquivoDeploymentProperty != null && !caminhoArquivoDeploymentProperty.equals("")) {
					File file = new File(caminhoArquivoDeploymentProperty);
					if (file.exists() && file.canWrite()) {
						//Configura arquivo deployment	
						InputStream stream = new FileInputStream(file);
						String entradas = new String(streamToBytes(stream));
						stream.close();

						// A missing key is appended with the value true, and an existing false
						// becomes true; a line already set to true stays as it is. The file is
						// rewritten in full even when nothing changed.
						String entrada = "deployment.security.use.user.home.java.policy=";
						//se nao exitir a linha, coloca no final
						if (entradas == null || entradas.equals("") || entradas.indexOf(entrada) == -1) {
							entradas = (entradas == null ? "" : entradas) + "deployment.security.use.user.home.java.policy=true";
						//substitui o valor
						} else {
							entradas = entradas.replaceAll("deployment.security.use.user.home.java.policy=false", "deployment.security.use.user.home.java.policy=true");
						}
						
						output = new FileOutputStream(caminhoArquivoDeploymentProperty);
						output.write(entradas.getBytes());
						fecharStream(output);
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Covers a stream left open when a write threw before its own fecharStream call.
			fecharStream(output);
		}

	}

	/**
	 * Overwrites .assinador.path in each writable profile so it holds just the working directory
	 * path, as bytes in the platform encoding.
	 */
	protected void configurarPath() {
		File arquivo = new File(USUARIO);
		for (File pasta : arquivo.getParentFile().listFiles()) {
			if (isPastaAcessivel(pasta)) {
				OutputStream output = null;

				try {
					output = new FileOutputStream(pasta + NOME_ARQUIVO_PATH);
					output.write(DIRETORIO.getBytes());
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					fecharStream(output);
				}
			}
		}
	}

	/**
	 * Creates .assinador\repositorio\chaves, with any missing parents, in each writable profile;
	 * an existing folder is left as it is, and a failed mkdirs is ignored.
	 */
	protected void configurarDir() {
		File arquivo = new File(USUARIO);
		for (File pasta : arquivo.getParentFile().listFiles()) {
			if (isPastaAcessivel(pasta)) {
				File diretorio = new File(pasta.getAbsolutePath() + CONFIGURACAO_REPOSITORIO_CHAVE);

				if (!diretorio.isDirectory()) {
					diretorio.mkdirs();
				}
			}
		}
	}

	/**
	 * Copies the working directory's axbridge tree into the JRE before registering, so regsvr32
	 * finds the DLL at the JRE path; /s suppresses its dialogs. The process is started without
	 * waiting, so the method returns before registration ends.
	 */
	protected void configurarAxbridge() {
		try {
			// One argument each, so a DLL path with spaces stays whole.
			String[] reg = null;
			if (isREGISTRO_SILENCIOSO()) {
				reg = new String[] {"regsvr32", "/s", DLL_APPLET};
			} else {
				reg = new String[] {"regsvr32", DLL_APPLET};
			}

			copyDirectory(new File(DIRETORIO + "/axbridge"), new File(JRE_DEFULT + "/axbridge"));
			Runtime.getRuntime().exec(reg);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called from main for -LP; it copies the files again before unregistering.
	 */
	protected void removedorAxbridge() {
		try {
			String[] reg = null;
			// /u unregisters; otherwise the arguments match those in configurarAxbridge.
			if (isREGISTRO_SILENCIOSO()) {
				reg = new String[] {"regsvr32", "/u", "/s", DLL_APPLET};
			} else {
				reg = new String[] {"regsvr32", "/u", DLL_APPLET};
			}

			copyDirectory(new File(DIRETORIO + "/axbridge"), new File(JRE_DEFULT + "/axbridge"));
			Runtime.getRuntime().exec(reg);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public boolean isALTERA_POLICY() {
		return ALTERA_POLICY;
	}

	public void setALTERA_POLICY(boolean alteraPolicy) {
		ALTERA_POLICY = alteraPolicy;
	}

	public boolean isNAO_REGISTRAR() {
		return NAO_REGISTRAR;
	}

	public void setNAO_REGISTRAR(boolean naoRegistrar) {
		NAO_REGISTRAR = naoRegistrar;
	}

	public boolean isREGISTRO_SILENCIOSO() {
		return REGISTRO_SILENCIOSO;
	}

	public void setREGISTRO_SILENCIOSO(boolean registroSilencioso) {
		REGISTRO_SILENCIOSO = registroSilencioso;
	}

	public boolean isDESREGISTRO() {
		return DESREGISTRO;
	}

	public void setDESREGISTRO(boolean desregistro) {
		DESREGISTRO = desregistro;
	}
}

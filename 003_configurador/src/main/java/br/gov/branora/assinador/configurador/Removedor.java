package br.gov.branora.assinador.configurador;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Removedor extends Configurador {

	public static void main(String[] args) {
		// Path file first, then policy, then the DLL, each step logging its own errors and going
		// on.
		Removedor removedor = new Removedor();
		removedor.removerArquivoPath();
		removedor.removerPermissoes();
		removedor.removerConfiguracaoAxbridge();
	}

	private void removerArquivoPath() {
		File base = new File(USUARIO);
		for (File pasta : base.getParentFile().listFiles()) {
			if (isPastaAcessivel(pasta)) {
				File arquivo = new File(pasta + NOME_ARQUIVO_PATH);
				if (arquivo.exists()) {
					arquivo.delete();
				}
			}
		}
	}

	private void removerPermissoes() {
		try {
			String permissoes = carregarPermissoes();

			if (existePermissoes(permissoes)) {
				// Each accessible user's own policy loses the template; the rest of it stays.
				removerPermissoes(permissoes);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void removerPermissoes(String permissoes) {
		OutputStream output = null;

		File arquivo = new File(USUARIO);
		for (File pasta : arquivo.getParentFile().listFiles()) {
			File arquivoPolicy = new File(pasta + NOME_POLICY);
			if (isPastaAcessivel(pasta) && arquivoPolicy.isFile()) {
				try {
					InputStream stream = new FileInputStream(arquivoPolicy);
					String policy = new String(streamToBytes(stream));
					stream.close();
					// Removes only the first occurrence; a policy without the template is left as
					// it is.
					int indice = policy.indexOf(permissoes);
					if (indice < 0) {
						continue;
					}
					StringBuilder builder = new StringBuilder(policy);
					builder.delete(indice, indice + permissoes.length());
					String conteudo = builder.toString();
					// A policy left blank or with only whitespace is deleted instead of written.
					if (conteudo.trim().length() < 1) {
						new File(pasta + NOME_POLICY).delete();
					} else {
						output = new FileOutputStream(pasta + NOME_POLICY);
						output.write(conteudo.getBytes());
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					fecharStream(output);
				}
			}
		}
	}

	protected void removerConfiguracaoAxbridge() {
		try {
			// Always silent; one argument each, so a DLL path with spaces stays whole, and the
			// DLL is deleted only once unregistration has ended.
			String[] comando = {"regsvr32", "/u", "/s", DLL_APPLET};
			Runtime.getRuntime().exec(comando).waitFor();
			deleteFile(new File(DLL_APPLET));
			deleteFile(new File(JAR_APPLET));
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

}

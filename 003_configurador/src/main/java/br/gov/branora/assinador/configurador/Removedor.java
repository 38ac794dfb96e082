package br.gov.branora.assinador.configurador;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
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
				String policy = obterPolicy();
				// Removes only the first occurrence, based on the current user's policy.
				int indice = policy.indexOf(permissoes);
				StringBuilder builder = new StringBuilder(policy);
				builder.delete(indice, indice + permissoes.length());
				// The current user's edited policy is written to every accessible user folder,
				// replacing theirs.
				removerPermissoes(builder.toString());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void removerPermissoes(String conteudo) {
		OutputStream output = null;

		File arquivo = new File(USUARIO);
		for (File pasta : arquivo.getParentFile().listFiles()) {
			if (isPastaAcessivel(pasta)) {
				try {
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
			// Always silent, and exec does not wait, so the DLL may still be loaded when deleted
			// below.
			String comando = "regsvr32 /u /s \"" + DLL_APPLET + "\"";
			Runtime.getRuntime().exec(comando);
			deleteFile(new File(DLL_APPLET));
			deleteFile(new File(JAR_APPLET));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}

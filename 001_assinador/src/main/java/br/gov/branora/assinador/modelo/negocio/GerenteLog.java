package br.gov.branora.assinador.modelo.negocio;

import br.gov.branora.assinador.modelo.negocio.configuracoes.ConfiguracaoLog;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Logger;

/**
 * Facade over three log4j loggers. The user-facing error and success loggers are gated by the log
 * settings, while the maintenance logger is always active.
 */
public final class GerenteLog {
	private static final String LOG_ERRO = "Erro";
	private static final String LOG_SUCESSO = "Sucesso";
	private static final String LOG_DESENVOLVIMENTO = "desenvolvimento";
	private static final String APPENDER_ERRO = "erro";
	private static final String APPENDER_SUCESSO = "sucesso";
	/**
	 * A separator followed by the file name, appended to the configured directory. For example,
	 * the directory "/tmp/logs" becomes "/tmp/logs/log.txt".
	 */
	private static final String ARQUIVO = System.getProperty(
		"file.separator") + "log.txt";

	private static GerenteLog gerente;

	private Logger loggerErro;
	private Logger loggerSucesso;
	private Logger loggerDesenvolvimento;

	private GerenteLog() {
		loggerErro = Logger.getLogger(LOG_ERRO);
		loggerSucesso = Logger.getLogger(LOG_SUCESSO);
		loggerDesenvolvimento = Logger.getLogger(LOG_DESENVOLVIMENTO);
		configurarLogger(loggerErro, APPENDER_ERRO);
		configurarLogger(loggerSucesso, APPENDER_SUCESSO);
	}

	public static GerenteLog getInstancia() {
		if (gerente == null) {
			gerente = new GerenteLog();
		}
		return gerente;
	}

	/**
	 * Redirects the named appender to the configured directory only when a custom location is
	 * enabled. Reopening happens only when the path actually changes, which avoids reopening the
	 * file on every log call. The appender must exist and be a FileAppender; otherwise this throws
	 * a ClassCastException or NullPointerException. The check and the reopening hold the appender's
	 * lock, since log4j clears the file name while it reopens and another thread may log meanwhile.
	 */
	private void configurarLogger(Logger log, String appender) {
		if (getConfiguracoes().isUsarEndereco()) {
			FileAppender fileAppender = (FileAppender) log
				.getAppender(appender);
			String arquivo = getConfiguracoes().getEndereco()
				+ ARQUIVO;
			synchronized (fileAppender) {
				if (!fileAppender.getFile().equals(arquivo)) {
					fileAppender.setFile(arquivo);
					fileAppender.activateOptions();
				}
			}
		}
	}

	private boolean isLogErro() {
		return getConfiguracoes().isHabilitarLog()
			&& getConfiguracoes().isErro();
	}

	private boolean isLogSucesso() {
		return getConfiguracoes().isHabilitarLog()
			&& getConfiguracoes().isSucesso();
	}

	/**
	 * Reconfigures before each write so that a location changed in the settings takes effect
	 * without a restart. Each call rereads the configuration file state.
	 */
	public void gerarLogUsuarioErro(Object logar) {
		if (isLogErro()) {
			configurarLogger(loggerErro, APPENDER_ERRO);
			loggerErro.error(logar);
		}
	}

	/**
	 * The Throwable is not passed to the user log; only the message is written.
	 */
	public void gerarLogUsuarioErro(Object logar, Throwable t) {
		if (isLogErro()) {
			configurarLogger(loggerErro, APPENDER_ERRO);
			loggerErro.error(logar);
		}
	}

	public void gerarLogUsuarioSucesso(Object logar) {
		if (isLogSucesso()) {
			configurarLogger(loggerSucesso, APPENDER_SUCESSO);
			loggerSucesso.info(logar);
		}
	}

	public void gerarLogManutencaoErro(Object logar) {
		loggerDesenvolvimento.error(logar);
	}

	public void gerarLogManutencaoAviso(Object logar) {
		loggerDesenvolvimento.warn(logar);
	}

	public void gerarLogManutencaoDebug(Object logar) {
		loggerDesenvolvimento.debug(logar);
	}

	public void gerarLogManutencaoErro(Object logar, Throwable t) {
		loggerDesenvolvimento.error(logar, t);
	}

	public void gerarLogManutencaoAviso(Object logar, Throwable t) {
		loggerDesenvolvimento.warn(logar, t);
	}

	public void gerarLogManutencaoDebug(Object logar, Throwable t) {
		loggerDesenvolvimento.debug(logar, t);
	}

	private ConfiguracaoLog getConfiguracoes() {
		return GerenteConfiguracoes.getInstancia().getConfiguracoes().getLog();
	}
}

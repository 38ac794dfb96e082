/*
 * Registers a SunPKCS11 provider built from conf/pkcs11.cfg at most once per process; configurar
 * guards creation under the class lock.
 */
package br.gov.branora.assinador.gerencia.dao.impl;

import br.gov.branora.assinador.comum.util.PropriedadesUtil;

import java.security.Security;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Responsável pela inclusão do provedor PKCS#11.
 */
public class ConfiguradorProvedor {
	public static final String TIPO_CHAVE = "PKCS11";

	// atributo estático para registrar o provedor uma única vez.
	private static ConfiguradorProvedor instancia;

	private static PropriedadesUtil strings = PropriedadesUtil
		.getStringsLocais();

	private static Log log = LogFactory.getLog(ConfiguradorProvedor.class);

	/**
	 * Construtor não público
	 */
	protected ConfiguradorProvedor() {
		try {
			Security.addProvider(Security.getProvider("SunPKCS11").configure(Constantes.PKCS11_CONFIG));
		} catch (Throwable e) {
			// Any failure, including a missing configuration file or provider class, is only
			// logged at debug level; the instance is still kept, so registration is not retried.
			log.debug(strings.get("excecao.gerencia.chaves.provider.pkcs11"));
		}
	}

	protected static synchronized void configurar() {
		if (instancia == null) {
			instancia = new ConfiguradorProvedor();
		}
	}

}

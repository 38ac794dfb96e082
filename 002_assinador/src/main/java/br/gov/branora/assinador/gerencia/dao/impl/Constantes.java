/*
 * Shared constants for the DAO package: the CertStore type name, path pieces for the on-disk
 * repository, and the PKCS#11 configuration path.
 */
package br.gov.branora.assinador.gerencia.dao.impl;

/**
 * Classe com as constantes que serão utilizadas pelo gerenciador.
 */
class Constantes {
	/**
	 * Para acesso a todos os certificados.
	 */
	static final String TODOS = "Collection";

	/**
	 * Separador de diretórios do sistema.
	 */
	static final String BARRA = System.getProperty("file.separator");

	/**
	 * Combined with BARRA and REPOSITORIO, this forms paths such as <home>/.assinador/repositorio
	 * on Unix.
	 */
	static final String USER_HOME = System.getProperty("user.home");

	/**
	 * Diretório para persistência em disco
	 */
	static final String REPOSITORIO = ".assinador" + BARRA + "repositorio";

	/**
	 * Prefixo para registro de KeyStore.
	 */
	static final String CHAVE_KEYSTORE = "KeyStore.";

	/**
	 * Nome do arquivo de configuração para utilização de provedores PKCS#11.
	 */
	static final String PKCS11_CONFIG = "conf/pkcs11.cfg";
}

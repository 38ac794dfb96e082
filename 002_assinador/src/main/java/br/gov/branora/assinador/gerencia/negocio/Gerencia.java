/*
 * Sets up the shared state for this package once: it registers the Bouncy Castle provider with
 * Security and forces DaoFactory to initialize, so its choice of DAO backend is made at that
 * point.
 */
package br.gov.branora.assinador.gerencia.negocio;

import br.gov.branora.assinador.comum.util.PropriedadesUtil;

import java.security.ProviderException;
import java.security.Security;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

final class Gerencia {
	/**Identificador do provedor do bouncy castle.**/
	public static final String PROVEDOR_BOUNCY_CASTLE = "BC";	

	private static Gerencia instancia;
	private static PropriedadesUtil strings = PropriedadesUtil.getStringsLocais();
	private Log log = LogFactory.getLog(getClass());
		
	/**
	 * Synchronized so that concurrent first calls build only one instance; later calls do nothing.
	 */
	public static synchronized void inicializar(){
		if(instancia==null){
			instancia = new Gerencia();
		}
	}
	
		
	private Gerencia(){
		try{
			// Security.addProvider returns -1 instead of failing when a provider with the same
			// name is already installed; a ProviderException here is only logged at debug level.
			Security.addProvider(new BouncyCastleProvider());
		}catch(ProviderException e){
			log.debug(strings.get("excecao.gerencia.chaves.provider.bouncycastle"));
		}
		
		// Called only so that DaoFactory's class initialization, and with it the backend
		// selection, happens during startup.
		DaoFactory.getInstancia();
	}			
}

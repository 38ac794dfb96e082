/*
 * Chooses one DAO backend for the process and hands out its certificate, CRL and key repositories.
 * The single instance is built when the class initializes: it tries the Windows factory first and,
 * if that constructor throws ProviderException, falls back to the default factory. Every getter
 * delegates to whichever backend was chosen.
 */
package br.gov.branora.assinador.gerencia.negocio;

import br.gov.branora.assinador.gerencia.dao.CertificadoDao;
import br.gov.branora.assinador.gerencia.dao.ChaveDao;
import br.gov.branora.assinador.gerencia.dao.IFactory;
import br.gov.branora.assinador.gerencia.dao.LCRDao;
import br.gov.branora.assinador.gerencia.dao.impl.DaoFactoryDefault;
import br.gov.branora.assinador.gerencia.dao.windows.DaoFactoryWindows;

import java.security.ProviderException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

final class DaoFactory {
	/**
	 * Created eagerly during class initialization, so the backend choice is made once, the first
	 * time the class is used.
	 */
	private static final DaoFactory INSTANCIA = new DaoFactory();
	private Log log = LogFactory.getLog(getClass());
	private IFactory factory;
	
	private DaoFactory(){
		try{
			// A ProviderException from this constructor is taken to mean the Windows backend
			// cannot be used; the message is logged only at debug level.
			factory = new FactoryWindows();
		}catch(ProviderException e){
			log.debug(e.getMessage());
			factory = new FactoryDefault();
		}
	}
	
	public static DaoFactory getInstancia(){
		return INSTANCIA;
	}
	
	/**
	 * Retorna o repositório de certificado.
	 * 
	 * @return Repositorio
	 */
	public CertificadoDao getRepositorioCertificado(){
		return factory.getCertificadoDao();
	}
	
	/**
	 * Retorna o repositório de LCR.
	 * 
	 * @return Repositorio
	 */
	public LCRDao getRepositorioLCR(){
		return factory.getLCRDao();
	}
	
	/**
	 * Retorna o repositório de chave.
	 * 
	 * @return Repositorio
	 */
	public ChaveDao getRepositorioChave(){
		return factory.getChaveDao();
	}
	
	/**
	 * Private subclasses make both backends reachable only through this class.
	 */
	private static final class FactoryDefault extends DaoFactoryDefault{}
	private static final class FactoryWindows extends DaoFactoryWindows{}
}

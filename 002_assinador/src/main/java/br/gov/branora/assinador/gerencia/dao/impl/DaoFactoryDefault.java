/*
 * Default factory: constructing it registers the PKCS#11 provider, and each getter then returns a
 * new DAO.
 */
package br.gov.branora.assinador.gerencia.dao.impl;

import br.gov.branora.assinador.gerencia.dao.CertificadoDao;
import br.gov.branora.assinador.gerencia.dao.ChaveDao;
import br.gov.branora.assinador.gerencia.dao.IFactory;
import br.gov.branora.assinador.gerencia.dao.LCRDao;

/**
 * Fábrica padrão que retorna implementações dos gerenciadores que serão 
 * utilizados dentro da aplicação.
 */
public class DaoFactoryDefault implements IFactory {
	protected DaoFactoryDefault() {
		super();

		ConfiguradorProvedor.configurar();
	}

	/**
	 * Each call returns a new DAO, so its cached certificate lists are read from disk again on
	 * first use.
	 */
	public CertificadoDao getCertificadoDao()  {
		 return new CertificadoDaoImpl();
	}

	public LCRDao getLCRDao() {
		 return new LCRDaoImpl();
	}

	public ChaveDao getChaveDao() {
		 return new ChaveDaoImpl();
	}

}

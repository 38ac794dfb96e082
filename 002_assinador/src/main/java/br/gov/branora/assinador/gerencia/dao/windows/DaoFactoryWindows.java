/*
 * Factory for the Windows DAOs; each getter returns a new instance.
 */
package br.gov.branora.assinador.gerencia.dao.windows;

import br.gov.branora.assinador.gerencia.dao.CertificadoDao;
import br.gov.branora.assinador.gerencia.dao.ChaveDao;
import br.gov.branora.assinador.gerencia.dao.IFactory;
import br.gov.branora.assinador.gerencia.dao.LCRDao;

/**
 * DAO Factory para Windows
 * 
 *
 */
public class DaoFactoryWindows implements IFactory {

    /**
     * Registers the Windows provider before any DAO is created, as the certificate and key DAOs
     * look it up by name.
     */
    protected DaoFactoryWindows() {
        ConfiguradorProvedorWindows.configurar();
    }

    public CertificadoDao getCertificadoDao() {
        return new CertificadoWindowsDaoImpl();
    }

    public LCRDao getLCRDao() {
        return new LCRWindowsDaoImpl();
    }

    public ChaveDao getChaveDao() {
        return new ChaveWindowsDaoImpl();
    }
}

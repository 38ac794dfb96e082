/*
 * Lists certificates from named Windows certificate stores through the CertStore implementation of
 * the provider registered as ConfiguradorProvedorWindows.PROVEDOR. Each getter passes a store name
 * to listarCertificados, and the personal list joins the MY and ADDRESSBOOK stores. Instances come
 * from DaoFactoryWindows, whose constructor registers the provider before any DAO is made.
 */
package br.gov.branora.assinador.gerencia.dao.windows;

import br.gov.branora.assinador.comum.excecoes.AlgoritmoException;
import br.gov.branora.assinador.gerencia.dao.CertificadoDao;
import br.gov.branora.assinador.gerencia.dao.impl.AbstractCertificadoDaoImpl;

import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.ProviderException;
import java.security.cert.CertStore;
import java.security.cert.CertStoreException;
import java.security.cert.X509Certificate;
import java.util.Collection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implementacao de DAO de certificado usando MSCertStore
 * Sobrecarrega a classe AbstractCertificadoDaoImpl
 * 
 * @see br.gov.branora.assinador.gerencia.dao.impl.AbstractCertificadoDaoImpl
 *
 */
class CertificadoWindowsDaoImpl extends AbstractCertificadoDaoImpl implements CertificadoDao {

    /** Identificador do repositorio de certificados pessoais do Windows */
    private static final String MY = "MY";

    /** 
     *  Identificador do repositorio de certificados de servidores distribuidos 
     *  através do Address Book da conta do usuario do Windows
     */
    private static final String ADDRESSBOOK = "ADDRESSBOOK";

    /** Identificador do repositorio de certificados de AC´s interemdiarias do Windows */
    private static final String CA = "CA";

    /** Identificador do repositorio de certificados confiaveis do Windows */
    private static final String ROOT = "ROOT";

    private Log log = LogFactory.getLog(getClass());

    protected Collection<X509Certificate> getListaMeusCerts() throws CertStoreException {

        // The ADDRESSBOOK certificates are added into the collection returned for MY rather than
        // into a new one.
        Collection<X509Certificate> lista = listarCertificados(MY);

        lista.addAll(listarCertificados(ADDRESSBOOK));

        return lista;
    }

    protected Collection<X509Certificate> getListaCACerts() throws CertStoreException {
        return listarCertificados(CA);
    }

    protected Collection<X509Certificate> getListaRootsCerts() throws CertStoreException {
        return listarCertificados(ROOT);
    }

    private Collection<X509Certificate> listarCertificados(String tipo) throws CertStoreException {

        try {
            String provedor = ConfiguradorProvedorWindows.PROVEDOR;

            // The store name doubles as the CertStore type and no parameters are passed; the
            // provider is looked up by name.
            CertStore store = CertStore.getInstance(tipo, null, provedor);

            // A null selector asks for every certificate in the store.
            return (Collection<X509Certificate>) store.getCertificates(null);
        } catch (InvalidAlgorithmParameterException e) {
            log.error(e.getMessage(), e);

            // Algorithm and parameter errors are logged and rethrown as AlgoritmoException with
            // the cause kept.
            throw new AlgoritmoException(e.getMessage(), e);
        } catch (NoSuchAlgorithmException e) {
            log.error(e.getMessage(), e);

            throw new AlgoritmoException(e.getMessage(), e);
        } catch (NoSuchProviderException e) {
            log.error(e.getMessage(), e);

            // A provider that is not registered becomes a ProviderException, a runtime exception.
            throw new ProviderException(e.getMessage(), e);
        }
    }
}

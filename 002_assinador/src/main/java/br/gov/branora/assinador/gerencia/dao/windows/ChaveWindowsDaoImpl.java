/*
 * Extends the inherited list of device keystores with the Windows keystore of the registered
 * provider. When that provider offers no keystore of the configured type, the list is returned
 * without it and only a debug line is logged; an unregistered provider name instead raises
 * ProviderException.
 */
package br.gov.branora.assinador.gerencia.dao.windows;

import br.gov.branora.assinador.gerencia.dao.ChaveDao;
import br.gov.branora.assinador.gerencia.dao.impl.ChaveDaoImpl;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchProviderException;
import java.security.ProviderException;
import java.util.Collection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implementacao do DAO de chaves adicionando o MSCapiStore a lista de KeyStore´s
 * 
 *
 */
class ChaveWindowsDaoImpl extends ChaveDaoImpl implements ChaveDao {

    private Log log = LogFactory.getLog(getClass());

    /* (Javadoc sobrecarregado)
     * Sobrecarrega o metodo da classe ChaveDaoImpl adicionando na lista os KeyStore´s do Windows
     * @see br.gov.branora.assinador.gerencia.dao.impl.ChaveDaoImpl#listarKeyStoreDispositivo()
     */
    public Collection<KeyStore> listarKeyStoreDispositivo() {

        // recupera a lista de KeyStore´s dos dispositivos
        Collection<KeyStore> keyStores = super.listarKeyStoreDispositivo();

        try {
            // Adiciona o KeyStore do Windows
            String provider = ConfiguradorProvedorWindows.PROVEDOR;

            String tipo = ConfiguradorProvedorWindows.TIPO_CHAVE;

            // The KeyStore is returned unloaded; it must be loaded before its entries can be read.
            KeyStore keyStore = KeyStore.getInstance(tipo, provider);

            keyStores.add(keyStore);
        } catch (KeyStoreException e) {
            // tipo de KeyStore indisponivel no provedor
            log.debug(e.getMessage());
        } catch (NoSuchProviderException e) {
            // Unlike the missing type, a missing provider is logged as an error and rethrown as
            // the unchecked ProviderException.
            log.error(e.getMessage(), e);

            throw new ProviderException(e.getMessage(), e);
        }

        return keyStores;
    }
}

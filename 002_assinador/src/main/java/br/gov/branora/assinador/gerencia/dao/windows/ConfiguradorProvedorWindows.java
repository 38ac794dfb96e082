/*
 * Registers the provider behind PROVEDOR with the JCA once: configurar is synchronized and builds
 * the single instance only while instancia is null.
 */
package br.gov.branora.assinador.gerencia.dao.windows;

import br.gov.branora.assinador.comum.util.PropriedadesUtil;
import br.gov.branora.assinador.gerencia.dao.impl.ConfiguradorProvedor;

import java.security.ProviderException;
import java.security.Security;

import se.assembla.jce.provider.ms.MSProvider;

/**
 * Configurador do JCA/JCE Provider para MSCapi
 *
 */
public class ConfiguradorProvedorWindows extends ConfiguradorProvedor {

    /** String ID do provedor msks */
    public final static String PROVEDOR = "assembla";

    /** String ID do tipo de chave do provedor msks */
    public final static String TIPO_CHAVE = "msks";

    private static ConfiguradorProvedor instancia = null;

    private static PropriedadesUtil strings = PropriedadesUtil.getStringsLocais();

    /**
     * Configura o provedor JCA/JCE do MSCapi
     */
    protected ConfiguradorProvedorWindows() {
        // Adds MSProvider only when no provider named PROVEDOR is installed, so an earlier
        // registration is reused.
        try {
            /*
             * Seta o MSCAPI como provider para utilizar o msks (MSKeyStore)
             */
            if (Security.getProvider(PROVEDOR) == null) {
                Security.addProvider(new MSProvider());
            }
        } catch (Throwable t) {
            // Any Throwable, including errors loading the provider classes, becomes a
            // ProviderException; instancia stays null, so a later configurar call tries again.
            throw new ProviderException(strings.get("excecao.gerencia.chaves.provider.msks"));
        }
    }

    /**
     * Garante a chamada do construtor somente uma vez
     */
    protected static synchronized void configurar() {

        if (instancia == null) {
            instancia = new ConfiguradorProvedorWindows();
        }
    }
}

package br.gov.branora.assinador.modelo.negocio;

import br.gov.branora.assinador.modelo.util.PropriedadesUtil;

/**
 * Constantes do assinador para geracao do envelope com assinatura
 */
public class Constantes {

    /**
     * Extensao padrao do envelope gerado
     */
    public static final String EXT_PKCS7 = ".p7s";

    /**
     * Extensao do carimbo de tempo
     */
    public static final String EXT_CARIMBO_TEMPO = ".tsr";

    /**
     * Barra padrao do sistema
     */
    static final String BARRA = System.getProperty("file.separator");

    /**
     * Public suffixes kept here next to the envelope constants.
     */
    public static final String SERIAL_UPDATE = ".atualizados";

    public static final String SERIAL_ESPERADOS = ".esperados";

    /**
     * Versao do assinador
     */
    public static final String VERSAO_ASSINADOR = PropriedadesUtil.getInstancia().get(
            "label.assinador.versao");

}

package br.gov.branora.assinador.modelo.dominio;

/**
 * Possiveis tipos de ajudas
 */
public enum DominioAjuda {
    
    /**
     * Each constant carries a distinct numeric code string, "1" to "7", returned by getTipo.
     */
    ASSINAR("1"),
    CO_ASSINAR("2"),
    VERIFICAR("3"),
    CERTIFICADOS("4"),
    CONFIGURACOES("5"),
    FILTRO_ARQUIVOS("6"),
    INFORMACOES_GERAIS("7");
    
    
    /**
     * The code string is set only in the constructor and never changed afterwards.
     */
    private String tipo;
    
    private DominioAjuda(String _tipo){
        this.tipo = _tipo;
    }
   
   /**
    * Obtendo o tipo de ajuda
    * 
    * @return String tipo de ajuda
    */
    public String getTipo() {
        return this.tipo;
    }

}

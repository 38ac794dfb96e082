package br.gov.branora.assinador.modelo.dominio;

/**
 * Possiveis tipos de empacotamento
 */
public enum DominioTipoEmpacotamento {

    /**
     * The codes "1" to "3" are the values returned by getTipo; each constant has a distinct one.
     */
    ANEXADA("1"),
    SEPARADA("2"),
    XML("3");

    private String tipo;
    
    private DominioTipoEmpacotamento(String _tipo){
        this.tipo = _tipo;
    }
   
   /**
    * Obtendo o tipo
    * 
    * @return String tipo
    */
    public String getTipo() {
        return this.tipo;
    }

}

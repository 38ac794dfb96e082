/*
 * The two outcomes a process can report. Each pairs a lowercase description with a numeric code,
 * and GeradorXml writes both as status elements.
 */
package br.gov.branora.assinador.api;

public enum DominioStatusProcesso {
    SUCESSO("sucesso", 1),
    ERRO("erro", 2);
    
    private String descricao;
    private Integer codigo;
    
    DominioStatusProcesso(String _descricao, int _valor) {
        this.descricao = _descricao;
        this.codigo = _valor;
    }
    
    public Integer getCodigo() {
        return codigo;
    }
    
    public String getDescricao() {
        return descricao;
    }    
    
}

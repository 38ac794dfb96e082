package br.gov.branora.assinador.visao.paineis.manterconfiguracoes;

/**
 * Interface que aplica metodo de validacao para as telas de entrada
 * 
 * 
 */
public interface ValidadorTela {

    /**
     * metodo que executa a validação dos parametros informados
     * 
     * @return booleano com o resultado
     */
    public abstract boolean validar();

}

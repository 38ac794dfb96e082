/*
 * Serves help entries from the shared facade instance, either all of them sorted for display or a
 * single one looked up by its id.
 */
package br.gov.branora.assinador.controle;

import br.gov.branora.assinador.modelo.AssinadorFachada;
import br.gov.branora.assinador.modelo.vo.AjudaVo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AjudaAcao {

    private AssinadorFachada fachada = AssinadorFachada.getInstancia();

    /**
     * Lista todos os elementos que serão utilizados nas ajudas, ordenados.
     */
    public List<AjudaVo> listarElementosAjuda() {
        // Sorting a copy leaves the facade's own collection in its order; AjudaVo's natural
        // ordering decides the result.
        List<AjudaVo> elementos = new ArrayList<AjudaVo>(fachada.listarAjudas());
        Collections.sort(elementos);
        return elementos;
    }

    public AjudaVo obterAjuda(String id) {
        return fachada.getAjuda(id);
    }

}

/*
 * Forwards log calls to the facade from AssinadorFachada.getInstancia(), split into user logs
 * (error, success) and maintenance logs (error, warning, debug); maintenance levels and user
 * errors also have overloads taking a Throwable.
 */
package br.gov.branora.assinador.controle;

import br.gov.branora.assinador.modelo.AssinadorFachada;

public class LogAcao {

    private AssinadorFachada fachada = AssinadorFachada.getInstancia();

    /**
     * The message is passed on unchanged as an Object; callers in this package often pass
     * e.getMessage(), which can be null.
     */
    public void gerarLogUsuarioErro(Object logar) {
        fachada.gerarLogUsuarioErro(logar);
    }

    public void gerarLogUsuarioErro(Object logar, Throwable t) {
        fachada.gerarLogUsuarioErro(logar, t);
    }

    public void gerarLogUsuarioSucesso(Object logar) {
        fachada.gerarLogUsuarioSucesso(logar);
    }

    public void gerarLogManutencaoErro(Object logar) {
        fachada.gerarLogManutencaoErro(logar);
    }

    public void gerarLogManutencaoAviso(Object logar) {
        fachada.gerarLogManutencaoAviso(logar);
    }

    public void gerarLogManutencaoDebug(Object logar) {
        fachada.gerarLogManutencaoDebug(logar);
    }

    public void gerarLogManutencaoErro(Object logar, Throwable t) {
        fachada.gerarLogManutencaoErro(logar, t);
    }

    public void gerarLogManutencaoAviso(Object logar, Throwable t) {
        fachada.gerarLogManutencaoAviso(logar, t);
    }

    public void gerarLogManutencaoDebug(Object logar, Throwable t) {
        fachada.gerarLogManutencaoDebug(logar, t);
    }

}

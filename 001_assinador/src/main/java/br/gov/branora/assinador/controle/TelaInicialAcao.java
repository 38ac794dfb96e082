package br.gov.branora.assinador.controle;

import br.gov.branora.assinador.modelo.AssinadorFachada;
import br.gov.branora.assinador.modelo.excecao.FiltragemException;

import java.io.File;
import java.io.IOException;

/**
 * Controller for the start screen's queries about signed files.
 */
public class TelaInicialAcao {
    
    private AssinadorFachada fachada = AssinadorFachada.getInstancia();
    
    /**
     * Verifica se o arquivo é assinado.
     *
     * @param arquivo
     * @throws IOException
     * @see AssinadorFachada#isEnvelopeComAssinatura(java.io.File)
     */
    public boolean isArquivoAssinado(File arquivo) throws IOException {
        return fachada.isEnvelopeComAssinatura(arquivo);
    }
    
    /**
     * Busca os arquivos envelopes contidos dentro de um diretório.<br/>
     * Serão filtrados todos os arquivos que contenham assinaturas.
     *
     * @param diretorio
     * @return os arquivos assinados, ou null se o diretório for nulo.
     * @throws FiltragemException
     * @see AssinadorFachada#filtrarArquivosAssinados(java.io.File)
     */
    public File[] filtrarArquivosAssinados(File diretorio) throws FiltragemException {
        // A null directory returns null without calling the facade, so callers must check for
        // null.
        if(diretorio != null) {
            return fachada.filtrarArquivosAssinados(diretorio);
        }
        return null;
    }
    
}

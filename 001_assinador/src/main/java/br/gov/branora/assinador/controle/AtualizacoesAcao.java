package br.gov.branora.assinador.controle;

import br.gov.branora.assinador.modelo.AssinadorFachada;
import br.gov.branora.assinador.modelo.excecao.AtualizacaoException;
import br.gov.branora.assinador.modelo.vo.DetalhesArquivoVo;

import java.io.IOException;
import java.util.List;

/**
 * Controller for updating the signer's own files. Errors are logged and turned into false or null
 * results.
 */
public class AtualizacoesAcao {
    
    private LogAcao log = new LogAcao();
    private AssinadorFachada fachada = AssinadorFachada.getInstancia();
    
    /**
     * Atualiza o finalizador de atualizações.
     * @return true se a atualização foi concluída, false em caso de erro.
     * @see AssinadorFachada#atualizarFinalizadorAtualizacao() 
     */
    public boolean atualizarFinalizadorAtualizacao() {
        // IOException and AtualizacaoException both end with false. Only AtualizacaoException is
        // logged with its stack trace.
        try {
            fachada.atualizarFinalizadorAtualizacao();
            return true;
        } catch (IOException e) {
            log.gerarLogManutencaoErro(e.getMessage());
        } catch (AtualizacaoException e) {
            log.gerarLogManutencaoErro(e.getMessage(), e);
        }
        return false;
    }
    
    /**
     * Lista os arquivos que serão atualizados.
     * @return Lista de {@link DetalhesArquivoVo} contendo os detalhes dos arquivos a 
     * serem atualizados.
     * @see AssinadorFachada#listarArquivosParaAtualizacaoAssinador() 
     * @see DetalhesArquivoVo
     */
    public List<DetalhesArquivoVo> listarArquivosParaAtualizacaoAssinador() {
        return fachada.listarArquivosParaAtualizacaoAssinador();
    }
    
    /**
     * Atualiza os arquivos listados para atualização do Assinador.
     * @return Retorna um {@link DetalhesArquivoVo} com os dados para
     * execução das alterações, ou null em caso de erro.
     * @see AssinadorFachada#atualizarArquivosAssinador() 
     * @see DetalhesArquivoVo
     */
    public DetalhesArquivoVo atualizarArquivosAssinador() {
        // Failures are logged as warnings, not errors, and the caller receives null instead of an
        // exception.
        try {
            return fachada.atualizarArquivosAssinador();
        } catch (IOException e) {
            log.gerarLogManutencaoAviso(e.getMessage());
        } catch (AtualizacaoException e) {
            log.gerarLogManutencaoAviso(e.getMessage());
        }
        return null;
    }

    /**
     * Indica se há uma atualização.
     *
     * @return True no caso de haver arquivos para atualizar. False caso contrário.
     */
    public boolean isAtualizar() {
        // True only when the list is non-null and non-empty.
        List lista = fachada.listarArquivosParaAtualizacaoAssinador();
        if(lista != null && lista.size() > 0) {
            return true;
        }
        return false;
    }
    
    /**
     * Registra os arquivos atualizados e esperados e finaliza as atualizações.
     * @param arquivosAtualizados
     * @param arquivosEsperados
     */
    public void finalizarAtualizacoes(
            List arquivosAtualizados, List arquivosEsperados) {
        // The order is updated files, then expected files, then finalization. An IOException at
        // any step skips the rest and is only logged.
        try {
            // atualiza o arquivo serializado com os dados dos arquivos atualizados
            fachada.serializarDetalhesArquivosAtualizados(arquivosAtualizados);
            // atualiza o arquivo serializado com os dados dos arquivos esperados
            fachada.serializarDetalhesArquivosEsperados(arquivosEsperados);
            // finaliza as atualizações
            fachada.finalizarAlteracoes();
        } catch (IOException e) {
            log.gerarLogManutencaoErro(e.getMessage());
        }
    }
    
}

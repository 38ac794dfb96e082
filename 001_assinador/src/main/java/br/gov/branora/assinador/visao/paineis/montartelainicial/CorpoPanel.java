package br.gov.branora.assinador.visao.paineis.montartelainicial;

import br.gov.branora.assinador.controle.LogAcao;
import br.gov.branora.assinador.controle.TelaInicialAcao;
import br.gov.branora.assinador.visao.util.SwingUtils;

import java.awt.BorderLayout;
import java.io.File;
import java.io.IOException;

import javax.swing.JPanel;

/**
 * Esta classe representa o painel inferior da tela
 * inicial do software.
 */
public class CorpoPanel extends JPanel {
	
	private LogAcao log = new LogAcao();
	private TelaInicialAcao acao = new TelaInicialAcao();
	private SystemExplorer systemExplorer;
	private FuncoesPanel funcoes;
		
	public CorpoPanel() {
		inicializar();
		// Registers with Menu only after inicializar, so Menu never receives this panel before its
		// children exist.
		recuperarMenu().setCorpoPanel(this);
	}

	/**
	 * Monta a tela.
	 */
	private void inicializar() {
		
		setLayout(new BorderLayout());
		add(getFuncoes(), BorderLayout.NORTH);
		add(getSystemExplorer(), BorderLayout.CENTER);
	}
	
	private FuncoesPanel getFuncoes() {
		if (funcoes == null) {
			funcoes = new FuncoesPanel(this);
		}
		
		return funcoes;
	}
	
	private SystemExplorer getSystemExplorer() {
		if (systemExplorer == null) {
			systemExplorer = new SystemExplorer(this);
		}
		
		return systemExplorer;
	}
	
	/**
	 * @return Referência para a classe Menu.
	 */
	private Menu recuperarMenu() {
		return Menu.getMenu();
	}
	
	/**
	 * Recupera os arquivos selecionados na tabela.
	 * 
	 * @return Arquivos selecionados.
	 */
	protected File[] getArquivosSelecionados() {
		return getSystemExplorer().getArquivosSelecionados();
	}
	
	/**
	 * Recupera o diretório corrente selecionado no Visualizador de Pastas.
	 * 
	 * @return Pasta corrente.
	 */
	protected File getDiretorioCorrente() {
		return getSystemExplorer().getDiretorioCorrente();
	}
	
	/**
	 * Visualiza os arquivos da pasta corrente.
	 */
	protected void visualizarArquivos() {
		// listFiles returns null for a non-directory or on an I/O error, and the null array is
		// passed on as it is.
		File[] arquivos = getDiretorioCorrente().listFiles();
		visualizarArquivos(arquivos);
	}
	
	/**
	 * Visualiza os arquivos recebidos como parâmetro.
	 * 
	 * @param arquivos Arquivos a serem exibidos na tabela de arquivos da pasta corrente.
	 */
	protected void visualizarArquivos(File[] arquivos) {
		getSystemExplorer().visualizarArquivos(arquivos);
		// Any new listing clears the selection, so both actions are disabled in the panel and in
		// Menu until configurarBotoes runs again.
		getFuncoes().habilitarAssinar(false);
		getFuncoes().habilitarVerificar(false);
		recuperarMenu().habilitarAssinar(false);
		recuperarMenu().habilitarVerificar(false);
	}
	
	/**
	 * Método que reinicializa o filtro de visualização de arquivos.
	 */
	protected void restaurarFiltroComboBox() {
		getFuncoes().restaurarFiltroComboBox();
	}
	
	/**
	 * Habilita os botões de acordo com a seleção do usuário.
	 */
	protected void configurarBotoes() {
		File[] arquivos = getArquivosSelecionados();
		boolean isVerificar = false;
		boolean isAssinar = false;
		
		int quantidade = 0;
		
		if (arquivos != null) {
			boolean isAssinado = false;
			
			quantidade = arquivos.length;
			isAssinar = quantidade > 0; //Botão ativado se um ou mais arquivos selecionados
			
			// Every file is checked even after a signed one is found, so an IOException on any
			// file is still logged and shown.
			for (int i = 0; i < quantidade; i++) {
				try {
					if (acao.isArquivoAssinado(arquivos[i]))
						isAssinado = true;
				} catch (IOException ex) {
					log.gerarLogManutencaoAviso(ex.getMessage(), ex);
					SwingUtils.showErro(ex.getMessage());
				}
			}
			
			// Example: two files, one signed, gives isAssinar true and isVerificar false; one
			// signed file gives both true.
			isVerificar = isAssinado && quantidade == 1; //Botão ativado se um único arquivo selecionado e ele estiver assinado
		}
		
		// Panel buttons and Menu items are always set together to keep them in the same state.
		getFuncoes().habilitarAssinar(isAssinar);
		getFuncoes().habilitarVerificar(isVerificar);
		recuperarMenu().habilitarAssinar(isAssinar);
		recuperarMenu().habilitarVerificar(isVerificar);
	}
}

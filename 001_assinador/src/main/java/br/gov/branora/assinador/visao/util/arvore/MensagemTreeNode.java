package br.gov.branora.assinador.visao.util.arvore;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Componente customizado para árvore de mensagens.
 * 
 */
public class MensagemTreeNode extends DefaultMutableTreeNode {

	/** Tipo do nodo */
	private int tipo;

	/**
	 * Construtor padrão.
	 */
	public MensagemTreeNode() {
		// The type stays 0 when this constructor is used.
		super();
	}

	/**
	 * Construtor por tipo e mensagem.
	 * 
	 * @param _tipo a constante que indica o tipo de nodo.
	 * @param mensagem o objeto.
	 */
	public MensagemTreeNode(int _tipo, Object mensagem) {
		super(mensagem);
		this.tipo = _tipo;
	}

	/**
	 * @return o tipo.
	 */
	public int getTipo() {
		return tipo;
	}

	/**
	 * @param _tipo o tipo a ser configurado.
	 */
	public void setTipo(int _tipo) {
		this.tipo = _tipo;
	}

	/**
	 * Modifica a mensagem do nodo de arvore.
	 * 
	 * @param _mensagem a mensagem a ser configurada.
	 */
	public void setMensagem(int _mensagem) {
		// The int is boxed to an Integer and stored as the user object, replacing the previous
		// message.
		this.userObject = _mensagem;
	}
}

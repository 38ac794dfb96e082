package br.gov.branora.assinador.gerencia.negocio;

/**
 * Identificador (OID) de um algoritmo com o nome JCA correspondente.
 */
public class AlgoritmoID {

	private final String id;
	private final String nome;

	public AlgoritmoID(String _id, String _nome) {
		id = _id;
		nome = _nome;
	}

	public String getId() {
		return id;
	}

	public String getNome() {
		return nome;
	}
}

/*
 * Holds what is needed to open a KeyStore: provider name, keystore type, whether a PIN is
 * required, two PINs and a name. Outside the package, callers can only read the provider, type,
 * authentication flag and name, and can only write the PINs; reading the PINs and setting the
 * other values is limited to the package.
 */
package br.gov.branora.assinador.gerencia.negocio;

/**
 * Encapsula informacoes necessarias a obtencao do KeyStore
 * 
 *
 */
public class ArmazemChaveInfo {

    private String  provider;
    /**
     * Holds the keystore type name, not a KeyStore object.
     */
    private String  keyStore;
    private boolean autenticavel;
    private char[]  pinKeyStore;
    private char[]  pinChavePrivada;    
    /**
     * Read back through getNome.
     */
    private String  nomeArquivo;

    // instanciacao restrita ao pacote
    ArmazemChaveInfo() {
    }

    /**
     * Retorna o nome do Provider JCA/JCE para extracao e uso do KeyStore
     * @return nome do provider java
     */
    public String getNomeProvedor() {
        return provider;
    }

    /**
     * @param nomeProvedor o provider a ser configurado
     */
    void setNomeProvedor(String nomeProvedor) {
        this.provider = nomeProvedor;
    }

    /**
     * Retorna o nome do Tipo de KeyStore
     * @return o tipo do keystore
     */
    public String getTipoKeyStore() {
        return keyStore;
    }

    /**
     * @param tipoKeyStore o tipo do keystore a ser configurado
     */
    void setTipoKeyStore(String tipoKeyStore) {
        this.keyStore = tipoKeyStore;
    }

    /**
     * Retorna se o KeyStore para uso do provider necessita de PIN
     * @return boolean informando se necessita de PIN
     */
    public boolean isAutenticavel() {
        return autenticavel;
    }

    /**
     * @param autenticar setando se necessita de PIN
     */
    void setAutenticavel(boolean autenticar) {
        this.autenticavel = autenticar;
    }

    /**
     * @return o nome do armazem
     */
    public String getNome() {
        return nomeArquivo;
    }

    /**
     * @param nome o nome do armazem
     */
    void setNomeArquivo(String nome) {
        this.nomeArquivo = nome;
    }

    /**
     * @return Returns the pinChavePrivada.
     */
    char[] getPinChavePrivada() {
        return pinChavePrivada;
    }

    /**
     * @param pinChavePrivada Configura o Pin da Chave Privada.
     */
    public void setPinChavePrivada(char[] pinChavePrivada) {
        // Stores the given array itself, not a copy, so later changes to it by the caller show
        // here.
        this.pinChavePrivada = pinChavePrivada;
    }

    /**
     * @return Returns the pinKeyStore.
     */
    char[] getPinKeyStore() {
        return pinKeyStore;
    }

    /**
     * @param pinKeyStore Configura o Pin da KeyStore da Chave Privada.
     */
    public void setPinKeyStore(char[] pinKeyStore) {
        // Same reference rule as setPinChavePrivada.
        this.pinKeyStore = pinKeyStore;
    }    
}

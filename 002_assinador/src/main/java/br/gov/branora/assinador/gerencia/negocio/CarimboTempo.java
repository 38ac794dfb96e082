/*
 * Reads a time-stamp token and exposes its signed fields. The static obterEnvelope methods pull a
 * ContentInfo out of raw bytes or a stream and re-encode it, the Envelope superclass is built from
 * those bytes, and carregarCarimbo then checks there is exactly one signer and reads version,
 * policy, message imprint, serial number and time from the signed content in that order. Fields
 * are set only during construction and the getters just return them. Read failures in
 * obterEnvelope, a wrong signer count and an unreadable time surface as EnvelopeException.
 */
package br.gov.branora.assinador.gerencia.negocio;

import br.gov.branora.assinador.comum.excecoes.envelope.EnvelopeException;
import br.gov.branora.assinador.comum.util.AlgoritmoCriptograficoUtil;
import br.gov.branora.assinador.comum.util.PropriedadesUtil;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.text.ParseException;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERGeneralizedTime;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.tsp.MessageImprint;

/**
 * Representa um carimbo de tempo, para todos os efeitos um ContentInfo
 * lido a partir do ASN.1
 * 
 *
 */
public class CarimboTempo extends Envelope {

    /**
     * Localized messages for the exceptions thrown here, looked up by key.
     */
    private static PropriedadesUtil strings = PropriedadesUtil.getStringsLocais();

    /** Versao do carimbo de tempo ASN.1 - INTEGER */
    private BigInteger versao;

    /** Numero serial do carimbo de tempo ASN.1 - INTEGER */
    private BigInteger numeroSerial;

    /** Data e hora do carimbo de tempo segundo o relogio 
     *  da autoridade de carimbagem de tempo (TSA) */
    private Date data;

    /** TSA policy under which the token has been created ASN.1 - OID */
    private String tsaPoliceId;

    /** Hash algorithm for generating message imprints ASN.1 - ALGORITHMIDENTIFIER = OID + PARAMS*/
    private AlgoritmoID algoritmoHash;

    /** Hash of the datum to be timestamped ASN.1 - BYTE ARRAY*/
    private byte[] hashMensagem;

    /**
     * Encapsula um ContentInfo recem criado no formato de carimbo de tempo PKCS#7 - CMS
     * @param _carimbo a ser lido
     * @throws EnvelopeException
     */
    public CarimboTempo(InputStream _carimbo) throws IOException, EnvelopeException {
        // obterEnvelope runs before the superclass is built, which is why it must be static.
        super(obterEnvelope(_carimbo));

        // Runs after super so the inherited getConteudo and getAssinaturas have the parsed
        // envelope to work on.
        carregarCarimbo();
    }

    /**
     * Encapsula um ContentInfo recem criado no formato de carimbo de tempo PKCS#7 - CMS
     * @param _carimbo a ser lido
     * @throws EnvelopeException
     */
    public CarimboTempo(byte[] _carimbo) throws IOException, EnvelopeException {
        super(obterEnvelope(_carimbo));

        carregarCarimbo();
    }

    /**
     * Retorna a versao do Carimbo de Tempo
     * @return BigInteger
     */
    public BigInteger getVersao() {
        return versao;
    }

    /**
     * Retorna o NumeroSerial do Carimbo de Tempo
     * @return o numero serial da autoridade de carimbo de tempo
     */
    public BigInteger getNumeroSerial() {
        return numeroSerial;
    }

    /**
     * Retorna a data do Carimbo de Tempo
     * @return a data e hora do carimbo realizado pela TSA
     */
    public Date getDataHora() {
        return data;
    }

    /**
     * Retorna o ID da Politica de Carimbo de Tempo
     * @return o ID da Politica
     */
    public String getTsaPolicyId() {
        return tsaPoliceId;
    }

    /**
     * Retorna o Algoritmo hash
     * @return o algoritmo hash conforme PKCS#7
     */
    public AlgoritmoID getAlgoritmoHash() {
        return algoritmoHash;
    }

    public byte[] getHashMensagem() {
        return hashMensagem;
    }

    /*    =============================  METODOS PRIVADOS ============================= */

    /**
     * Carrega as variaveis com os atributos carimbados
     */
    private void carregarCarimbo() throws IOException, EnvelopeException {

        // verifica se o carimbo possui exatamente uma assinatura
        validarAssinatura();

        //proximo passo e realizar a extração dos atributos do carimbo
        ASN1InputStream aIn = new ASN1InputStream(getConteudo());

        // The signed content must be a SEQUENCE; its elements are read by position, so the five
        // reads below must keep this order, and any later elements are ignored.
        Enumeration enumeration = ((ASN1Sequence) aIn.readObject()).getObjects();

        // 1) versao
        versao = DERInteger.getInstance(enumeration.nextElement()).getValue();

        // 2) policyID
        tsaPoliceId = DERObjectIdentifier.getInstance(enumeration.nextElement()).getId();

        // 3) hash
        MessageImprint imprint = MessageImprint.getInstance(enumeration.nextElement());

        // The OID string is kept together with the name AlgoritmoCriptograficoUtil returns for
        // that OID.
        String id = imprint.getHashAlgorithm().getObjectId().getId();

        String nome = AlgoritmoCriptograficoUtil.recuperarNomeHash(id);

        algoritmoHash = new AlgoritmoID(id, nome);

        // The hash as stored in the token; nothing here recomputes or compares it.
        hashMensagem = imprint.getHashedMessage();

        // 4) carrega serial
        numeroSerial = DERInteger.getInstance(enumeration.nextElement()).getValue();

        // 5) carrega data e hora
        try {
            // Only a ParseException is turned into an EnvelopeException with a localized message.
            data = DERGeneralizedTime.getInstance(enumeration.nextElement()).getDate();
        } catch (ParseException e) {
            throw new EnvelopeException(strings.get("excecao.gerencia.carimbotempo.leituradata"));
        }
    }

    /**
     * Le o ContentInfo de carimbo de tempo e gera o seu equivalente CMS para ser lido utilizando o Bouncy-Castle
     * @param bytes em formato PKCS#7
     * @return em formato CMS
     * @throws IOException
     * @throws EnvelopeException
     */
    public static byte[] obterEnvelope(byte[] bytes) throws IOException, EnvelopeException {
        // Both the byte and stream forms wrap the input in an ASN1InputStream and share the logic
        // below.
        return obterEnvelope(new ASN1InputStream(bytes));
    }

    /**
     * Le o ContentInfo de carimbo de tempo e gera o seu equivalente CMS para ser lido utilizando o Bouncy-Castle
     * @param stream em formato PKCS#7
     * @return em formato CMS
     * @throws IOException
     * @throws EnvelopeException
     */
    public static byte[] obterEnvelope(InputStream stream) throws IOException, EnvelopeException {
        return obterEnvelope(new ASN1InputStream(stream));
    }

    /**
     * Interpreta o carimbo ASN1 recem-criado e retorna o seu ContentInfo codificado, compativel com CMS
     * @param aIn filtro em memoria para leitura do carimbo de tempo
     * @return byte array em formato CMS
     */
    public static byte[] obterEnvelope(ASN1InputStream aIn) throws IOException, EnvelopeException {

        // Any failure in this block, including the cast in the fallback, becomes an
        // EnvelopeException carrying the localized message but not the original cause.
        try {
            ContentInfo c = null;

            Object objeto = aIn.readObject();

            try {
                // Input that is itself a ContentInfo is used as it is; otherwise the object is
                // taken as a SEQUENCE whose element at index 1 is the ContentInfo, as in a
                // time-stamp response that puts the status first.
                c = ContentInfo.getInstance(objeto);
            } catch (Exception e) {
                ASN1Sequence sequence = (ASN1Sequence) objeto;

                c = ContentInfo.getInstance(sequence.getObjectAt(1));
            }

            // Null from getInstance is returned as null rather than raised as an error.
            if (c == null) {
                return null;
            }

            // Re-encoding yields just the ContentInfo bytes, dropping any outer wrapper.
            return c.getEncoded();
        } catch (Exception e) {
            String msg = strings.get("excecao.gerencia.carimbotempo.leitura");

            throw new EnvelopeException(msg);
        }
    }

    /* (nao-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString() {
        // Prints the token time in Date's default format.
        return getDataHora().toString();
    }

    /**
     * Deve conter somente uma assinatura
     */
    private void validarAssinatura() throws EnvelopeException {

        Collection c = getAssinaturas();

        // A missing or empty signer collection and one with more than one signer are rejected with
        // different messages.
        if (c == null || c.isEmpty()) {
            String msg = strings.get("excecao.gerencia.carimbotempo.semassinatura");

            throw new EnvelopeException(msg);
        }
        if (c.size() > 1) {
            String msg = strings.get("excecao.gerencia.carimbotempo.maisdeumaassinatura");

            throw new EnvelopeException(msg);
        }
    }
}

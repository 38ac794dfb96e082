/*
 * Stand-in for the time-stamp authority that the program talks to: an RFC 3161 server over TCP
 * (the length-prefixed socket transport), on loopback. It answers each request with a real
 * TimeStampResp that BouncyCastle's generators sign, over the hash it was sent, with the TSA key
 * and certificate of a PKCS#12 file (the certificate needs the critical timeStamping purpose).
 *
 *   java stubs.ServidorCarimboTempo PORTA ARQUIVO.p12 SENHA
 */
package stubs;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.CertStore;
import java.security.cert.Certificate;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampResponseGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;

public class ServidorCarimboTempo implements Runnable {

    /** Message types of the socket transport. */
    private static final int TSA_MSG = 0;
    private static final int TSA_REPLY = 5;
    private static final String POLITICA = "2.16.76.1.6.1";

    private final ServerSocket servidor;
    private final PrivateKey chave;
    private final X509Certificate certificado;
    private final Certificate[] cadeia;
    private final AtomicLong serial = new AtomicLong(System.currentTimeMillis());

    public ServidorCarimboTempo(int porta, PrivateKey chave, Certificate[] cadeia) throws IOException {
        Security.addProvider(new BouncyCastleProvider());
        this.chave = chave;
        this.cadeia = cadeia;
        this.certificado = (X509Certificate) cadeia[0];
        servidor = new ServerSocket(porta, 50, InetAddress.getLoopbackAddress());
    }

    public int getPorta() {
        return servidor.getLocalPort();
    }

    public void iniciar() {
        Thread t = new Thread(this, "tsa-stub");
        t.setDaemon(true);
        t.start();
    }

    public void parar() throws IOException {
        servidor.close();
    }

    /** Serves each connection on its own thread, so a client that never sends keeps no other waiting. */
    public void run() {
        while (!servidor.isClosed()) {
            try {
                final Socket cliente = servidor.accept();
                Thread conexao = new Thread(() -> {
                    try (Socket aberta = cliente) {
                        atender(aberta);
                    } catch (Exception e) {
                        System.err.println("tsa-stub: " + e);
                    }
                }, "tsa-stub-conexao");
                conexao.setDaemon(true);
                conexao.start();
            } catch (IOException e) {
                if (!servidor.isClosed()) {
                    System.err.println("tsa-stub: " + e);
                }
            }
        }
    }

    private void atender(Socket cliente) throws Exception {
        DataInputStream entrada = new DataInputStream(cliente.getInputStream());
        DataOutputStream saida = new DataOutputStream(cliente.getOutputStream());
        int tamanho = entrada.readInt();
        int tipo = entrada.readByte();
        byte[] pedido = new byte[tamanho - 1];
        entrada.readFully(pedido);
        // Any message type other than a time-stamp request is read in full and then dropped with
        // no reply, and the connection closes; the socket transport also defines polling messages,
        // which this stub neither sends nor serves.
        if (tipo != TSA_MSG) {
            return;
        }
        TimeStampRequest requisicao = new TimeStampRequest(pedido);
        TimeStampTokenGenerator gerador = new TimeStampTokenGenerator(chave, certificado,
                TSPAlgorithms.SHA1, POLITICA);
        gerador.setCertificatesAndCRLs(CertStore.getInstance("Collection",
                new CollectionCertStoreParameters(Arrays.asList(cadeia)), "BC"));
        byte[] resposta = new TimeStampResponseGenerator(gerador, TSPAlgorithms.ALLOWED)
                .generate(requisicao, BigInteger.valueOf(serial.incrementAndGet()), new Date(), "BC").getEncoded();
        saida.writeInt(resposta.length + 1);
        saida.writeByte(TSA_REPLY);
        saida.write(resposta);
        saida.flush();
    }

    public static ServidorCarimboTempo abrir(int porta, InputStream p12, char[] senha) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(p12, senha);
        String alias = ks.aliases().nextElement();
        return new ServidorCarimboTempo(porta, (PrivateKey) ks.getKey(alias, senha), ks.getCertificateChain(alias));
    }

    public static void main(String[] args) throws Exception {
        try (InputStream p12 = new FileInputStream(args[1])) {
            ServidorCarimboTempo s = abrir(Integer.parseInt(args[0]), p12, args[2].toCharArray());
            System.out.println("tsa-stub on 127.0.0.1:" + s.getPorta());
            s.run();
        }
    }
}

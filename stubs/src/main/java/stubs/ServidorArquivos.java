/*
 * Stand-in for the servers the program downloads from (the CA's CRL distribution point over HTTP,
 * the update site over HTTPS): serves the files of one folder on loopback, GET only. With a
 * PKCS#12 file it speaks TLS with that file's key and certificate.
 *
 *   java stubs.ServidorArquivos PORTA PASTA [CHAVES.p12 SENHA]
 */
package stubs;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class ServidorArquivos {

    private final HttpServer servidor;

    public ServidorArquivos(int porta, final File pasta) throws IOException {
        this(porta, pasta, null);
    }

    /** With tls null it serves plain HTTP. */
    public ServidorArquivos(int porta, final File pasta, SSLContext tls) throws IOException {
        InetSocketAddress endereco = new InetSocketAddress(InetAddress.getLoopbackAddress(), porta);
        if (tls == null) {
            servidor = HttpServer.create(endereco, 0);
        } else {
            HttpsServer seguro = HttpsServer.create(endereco, 0);
            seguro.setHttpsConfigurator(new HttpsConfigurator(tls));
            servidor = seguro;
        }
        servidor.createContext("/", troca -> {
            File arquivo = new File(pasta, troca.getRequestURI().getPath()).getCanonicalFile();
            boolean existe = arquivo.isFile() && arquivo.getPath().startsWith(pasta.getCanonicalPath());
            byte[] corpo = existe ? Files.readAllBytes(arquivo.toPath()) : new byte[0];
            // Only the status and the length are set, and no Content-Type header is sent, where a
            // web server normally names the type of the body it returns.
            troca.sendResponseHeaders(existe ? 200 : 404, existe ? corpo.length : -1);
            try (OutputStream saida = troca.getResponseBody()) {
                saida.write(corpo);
            }
        });
    }

    public int getPorta() {
        return servidor.getAddress().getPort();
    }

    public void iniciar() {
        servidor.start();
    }

    public void parar() {
        servidor.stop(0);
    }

    public static SSLContext tls(KeyStore chaves, char[] senha) throws GeneralSecurityException {
        KeyManagerFactory fabrica = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        fabrica.init(chaves, senha);
        SSLContext contexto = SSLContext.getInstance("TLS");
        contexto.init(fabrica.getKeyManagers(), null, null);
        return contexto;
    }

    public static void main(String[] args) throws Exception {
        SSLContext tls = null;
        if (args.length > 3) {
            KeyStore chaves = KeyStore.getInstance("PKCS12");
            try (FileInputStream entrada = new FileInputStream(args[2])) {
                chaves.load(entrada, args[3].toCharArray());
            }
            tls = tls(chaves, args[3].toCharArray());
        }
        ServidorArquivos s = new ServidorArquivos(Integer.parseInt(args[0]), new File(args[1]), tls);
        s.iniciar();
        System.out.println("file-stub on " + (tls == null ? "http" : "https") + "://127.0.0.1:" + s.getPorta() + "/");
    }
}

/*
 * Stand-in for the plain HTTP servers the program downloads from (the CA's CRL distribution point
 * and the update site): serves the files of one folder on loopback, GET only.
 *
 *   java stubs.ServidorArquivos PORTA PASTA
 */
package stubs;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpServer;

public class ServidorArquivos {

    private final HttpServer servidor;

    public ServidorArquivos(int porta, final File pasta) throws IOException {
        servidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), porta), 0);
        servidor.createContext("/", troca -> {
            File arquivo = new File(pasta, troca.getRequestURI().getPath()).getCanonicalFile();
            boolean existe = arquivo.isFile() && arquivo.getPath().startsWith(pasta.getCanonicalPath());
            byte[] corpo = existe ? Files.readAllBytes(arquivo.toPath()) : new byte[0];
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

    public static void main(String[] args) throws IOException {
        ServidorArquivos s = new ServidorArquivos(Integer.parseInt(args[0]), new File(args[1]));
        s.iniciar();
        System.out.println("file-stub on http://127.0.0.1:" + s.getPorta() + "/");
    }
}

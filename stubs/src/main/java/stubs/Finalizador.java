/*
 * Stand-in for the update site's finalizer (finalizador.jar), which the Swing program starts with
 * "javaw -jar finalizador.jar" in its working folder and then ends. It reads the two lists that the
 * program leaves there, .atualizados and .esperados (each a serialized List<String> of
 * "_SALVO_COMO_<downloaded>|_RENOMEAR_PARA_<target>"). When every expected file was downloaded it
 * renames each download to its target; otherwise it deletes the downloads and leaves the installed
 * files as they were. Then it removes the two lists.
 *
 *   jar cfe finalizador.jar stubs.Finalizador -C stubs/target/classes stubs/Finalizador.class
 */
package stubs;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

public class Finalizador {

    private static final String SALVO_COMO = "_SALVO_COMO_";
    private static final String RENOMEAR_PARA = "|_RENOMEAR_PARA_";

    @SuppressWarnings("unchecked")
    private static List<String> ler(File lista) throws Exception {
        if (!lista.isFile()) {
            return new ArrayList<String>();
        }
        try (ObjectInputStream entrada = new ObjectInputStream(new FileInputStream(lista))) {
            return (List<String>) entrada.readObject();
        }
    }

    private static String baixado(String registro) {
        return registro.substring(SALVO_COMO.length(), registro.indexOf(RENOMEAR_PARA));
    }

    public static void main(String[] args) throws Exception {
        File atualizados = new File(".atualizados");
        File esperados = new File(".esperados");
        List<String> baixados = ler(atualizados);
        List<String> todos = ler(esperados);
        if (baixados.containsAll(todos)) {
            for (String registro : baixados) {
                File destino = new File(registro.substring(registro.indexOf(RENOMEAR_PARA) + RENOMEAR_PARA.length()));
                Files.move(new File(baixado(registro)).toPath(), destino.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        } else {
            List<String> registros = new ArrayList<String>(baixados);
            registros.addAll(todos);
            for (String registro : registros) {
                if (!"null".equals(baixado(registro))) {
                    new File(baixado(registro)).delete();
                }
            }
        }
        atualizados.delete();
        esperados.delete();
    }
}

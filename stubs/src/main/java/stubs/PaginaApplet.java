/*
 * Stand-in for the browser's Java plug-in, which no registry serves: it plays the page that embeds
 * an applet and no more. It creates the applet, hands it the page's <param> values, calls init()
 * and start(), then calls the applet's public methods by name with string arguments, as the page's
 * script would, printing each result.
 *
 *   java stubs.PaginaApplet CLASSE [nome=valor ...] [-- metodo[:arg...] ...]
 */
package stubs;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.File;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("removal")
public class PaginaApplet implements AppletStub {

    private final Map<String, String> parametros;
    private final Applet applet;

    public PaginaApplet(String classe, Map<String, String> parametros) throws Exception {
        this.parametros = parametros;
        applet = (Applet) Class.forName(classe).getDeclaredConstructor().newInstance();
        applet.setStub(this);
        applet.init();
        applet.start();
    }

    /** Calls the applet's public method of that name that takes as many strings as given. */
    public Object chamar(String metodo, String... argumentos) throws Exception {
        for (Method m : applet.getClass().getMethods()) {
            if (m.getName().equals(metodo) && m.getParameterCount() == argumentos.length
                    && Arrays.stream(m.getParameterTypes()).allMatch(String.class::equals)) {
                return m.invoke(applet, (Object[]) argumentos);
            }
        }
        throw new NoSuchMethodException(metodo);
    }

    public void fechar() {
        applet.stop();
        applet.destroy();
    }

    public boolean isActive() {
        return true;
    }

    public URL getDocumentBase() {
        return getCodeBase();
    }

    public URL getCodeBase() {
        try {
            return new File(".").toURI().toURL();
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getParameter(String nome) {
        return parametros.get(nome);
    }

    public AppletContext getAppletContext() {
        return null;
    }

    public void appletResize(int largura, int altura) {
        applet.setSize(largura, altura);
    }

    public static void main(String[] args) throws Exception {
        Map<String, String> parametros = new HashMap<String, String>();
        int i = 1;
        for (; i < args.length && !args[i].equals("--"); i++) {
            String[] par = args[i].split("=", 2);
            parametros.put(par[0], par[1]);
        }
        PaginaApplet pagina = new PaginaApplet(args[0], parametros);
        for (i++; i < args.length; i++) {
            String[] chamada = args[i].split(":", -1);
            System.out.println(chamada[0] + " -> "
                    + pagina.chamar(chamada[0], Arrays.copyOfRange(chamada, 1, chamada.length)));
        }
        pagina.fechar();
        System.exit(0);
    }
}

package br.gov.branora.assinador.configurador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the installer and the remover as the program does, in their own JVM, with a temporary
 * home (and a second user beside it), launch folder and JRE, and the regsvr32 stand-in on PATH.
 */
public class InstaladorTest {

    @Rule
    public TemporaryFolder pasta = new TemporaryFolder();

    private File usuario, outro, app, jre, registro;

    @Before
    public void preparar() throws Exception {
        File homes = pasta.newFolder("home");
        usuario = new File(homes, "usuario");
        outro = new File(homes, "outro");
        usuario.mkdir();
        outro.mkdir();
        app = pasta.newFolder("app");
        new File(app, "axbridge/bin").mkdirs();
        Files.write(new File(app, "axbridge/bin/AssinadorApplet.dll").toPath(), new byte[] {1, 2, 3});
        // The JVM still needs its own lib beside the java.home that the installer copies into; its
        // name has a space, as "Program Files" has.
        jre = pasta.newFolder("j re");
        Files.createSymbolicLink(new File(jre, "lib").toPath(), new File(System.getProperty("java.home"), "lib").toPath());
        registro = new File(pasta.getRoot(), "regsvr32.log");
    }

    private void executar(Class<?> principal, String... args) throws Exception {
        List<String> comando = new ArrayList<String>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Duser.home=" + usuario, "-Djava.home=" + jre,
                "-cp", System.getProperty("java.class.path"), principal.getName()));
        comando.addAll(Arrays.asList(args));
        ProcessBuilder pb = new ProcessBuilder(comando).directory(app).inheritIO();
        String stubs = new File(System.getProperty("user.dir"), "stubs/bin").getCanonicalPath();
        pb.environment().put("PATH", stubs + File.pathSeparator + System.getenv("PATH"));
        pb.environment().put("REGSVR32_LOG", registro.getPath());
        assertEquals(0, pb.start().waitFor());
    }

    /** The installer does not wait for regsvr32, so its line may come a little later. */
    private String registro() throws Exception {
        for (int i = 0; i < 50 && !registro.exists(); i++) {
            Thread.sleep(100);
        }
        return registro.exists() ? new String(Files.readAllBytes(registro.toPath()), StandardCharsets.UTF_8) : "";
    }

    private static String ler(File arquivo) throws Exception {
        return new String(Files.readAllBytes(arquivo.toPath()), StandardCharsets.UTF_8);
    }

    /** regsvr32's arguments as the stand-in records them, the DLL's path whole. */
    private String dll() {
        return jre + "\\axbridge\\bin\\AssinadorApplet.dll\n";
    }

    /** Each user's deployment settings, at the Windows path the installer names. */
    private File deployment(File home) {
        return new File(home + "\\AppData\\Sun\\Java\\Deployment\\deployment.properties");
    }

    @Test
    public void instalaPoliticaCaminhoPastasERegistraDll() throws Exception {
        Files.write(deployment(usuario).toPath(), "deployment.usuario=1\n".getBytes(StandardCharsets.UTF_8));
        Files.write(deployment(outro).toPath(), "deployment.outro=2\n".getBytes(StandardCharsets.UTF_8));
        executar(Instalador.class, "-P", "-S");

        String grant = "file:" + app.getPath() + "/-";
        for (File home : new File[] {usuario, outro}) {
            assertTrue(ler(new File(home, ".java.policy")).contains(grant));
            assertEquals(app.getPath(), ler(new File(home, ".assinador.path")));
            assertTrue(new File(home, ".assinador\\repositorio\\chaves").isDirectory());
        }
        assertTrue(new File(jre, "axbridge/bin/AssinadorApplet.dll").isFile());
        assertEquals("/s " + dll(), registro());
        String politica = "deployment.security.use.user.home.java.policy=true";
        assertEquals("deployment.usuario=1\n" + politica, ler(deployment(usuario)));
        assertEquals("deployment.outro=2\n" + politica, ler(deployment(outro)));
    }

    @Test
    public void semOpcoesNaoMexeNaPoliticaENrNaoRegistra() throws Exception {
        executar(Instalador.class, "-NR");

        assertTrue(new File(usuario, ".assinador.path").isFile());
        assertFalse(new File(usuario, ".java.policy").exists());
        Thread.sleep(500);
        assertFalse(registro.exists());
    }

    @Test
    public void opcaoLpDesregistraADll() throws Exception {
        executar(Instalador.class, "-LP", "-s");

        assertEquals("/u /s " + dll(), registro());
    }

    @Test
    public void removedorDesfazAInstalacao() throws Exception {
        String propria = "grant { permission java.util.PropertyPermission \"user.home\", \"read\"; };\n";
        Files.write(new File(usuario, ".java.policy").toPath(), propria.getBytes(StandardCharsets.UTF_8));
        executar(Instalador.class, "-P", "-NR");
        File dllInstalada = new File(jre + "\\axbridge\\bin\\AssinadorApplet.dll");
        Files.write(dllInstalada.toPath(), new byte[] {1});
        executar(Removedor.class);

        for (File home : new File[] {usuario, outro}) {
            assertFalse(new File(home, ".assinador.path").exists());
        }
        // Each user's own policy loses the template: the user's keeps its grant, the other's,
        // which held only the template, is gone.
        assertEquals(propria, ler(new File(usuario, ".java.policy")));
        assertFalse(new File(outro, ".java.policy").exists());
        assertEquals("/u /s " + dll(), registro());
        assertFalse("deleted once unregistered", dllInstalada.exists());
    }
}

/*
 * Registers a fixed list of JGoodies look-and-feel classes with Swing's UIManager and switches the
 * active look at run time. instalarLooksAndFeels loads each class by name, creates an instance
 * only to read its display name, and installs the class under that name. A class that fails to
 * load or instantiate is logged and skipped, so the rest still install. setLookAndFeel applies a
 * class name and refreshes the given component tree; on failure it logs a localized message and
 * the previous look stays.
 */
package br.gov.branora.assinador.visao.util;

import br.gov.branora.assinador.controle.LogAcao;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public final class LookAndFeelUtil {
	
	/**
	 * Class names in the order they are installed; none is loaded until instalarLooksAndFeels
	 * runs.
	 */
	private static final Collection LOOKS;
	
	static {
		LOOKS = new ArrayList();
		LOOKS.add("com.jgoodies.looks.plastic.PlasticLookAndFeel");
		LOOKS.add("com.jgoodies.looks.plastic.Plastic3DLookAndFeel");
		LOOKS.add("com.jgoodies.looks.plastic.PlasticXPLookAndFeel");
		LOOKS.add("com.jgoodies.looks.windows.WindowsLookAndFeel");
	}
	
	private static LogAcao log;
	
	static {
		log = new LogAcao();
	}
	
	private LookAndFeelUtil() {
		// Construtor privado (classe utilitária).
	}
	
	public static void instalarLooksAndFeels() {
		Iterator iterator = LOOKS.iterator();
		while (iterator.hasNext()) {
			String className = (String)iterator.next();
			try {
				Class classe = Class.forName(className);
				LookAndFeel look = (LookAndFeel)classe.newInstance();
				UIManager.installLookAndFeel(look.getName(),className);
			}
			// The Windows look needs the JDK's Windows-only classes; elsewhere it is left out.
			catch(Exception | LinkageError e) {
				log.gerarLogManutencaoErro(e.getMessage(),e);
			}
		}
	}
	
	public static void setLookAndFeel(Component componente, String className) {
		try {
			UIManager.setLookAndFeel(className);
			SwingUtilities.updateComponentTreeUI(componente);
		} catch(Exception e) {
			PropriedadesUtil strings = PropriedadesUtil.getStringsLocais();
			String msg = strings.get("util.lookandfeel.configuracao.excecao");
			log.gerarLogManutencaoErro(msg,e);
		}
	}
	
}

/*
 * Renders a DadosCertificadoVo cell as its title plus an icon chosen by its type code: the static
 * map links each of the four type constants to an image file name, which is appended to the shared
 * image directory and loaded from the classpath.
 */
package br.gov.branora.assinador.visao.util.tabela.renderer;

import br.gov.branora.assinador.visao.vo.DadosCertificadoVo;

import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

public class DadosCertificadoRenderer extends TableCellRenderer {

	public static final int FIXO							=	0;
	public static final int EXTENSAO						=	1;
	public static final int EXTENSAO_OBRIGATORIA	    	=	2;
	public static final int PROPRIEDADE						=	3;
	private static final String DIRETORIO                   =   "/br/gov/branora/assinador/visao/imagens/";
	private static final Map ICONES;

	static {
        ICONES  =   new HashMap();
		ICONES.put(FIXO					, "campoCertificado.gif");
		ICONES.put(EXTENSAO					, "extensaoCert.gif");
		ICONES.put(EXTENSAO_OBRIGATORIA  	, "extensaoObrigatoriaCert.gif");
		ICONES.put(PROPRIEDADE				, "propriedadesCert.gif");
	}

	public void setValue(Object value) {
		DadosCertificadoVo dados = (DadosCertificadoVo) value;

		setText(dados.getTitulo());

		// Boxing the int matches the Integer keys autoboxed in the static block.
		StringBuilder imagemSrc	 = new StringBuilder(DIRETORIO).
                append(ICONES.get(Integer.valueOf(dados.getTipo())));

        setIcon(new ImageIcon(getClass().getResource(imagemSrc.toString())));
	}

}

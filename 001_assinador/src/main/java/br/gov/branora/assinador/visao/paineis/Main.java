package br.gov.branora.assinador.visao.paineis;

import br.gov.branora.assinador.visao.util.LookAndFeelUtil;
import br.gov.branora.assinador.visao.util.PropriedadesUtil;

import com.jgoodies.looks.Options;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.UIManager;

/**
 * @descricao Aplicacao principal
 *
 */
public class Main extends JFrame
{
   private static final String DIR_IMAGEM = "/br/gov/branora/assinador/visao/imagens/";
   private static PropriedadesUtil strings = PropriedadesUtil.getStringsLocais();   
   /*
    * CONSTRUTORES
    * ===========
    */
   
   /**
    * Construtor.
    * Cria esta aplicação e exibe na tela.
    */
   public Main()
   {
      inicializar();
   }
   
   /*
    * METODOS 
    * ======= 
    */
   
   /**
    * Inicializacao da aplicacao.
    */
   private void inicializar() 
   {
      // The splash panel must be set as the content pane before the frame is shown, because its
      // thread later looks up this frame through the root pane.
      setContentPane( new Inicial() );
      
      setTitle( strings.get( "montartelainicial.titulo" ) );
      setSize( 790, 590 );     
      setDefaultCloseOperation( EXIT_ON_CLOSE );
      // The look and feel is set after the splash panel is already built. Inicial applies
      // updateComponentTreeUI to the screens it creates later.
      configureUI();
      // Passing null centres the window on the screen. This needs setSize to have been called
      // first.
      setLocationRelativeTo( null );
      
      String imagemSrc = DIR_IMAGEM + "icone_barra_titulo.gif";
      // Throws if the icon resource is missing, because getResource returns null.
      setIconImage( new ImageIcon( getClass().getResource( imagemSrc ) ).getImage() );
   
      // Shown last, after size, position, look and feel and icon are in place.
      setVisible(true);
   }
   
   /**
    * Look And Feel a ser utilizado na aplicacao.
    */
   private void configureUI() 
   {
      LookAndFeelUtil.instalarLooksAndFeels();
      UIManager.put( Options.USE_SYSTEM_FONTS_APP_KEY, Boolean.TRUE );
      
      String look = Options.getCrossPlatformLookAndFeelClassName();
      LookAndFeelUtil.setLookAndFeel( this, look );
   }
   
   /**
    * Metodo principal que executa esta aplicacao.
    * 
    *<pre><b>Assertivas de Entrada:</b>
    *    n/a.
    *</pre>
    *  
    *<pre> <b>Assertivas de Saida:</b>
    *    n/a.
    *</pre> 
    */
   public static void main(String[] args) 
   {
      new Main();
   }
}

/*
 * Shows a startup screen with a background image and a progress bar, then replaces the frame's
 * menu and content with the main screens. The constructor lays out the panel and starts a
 * background Redirecionador. That thread asks AtualizacoesAcao whether updates exist and may show
 * a popup, builds the menu and main panel, advances the bar on a Swing timer during a fixed wait,
 * and finally installs the new screens on the event dispatch thread. The panel must already sit
 * inside a JFrame when the thread reaches the popup or the final swap, because both cast the root
 * pane's parent.
 */
package br.gov.branora.assinador.visao.paineis;

import br.gov.branora.assinador.controle.AtualizacoesAcao;
import br.gov.branora.assinador.controle.TelaInicialAcao;
import br.gov.branora.assinador.modelo.excecao.AutenticacaoException;
import br.gov.branora.assinador.visao.paineis.comum.Popup;
import br.gov.branora.assinador.visao.paineis.gerenciaratualizacao.ListaAtualizacoesPanel;
import br.gov.branora.assinador.visao.paineis.gerenciaratualizacao.MensagemPanel;
import br.gov.branora.assinador.visao.paineis.montartelainicial.Menu;
import br.gov.branora.assinador.visao.paineis.montartelainicial.PrincipalPanel;
import br.gov.branora.assinador.visao.util.PropriedadesUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class Inicial extends JPanel
{
   private static PropriedadesUtil strings = PropriedadesUtil.getStringsLocais();

   private static final String DIR_IMAGEM = "/br/gov/branora/assinador/visao/imagens/";

   private JPanel principalPanel = null;
   private JProgressBar jProgressBar = null;
   private JLabel backgroundImage = null;

   /**
    * Used by the background thread to decide whether to show the list of updates.
    */
   private AtualizacoesAcao controle = new AtualizacoesAcao();

   /*
    * CONSTRUTORES
    * =========== 
    */

   /**
    * Construtor.
    */
   public Inicial()
   {
      inicializar();
   }
   
   /*
    * METODOS 
    * ======= 
    */

   /**
    * Inicializacao do painel.
    */
   private void inicializar()
   {
      setBackground( new Color( 153, 192, 235 ) );

      /*
       * GridBagConstraints
       * ==================
       */

      setLayout( new GridBagLayout() );
      GridBagConstraints gridBagConstraints = new GridBagConstraints();

      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 0;

      gridBagConstraints.weightx = 1d;
      gridBagConstraints.weighty = 1d;

      // Both components share cell 0,0. The progress panel keeps its own size while the image
      // fills the cell, and since the panel is added first it is painted above the image.
      gridBagConstraints.fill = GridBagConstraints.NONE;
      add( getPrincipalPanel(), gridBagConstraints );

      gridBagConstraints.fill = GridBagConstraints.BOTH;
      add( getBackgroundImage(), gridBagConstraints );

      /*
       * Thread
       * ======
       */

      Thread t = new Thread( new Redirecionador( 2 ) );
      // The 2 passed above is the wait in seconds; the thread starts from the constructor, so
      // timing begins as soon as the panel is built.
      t.start();
   }

   /*
    * GETTERS E SETTERS 
    * ================= 
    */

   /**
    * Obter o painel principal.
    * 
    * @return PrincipalPanel.
    */
   private JPanel getPrincipalPanel()
   {
      if ( principalPanel == null )
      {
         principalPanel = new JPanel( new BorderLayout() );
         // A fixed 150 by 220 size keeps the bar's panel small in the centre, and making it
         // transparent lets the image behind show through.
         principalPanel.setPreferredSize( new Dimension( 150, 220 ) );
         principalPanel.setOpaque( false );

         principalPanel.add( getJProgressBar(), BorderLayout.SOUTH );
      }
      return principalPanel;
   }

   /**
    * Obter barra de progresso.
    * 
    * @return JProgressBar.
    */
   private JProgressBar getJProgressBar()
   {
      if ( jProgressBar == null )
      {
         jProgressBar = new JProgressBar( 0, 100 );
         jProgressBar.setStringPainted( true );
      }
      return jProgressBar;
   }

   /**
    * Obter a imagem de fundo.
    * 
    * @return JLabel.
    */
   private JLabel getBackgroundImage()
   {
      if ( backgroundImage == null )
      {
         backgroundImage = new JLabel();
         String imagemSrc = DIR_IMAGEM + "fundo_abertura.jpg";
         backgroundImage.setIcon( new ImageIcon( getClass().getResource( imagemSrc ) ) );
         // A 1 by 1 preferred and minimum size stops the picture's own dimensions from driving the
         // layout, so the frame's size decides the cell.
         backgroundImage.setPreferredSize( new Dimension( 1, 1 ) );
         backgroundImage.setMinimumSize( new Dimension( 1, 1 ) );
         backgroundImage.setVerticalAlignment( SwingConstants.CENTER );
         backgroundImage.setHorizontalAlignment( SwingConstants.CENTER );
      }
      return backgroundImage;
   }

   /**
    * Classe responsavel de verificar tempo de inicializacao do
    * aplicativo.
    */
   private class Redirecionador implements Runnable
   {
      /**
       * Milliseconds per second and per half second, used for the timer period and the total wait.
       */
      private int segundos = 1000;
      private int meioSegundo = 500;

      private int somaProgresso = 0;
      private int tempo = 0;

      public Redirecionador( int _tempo )
      {
         this.tempo = _tempo;
         // Progress added on each half-second tick: with tempo 2 this is 100 / (2 * 2) = 25, using
         // integer division, and a tempo of 0 would divide by zero.
         somaProgresso = 100 / ( tempo * 2 );
      }

      public void run()
      {
         /*
          * Verifica se existe atualizacoes
          * ===============================
          */
         try
         {
            // The update check runs before any screen is built; an AutenticacaoException instead
            // shows a short message popup, and startup carries on either way.
            if ( controle.isAtualizar() )
            {
               Popup popup = new Popup( (Frame) getRootPane().getParent(), new ListaAtualizacoesPanel(),
                     400, 420 );
               popup.setVisible( true );
            }
         }
         catch ( AutenticacaoException e )
         {
            String msg1 = Inicial.strings
                                  .get( "gerenciaratualizacoes.tela.mensagem.servidor.nao.confiavel" );
            Popup popup = new Popup( (Frame) getRootPane().getParent(), new MensagemPanel( msg1 ),
                  400, 120 );
            popup.setVisible( true );
         }

         /*
          * Carrega telas
          * =============
          */
         new TelaInicialAcao();
         // TelaInicialAcao is constructed before the menu and main panel, and its reference is not
         // kept.
         Menu menu = new Menu();
         PrincipalPanel principal = new PrincipalPanel();

         // Applies the current look and feel to the newly built components before they are shown.
         SwingUtilities.updateComponentTreeUI( menu );
         SwingUtilities.updateComponentTreeUI( principal );

         /*
          * Efetua progress bar
          * ===================
          */
         Timer t = new Timer( meioSegundo, new ActionListener()
         {
            public void actionPerformed( ActionEvent ae )
            {
               // Runs on the event dispatch thread every 500 ms; with tempo 2 the bar gains 25 per
               // tick, and the bar's model holds values within 0 to 100, so extra ticks stay at
               // 100.
               int i = jProgressBar.getValue() + somaProgresso;
               jProgressBar.setValue( i );
            }
         } );
         t.start();

         try
         {
            // With tempo 2 this sleeps 2 * 1000 + 500 = 2500 ms, enough for about five ticks, so
            // the bar reaches 100 before the timer stops. An interruption only prints its stack
            // trace and startup continues.
            Thread.sleep( ( tempo * segundos ) + meioSegundo );
         }
         catch ( InterruptedException e )
         {
            e.printStackTrace();
         }
         t.stop();

         /*
          * Update nos componentes
          * ======================
          */
         // The visible frame is changed on the event dispatch thread.
         SwingUtilities.invokeLater( new Runnable()
         {
            public void run()
            {
               // menu and principal are the locals built above; the menu bar and content pane are
               // swapped here rather than on the background thread.
               JFrame main = (JFrame) getRootPane().getParent();
               main.setJMenuBar( menu );
               main.setContentPane( principal );

               principal.updateUI();
            }
         } );
      }
   }
}

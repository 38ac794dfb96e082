package br.gov.branora.assinador.modelo.util;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.regex.Matcher;

/**
 * Singleton holding the local strings bundle; the bundle is loaded once, when the class is
 * initialised, using the default locale at that moment.
 */
public final class PropriedadesUtil
{
   private static final PropriedadesUtil INSTANCE = new PropriedadesUtil();
   
   private static final String DIRETORIO = "br/gov/branora/assinador/modelo/";
   private static final String PATH_SLOCAIS = DIRETORIO + "stringslocais"; 
   private ResourceBundle resources;

   /*
    * STATIC METHODS 
    * ==============
    */

   /**
    * Obtém instância desta classe.
    * @return Instância desta classe
    */
   public static PropriedadesUtil getInstancia()
   {
      return INSTANCE;
   }
   
   /*
    * CONSTRUCTOR 
    * ===========
    */
   
   /**
    * Construtor privado pois esta classe é
    * utilizada pelo método estático getInstancia.
    */
   private PropriedadesUtil()
   {
      // Throws MissingResourceException if no stringslocais bundle exists under DIRETORIO, which
      // makes class initialisation fail.
      resources = ResourceBundle.getBundle( PATH_SLOCAIS, Locale.getDefault() );
   }
   
   /*
    * METHODS 
    * =======
    */

   /**
    * Obtém a lista de propriedades formada a partir da expressão regular.
    * @param regEx Expressão Regular com a qual as chaves de propriedades serão
    *              procuradas.
    * @return Lista de Propriedades formada a partir da expressão regular.
    */
   public List<String> getPropriedades( String regEx )
   {
      List<String> propriedades = new ArrayList<String>();
      
      Enumeration<String> keys = resources.getKeys();
      while ( keys.hasMoreElements() )
      {
         String chave = keys.nextElement();
         if ( chave.matches( regEx ) )
         {
            propriedades.add( resources.getString( chave ) );
         }
      }
      return propriedades;
   }
   
   /**
    * Obtém mensagem em bundle local.
    * 
    *<pre><b>Assertivas de Entrada:</b>
    * n/a
    *</pre>
    * 
    *<pre><b>Assertivas de Saída:</b>
    * n/a
    *</pre>
    *
    * @param chave Chave da mensagem.
    * @return Mensagem no bundle local ou a própria chave, caso não
    * encontre a mesma.
    */
    public String get( String chave )
   {
      try
      {
         return resources.getString( chave );
      }
      catch ( MissingResourceException ex )
      {
         return chave;
      }
   }

   /** 
    * Obtém mensagem em bundle local e permite formata-la
    * com 1 parâmetro.
    * 
    *<pre><b>Assertivas de Entrada:</b>
    * n/a
    *</pre>
    * 
    *<pre><b>Assertivas de Saída:</b>
    * n/a
    *</pre>
    *
    * @param chave Chave da mensagem.
    * @param parametro Parâmetro da mensagem.
    * @return Mensagem no bundle local ou a própria chave, caso não
    * encontre a mesma.
    */
   public String get( String chave, String parametro )
   {
      String valor = get( chave );
      // The pattern matches the literal "{0}" and replaces every occurrence. quoteReplacement
      // keeps "$" or "\" in the parameter from being read as group references. A null parametro
      // throws.
      valor = valor.replaceAll( "\\x7b" + "0" + "\\x7d", Matcher.quoteReplacement( parametro ) );
      return valor;
   }

   /** 
    * Obtém mensagem em bundle local e permite formata-la
    * com vários parâmetros.
    * 
    *<pre><b>Assertivas de Entrada:</b>
    * n/a
    *</pre>
    * 
    *<pre><b>Assertivas de Saída:</b>
    * n/a
    *</pre>
    *
    * @param chave Chave da mensagem.
    * @param parametros Parâmetros da mensagem.
    * @return Mensagem no bundle local ou a própria chave, caso não
    * encontre a mesma.
    */
   public String get( String chave, String[] parametros )
   {
      String valor = get( chave );
      for ( int i = 0; i < parametros.length; i++ )
      {
         // Parameters are substituted in index order. If one contains "{n}" for a later index, a
         // later pass will replace that text too.
         valor = valor.replaceAll( "\\x7b" + i + "\\x7d" , Matcher.quoteReplacement( parametros[i] ) );
      }
      return valor;
   }
}

package br.gov.branora.assinador.modelo.util;

/**
 * Static helpers only, so the constructor is private.
 */
public final class StringUtils
{  
   /*
    * CONSTRUCTORS 
    * ============
    */
   
   private StringUtils(){}
   
   /*
    * METHODS 
    * =======
    */
   
   /** 
    * Verifica se a String é nula ou vazia
    * @param valor String para ser verificada
    * @return True caso seja nula ou vazia, false caso contrário.
    */
   public static boolean isVaziaOuNula( String valor )
   {
      if ( valor == null || valor.equals("") )
      {
         return true;
      }
      return false;
   }

   /**
    * Adicionar espaços em branco numa string depois de um bloco de letras.
    * @param string String para adicionar os espaços.
    * @param bloco Tamanho do bloco de letras.
    * @param espacos Quantidade de espaços que serão adicionados.
    * @return String atualizada com espaços.
    */
   public static String addEspacos( String string, int bloco, int espacos )
   {
      if ( string == null )
      {
         return null;
      }
      
      String sEspacos = "";
      for ( int i = 0; i < espacos; i++ )
         sEspacos += " ";
      
      // The block is clamped to the string length. A block of 0 on a non-empty string makes i %
      // bloco divide by zero.
      if ( bloco > string.length() )
         bloco = string.length();
      String resultado = string.substring( 0, bloco );
      
      // Spaces go before every index that is a multiple of bloco. For example, "ABCDEFGH" with
      // bloco 3 and espacos 1 gives "ABC DEF GH". The string never ends with added spaces.
      for ( int i = resultado.length(); i < string.length(); i++ )
      {
         if ( i % bloco == 0 )
            resultado += sEspacos;
         
         resultado += string.charAt( i );
      }
         
      return resultado;
   }
}

/*
 * Supplies Czech text for the DESCRIPTION and CLEAR_CACHE_DESCRIPTION keys that the runtime MXBean
 * annotations name, through a ListResourceBundle table.
 */
package oracle.javatools.resourcebundle.mbean.runtime.resources;

import java.util.ListResourceBundle;

public class MessageBundle_cs extends ListResourceBundle {
   @Override
   public Object[][] getContents() {
       return contents;
   }
   /**
    * Each row pairs a key with its text. getContents returns this array itself, and the constants
    * below equal the keys, so code can refer to them without literals.
    */
   static final Object[][] contents = {
	   { "DESCRIPTION" , "Svazek zdrojů objektu mbean modulu runtime." },{ "CLEAR_CACHE_DESCRIPTION" , "vymazat paměť cache svazku zdrojů." }
   };
   public static final String DESCRIPTION = "DESCRIPTION"; 
   public static final String CLEAR_CACHE_DESCRIPTION = "CLEAR_CACHE_DESCRIPTION"; 
}

/*
 * Supplies the runtime MXBean's description texts as a list bundle; the two constants name the
 * keys of its contents table, so callers need not repeat the literals.
 */
package oracle.javatools.resourcebundle.mbean.runtime.resources;

import java.util.ListResourceBundle;

public class MessageBundle extends ListResourceBundle {
   @Override
   public Object[][] getContents() {
       return contents;
   }
   static final Object[][] contents = {
	   { "DESCRIPTION" , "Resource bundle runtime MBean." },{ "CLEAR_CACHE_DESCRIPTION" , "clears the resource bundle cache." }
   };
   public static final String DESCRIPTION = "DESCRIPTION"; 
   public static final String CLEAR_CACHE_DESCRIPTION = "CLEAR_CACHE_DESCRIPTION"; 
}

/*
 * Declares a JMX management interface with one clearCache operation; its descriptions are looked
 * up by key in the MessageBundle family of the runtime resources package.
 */
package oracle.javatools.resourcebundle.mbean.runtime;

import oracle.as.jmx.framework.annotations.Description;
import oracle.as.jmx.framework.annotations.Since;

@Description(resourceKey = "DESCRIPTION", resourceBundleBaseName = "oracle.javatools.resourcebundle.mbean.runtime.resources.MessageBundle")
@Since("1.1")
public interface ResourceBundleRuntimeMXBean
{

   /**
    * Takes and returns nothing. Its description key, CLEAR_CACHE_DESCRIPTION, must match an entry
    * in each MessageBundle translation.
    */
   @Description(resourceKey = "CLEAR_CACHE_DESCRIPTION",
                resourceBundleBaseName = "oracle.javatools.resourcebundle.mbean.runtime.resources.MessageBundle")
   public void clearCache();

}

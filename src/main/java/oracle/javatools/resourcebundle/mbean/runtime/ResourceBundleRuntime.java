package oracle.javatools.resourcebundle.mbean.runtime;

import oracle.javatools.resourcebundle.BundleFactory;

/**
 * Runtime MXBean of the resource bundle caches.
 */
public class ResourceBundleRuntime implements ResourceBundleRuntimeMXBean
{
   /**
    * Clears the cached bundles through BundleFactory.flush().
    */
   @Override
   public void clearCache()
   {
      // The MXBean holds no state, so every instance clears the caches through the same static
      // call.
      BundleFactory.flush();
   }
}

/*
 * Registers a ResourceBundleRuntime MBean in a new MBean server. Invoking its clearCache operation
 * over JMX empties the default manager's bundle cache. The test then reads the description key and
 * bundle base name from the MBean's descriptor and resolves that text through BundleFactory for
 * three locales, comparing it with the ListResourceBundle classes.
 */
package oracle.javatools.resourcebundle;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Locale;

import javax.management.Descriptor;
import javax.management.MBeanInfo;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;

import oracle.javatools.resourcebundle.mbean.runtime.ResourceBundleRuntime;
import oracle.javatools.resourcebundle.mbean.runtime.resources.MessageBundle_cs;
import oracle.javatools.resourcebundle.mbean.runtime.resources.MessageBundle_fr;

import org.junit.jupiter.api.Test;

class ResourceBundleRuntimeTest
{
    @Test
    void clearCacheOverJmxAndDescriptionFromTheMessageBundleClasses() throws Exception
    {
        ResourceBundleManager.setResourceBundleManager(null);
        ResourceBundleManagerRT manager = (ResourceBundleManagerRT)ResourceBundleManager.getResourceBundleManager();
        MBeanServer server = MBeanServerFactory.newMBeanServer();
        ObjectName name = new ObjectName("test:type=ResourceBundleRuntime");
        server.registerMBean(new ResourceBundleRuntime(), name);

        manager.getBundle("test.Msgs", Locale.ROOT);
        assertFalse(manager.getBundleMapForTesting().isEmpty());
        // The operation takes no arguments, so both the parameter array and the signature array
        // are null.
        server.invoke(name, "clearCache", null, null);
        assertTrue(manager.getBundleMapForTesting().isEmpty());

        MBeanInfo info = server.getMBeanInfo(name);
        Descriptor descriptor = info.getDescriptor();
        // The Description annotation's elements are descriptor keys, so these fields appear in the
        // registered MBean's descriptor.
        String baseName = (String)descriptor.getFieldValue("descriptionResourceBundleBaseName");
        String key = (String)descriptor.getFieldValue("descriptionResourceKey");
        // The operation has a description key of its own, apart from the type's key.
        assertEquals("CLEAR_CACHE_DESCRIPTION", info.getOperations()[0].getDescriptor().getFieldValue("descriptionResourceKey"));
        // The ListResourceBundle classes of the family, each locale falling back to its own.
        assertEquals(new MessageBundle_fr().getString(key), BundleFactory.getBundle(baseName, Locale.CANADA_FRENCH).getString(key));
        assertEquals(new MessageBundle_cs().getString(key), BundleFactory.getBundle(baseName, new Locale("cs")).getString(key));
        // For English the expected value is the literal text rather than a class of the family.
        assertEquals("Resource bundle runtime MBean.", BundleFactory.getBundle(baseName, Locale.ENGLISH).getString(key));
    }
}

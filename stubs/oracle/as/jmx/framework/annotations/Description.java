/*
 * Stand-in for the application server's JMX framework annotation, which is not available here.
 * Its elements are JMX descriptor keys, so a registered MXBean's MBeanInfo carries the standard
 * descriptionResourceKey and descriptionResourceBundleBaseName fields.
 */
package oracle.as.jmx.framework.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.management.DescriptorKey;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface Description
{
    @DescriptorKey("descriptionResourceKey")
    String resourceKey();

    @DescriptorKey("descriptionResourceBundleBaseName")
    String resourceBundleBaseName();
}

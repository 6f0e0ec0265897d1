/*
 * Runs the resource bundle runtime end to end as a host application would. It installs a current
 * request context whose configuration registers example.Greetings for override and carries a
 * repository session. It then prints five results in turn: locale fallback, a text search,
 * named-parameter formatting, an override stored by flushing the session, and the runtime MXBean's
 * description with a clearCache call made over JMX.
 */
package example;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.management.Descriptor;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import oracle.adf.share.ADFConfig;
import oracle.adf.share.ADFContext;
import oracle.javatools.resourcebundle.BundleFactory;
import oracle.javatools.resourcebundle.BundleRegistrationInfo;
import oracle.javatools.resourcebundle.NamedMessageFormat;
import oracle.javatools.resourcebundle.ResourceBundleManagerRT;
import oracle.javatools.resourcebundle.ResourceBundleManager;
import oracle.javatools.resourcebundle.ResourceBundleWrapper;
import oracle.javatools.resourcebundle.mbean.runtime.ResourceBundleRuntime;
import oracle.mds.config.MDSConfig;
import oracle.mds.core.MDSInstance;
import oracle.mds.core.MDSSession;

/**
 * Plays the host of an application: looks up the sample bundles, makes a request context with
 * a configuration and an in-memory repository current, overrides an entry, and registers the
 * runtime MXBean. Prints what each step gives.
 */
public class ResourceBundleExample
{
    public static void main(String[] args) throws Exception
    {
        // The host's part: a request context with the application's configuration, which
        // registers the Greetings bundle for override, and a repository with customization.
        List<BundleRegistrationInfo> bundleList = new ArrayList<BundleRegistrationInfo>();
        // The id is the base name, the same id ResourceBundleAdapter gives an adapted bundle, so
        // the locale variants of Greetings fall under this one registration; true marks it
        // overridden.
        bundleList.add(new BundleRegistrationInfo("example.Greetings", true));
        Map<String, Object> bundleConfig = new HashMap<String, Object>();
        bundleConfig.put("applicationBundleName", "xliffBundles/AppOverrideBundle");
        bundleConfig.put("bundleList", bundleList);
        ADFConfig config = new ADFConfig();
        // AppBundleInfoFactoryRT keeps one AppBundleInfo per ADFConfig, so the bundle list and
        // override bundle placed here serve every lookup made under this configuration.
        config.setConfigObject("http://xmlns.oracle.com/adf/resourcebundle/config", bundleConfig);
        MDSInstance repository = new MDSInstance(new MDSConfig("customization"));
        config.setMDSInstance(repository);
        MDSSession session = repository.createSession();
        // Must come before the first lookup, because ResourceBundleUtils finds the application's
        // AppBundleInfo through the current context; with no context the factory keys a null
        // config, and this configuration is not used.
        ADFContext.setCurrent(new ADFContext(config, Locale.FRENCH, session));

        ResourceBundle greetings = BundleFactory.getBundle("example.Greetings", Locale.CANADA_FRENCH);
        // As the labels state, the three keys are expected from three levels of the fr_CA chain:
        // greeting from fr_CA, farewell falling back to fr, and title falling back to the base
        // bundle.
        System.out.println("1. Greetings in fr_CA: greeting=" + greetings.getString("greeting")
                           + " (fr_CA), farewell=" + greetings.getString("farewell")
                           + " (fr), title=" + greetings.getString("title") + " (base)");

        ResourceBundleManagerRT manager = (ResourceBundleManagerRT)ResourceBundleManager.getResourceBundleManager();
        ResourceBundleWrapper glossary = manager.getBundle("example.Glossary", Locale.ENGLISH);
        System.out.println("2. Glossary.xlf keys whose text contains \"Save\": " + glossary.findKeysLikeText("Save"));

        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("USER", "Ann");
        parameters.put("COUNT", "3");
        System.out.println("3. " + new NamedMessageFormat(greetings.getString("welcome")).format(parameters));

        ResourceBundleWrapper chained = manager.getBundle("example.Greetings", Locale.FRENCH);
        String before = chained.getString("greeting");
        // The override entry has no metadata; the session flush then stores it, and the fresh
        // lookup below shows the value after the flush.
        chained.addEntry("greeting", "Salut", null);
        session.flushChanges();
        System.out.println("4. Overridden greeting in fr: before=" + before + ", after flushChanges="
                           + BundleFactory.getBundle("example.Greetings", Locale.FRENCH).getString("greeting"));

        MBeanServer server = ManagementFactory.getPlatformMBeanServer();
        ObjectName name = new ObjectName("oracle.javatools.resourcebundle:type=ResourceBundleRuntime");
        server.registerMBean(new ResourceBundleRuntime(), name);
        Descriptor descriptor = server.getMBeanInfo(name).getDescriptor();
        // The descriptor names the bundle and key of the MXBean's description, which are looked up
        // here and printed.
        ResourceBundle messages =
            BundleFactory.getBundle((String)descriptor.getFieldValue("descriptionResourceBundleBaseName"), Locale.ENGLISH);
        server.invoke(name, "clearCache", null, null);
        System.out.println("5. MXBean " + name + ": \""
                           + messages.getString((String)descriptor.getFieldValue("descriptionResourceKey"))
                           + "\"; clearCache invoked over JMX");
    }
}

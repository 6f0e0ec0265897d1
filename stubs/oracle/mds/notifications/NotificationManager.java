/*
 * Stand-in for the metadata repository's notification manager, which is not available here.
 * One manager per repository instance tells the listeners of a path about each stored change
 * under it; a path //dir/ means any document under a folder dir.
 */
package oracle.mds.notifications;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import oracle.mds.config.MDSConfigurationException;
import oracle.mds.core.MDSInstance;

public class NotificationManager
{
    private static final Map<MDSInstance, NotificationManager> _managers =
        new WeakHashMap<MDSInstance, NotificationManager>();

    private final MDSInstance _mdsInstance;
    private final List<String> _paths = new ArrayList<String>();
    private final List<MOChangeListener> _listeners = new ArrayList<MOChangeListener>();

    private NotificationManager(MDSInstance mdsInstance)
    {
        _mdsInstance = mdsInstance;
    }

    /**
     * @return the one manager of the instance
     */
    public static synchronized NotificationManager get(MDSInstance mdsInstance)
    {
        NotificationManager manager = _managers.get(mdsInstance);
        if (manager == null)
        {
            manager = new NotificationManager(mdsInstance);
            _managers.put(mdsInstance, manager);
        }
        return manager;
    }

    public synchronized void registerListener(String path, Object arg1, Object arg2,
                                              MOChangeListener listener, boolean arg4)
        throws MDSConfigurationException
    {
        _paths.add(path);
        _listeners.add(listener);
    }

    /**
     * Tells every listener whose path the changed path falls under.
     */
    public void metadataObjectChanged(String changedPath)
    {
        List<MOChangeListener> listeners = new ArrayList<MOChangeListener>();
        synchronized (this)
        {
            for (int i = 0; i < _paths.size(); i++)
            {
                String path = _paths.get(i);
                boolean under = path.startsWith("//") ? changedPath.contains(path.substring(1))
                                                      : changedPath.startsWith(path);
                if (under)
                {
                    listeners.add(_listeners.get(i));
                }
            }
        }
        for (MOChangeListener listener : listeners)
        {
            listener.metadataObjectChanged(new MOChangeEvent(changedPath), _mdsInstance);
        }
    }
}

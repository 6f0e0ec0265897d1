/*
 * Stand-in for the metadata repository's change listener, which is not available here.
 */
package oracle.mds.notifications;

import oracle.mds.core.MDSInstance;

public interface MOChangeListener
{
    void metadataObjectChanged(MOChangeEvent event, MDSInstance mdsInstance);
}

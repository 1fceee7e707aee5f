package org.dalsabex.player.bean;

import java.io.Serializable;

/**
 * An engineering of the project; Serializable so a list of them travels in a Bundle, and shown by
 * its name in the selection list.
 */
public class EngineeringInfoBean implements Serializable
{
    public String id;
    public String name;
    public String sourceId;

    @Override
    public String toString()
    {
        // Only the name is displayed; id and sourceId never appear in the list text.
        return name;
    }
}

package core;

public class NodeGroups {
    /** The node group is the core id's prefix before the first '-', e.g. device-7 is DEVICE. */
    public static NodeGroup fromCoreId(String coreId) {
        if (coreId == null) return null;
        String prefix = coreId.split("-", 2)[0];
        for (NodeGroup group : NodeGroup.values()) {
            if (group.name().equalsIgnoreCase(prefix)) return group;
        }
        return null;
    }
}

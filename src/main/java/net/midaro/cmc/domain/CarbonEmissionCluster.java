/*
 * Groups calculation groups under a localized title and an icon key. The cluster stores only group
 * IDs and looks the groups up anew in whichever project each getGroups call receives.
 */
package net.midaro.cmc.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.midaro.cmc.domain.details.ResourceRegistry;

public class CarbonEmissionCluster implements Serializable {

    private static final long serialVersionUID = -8123341252297699612L;

    private final Map<Language, String>                   names;

    private final ResourceRegistry.ResourceKey            iconResourceKey;

    private final List<Long>                              referencedGroupIDs;

    public CarbonEmissionCluster(Map<Language, String> clusterTitles, ResourceRegistry.ResourceKey iconResourceKey,
        List<Long> referencedGroupIDs) {
        super();
        // Both collections are copied, so later changes to the caller's map or list leave the
        // cluster unchanged; a null map or list throws NullPointerException here.
        this.names = new HashMap<Language, String>(clusterTitles);
        this.iconResourceKey = iconResourceKey;
        this.referencedGroupIDs = new ArrayList<Long>(referencedGroupIDs);
    }

    public List<CalculationGroup> getGroups(CalculationProject calculationProject) {
        final List<CalculationGroup> result = new ArrayList<CalculationGroup>();
        // Groups come back in the order of the stored IDs. One unknown ID aborts the whole call
        // with IllegalArgumentException instead of being skipped.
        for (final long groupID : referencedGroupIDs) {
            final CalculationGroup group = calculationProject.getGroupById(groupID);
            if (group == null) {
                throw new IllegalArgumentException("CalculationGroup ID=" + groupID
                    + " is not known in this project.");
            }
            result.add(group);
        }
        return result;
    }

    public String getClusterTitle(Language language) {
        // Falls back to the default language's title; if that is also missing, the result is null.
        if (names.containsKey(language)) {
            return names.get(language);
        }
        return this.names.get(Language.getDefaultLanguage());
    }

    public ResourceRegistry.ResourceKey getIconResourceKey() {
        return this.iconResourceKey;
    }

}

// Stand-in for Prebid Mobile's ExternalUserId: only the members this project calls.
package org.prebid.mobile;

import java.util.List;

/** A user id from an outside source (e.g. "liveramp.com") with its unique ids. */
public class ExternalUserId {
    private final String source;
    private final List<UniqueId> uniqueIds;

    public ExternalUserId(String source, List<UniqueId> uniqueIds) {
        this.source = source;
        this.uniqueIds = uniqueIds;
    }

    public String getSource() {
        return source;
    }

    public List<UniqueId> getUniqueIds() {
        return uniqueIds;
    }

    /** One id value and its agent type. */
    public static class UniqueId {
        private final String id;
        private final Integer atype;

        public UniqueId(String id, Integer atype) {
            this.id = id;
            this.atype = atype;
        }

        public String getId() {
            return id;
        }

        public Integer getAtype() {
            return atype;
        }
    }
}

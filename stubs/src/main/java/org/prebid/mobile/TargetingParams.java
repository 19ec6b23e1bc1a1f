// Stand-in for Prebid Mobile's TargetingParams: only the members this project calls.
package org.prebid.mobile;

import java.util.List;

/** Global targeting of Prebid requests; here only the COPPA flag and the external user ids. */
public final class TargetingParams {
    private static Boolean subjectToCOPPA;
    private static List<ExternalUserId> externalUserIds;

    private TargetingParams() {
    }

    public static synchronized void setSubjectToCOPPA(Boolean subject) {
        subjectToCOPPA = subject;
    }

    public static synchronized Boolean isSubjectToCOPPA() {
        return subjectToCOPPA;
    }

    public static synchronized void setExternalUserIds(List<ExternalUserId> ids) {
        externalUserIds = ids;
    }

    public static synchronized List<ExternalUserId> getExternalUserIds() {
        return externalUserIds;
    }
}

// Replacement for Microsoft Clarity's SDK, which is not served: the project and user a session is recorded for.
package com.microsoft.clarity;

public class ClarityConfig {
    private final String projectId;
    private final String userId;

    public ClarityConfig(String projectId, String userId) {
        this.projectId = projectId;
        this.userId = userId;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getUserId() {
        return userId;
    }
}

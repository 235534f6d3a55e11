// Stand-in for Firebase's FirebaseOptions: the project settings an app is initialised with. No
// google-services configuration exists here, so the default app has empty options (no API key).
package com.google.firebase;

public final class FirebaseOptions {
    private final String apiKey;
    private final String applicationId;
    private final String projectId;

    FirebaseOptions(String apiKey, String applicationId, String projectId) {
        this.apiKey = apiKey;
        this.applicationId = applicationId;
        this.projectId = projectId;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getProjectId() {
        return projectId;
    }

    public static final class Builder {
        private String apiKey = "";
        private String applicationId = "";
        private String projectId = "";

        public Builder() {
        }

        public Builder(FirebaseOptions options) {
            apiKey = options.apiKey;
            applicationId = options.applicationId;
            projectId = options.projectId;
        }

        public Builder setApiKey(String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        public Builder setApplicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public Builder setProjectId(String projectId) {
            this.projectId = projectId;
            return this;
        }

        /**
         * The real Builder starts with null fields and refuses to build without an application id;
         * this stub starts with empty strings and always builds.
         */
        public FirebaseOptions build() {
            return new FirebaseOptions(apiKey, applicationId, projectId);
        }
    }
}

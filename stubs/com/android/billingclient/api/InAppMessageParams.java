// Stand-in for Google Play Billing, whose library only talks to the Play Store's billing service.
// This stand-in's store has no message to show in any category, so the categories are not kept.
package com.android.billingclient.api;

public class InAppMessageParams {
    public static final class InAppMessageCategoryId {
        public static final int TRANSACTIONAL = 2;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public Builder addInAppMessageCategoryToShow(int inAppMessageCategoryId) {
            return this;
        }

        public InAppMessageParams build() {
            return new InAppMessageParams();
        }
    }
}

// Stand-in for the ByteDance ad SDK's ad request (built with AdSlot.Builder).
package com.bytedance.sdk.openadsdk;

public class AdSlot {

    String codeId = "";
    int adCount = 1;
    float expressWidth;
    float expressHeight;

    public static class Builder {

        private final AdSlot slot = new AdSlot();

        public Builder setCodeId(String codeId) {
            slot.codeId = codeId == null ? "" : codeId;
            return this;
        }

        /** No deep links open here; the stand-in keeps no setting for them. */
        public Builder setSupportDeepLink(boolean supportDeepLink) {
            return this;
        }

        public Builder setAdCount(int adCount) {
            slot.adCount = adCount;
            return this;
        }

        /** In dp; a height of 0 lets the ad take the height it needs. */
        public Builder setExpressViewAcceptedSize(float width, float height) {
            slot.expressWidth = width;
            slot.expressHeight = height;
            return this;
        }

        public AdSlot build() {
            return slot;
        }
    }
}

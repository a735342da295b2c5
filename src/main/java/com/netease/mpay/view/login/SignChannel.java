/*
 * Models one row in a sign-channel list: either a channel the user has already signed or a sign
 * method still available. SignedChannel and UnsignedChannel answer the abstract queries
 * differently. This lets the binder in SignChannelPage treat rows alike and branch only on
 * isSigned.
 */
package com.netease.mpay.view.login;

import com.netease.mpay.server.response.SignMethods;

abstract class SignChannel {
    /**
     * Raw id from the server response; subclasses' getMethodId returns a drawable resource rather
     * than this id.
     */
    int methodId;

    boolean isSigned;
    /**
     * subtitle is what SignChannelPage passes to loadIcon as the icon URL.
     */
    String title;
    String subtitle;

    abstract int getMethodId();

    abstract boolean isRecommended();

    abstract boolean isPriority();

    abstract String getDescription();

    abstract int getOrder();

    SignChannel(boolean isSigned, int methodId, String title, String subtitle) {
        this.methodId = methodId;
        this.isSigned = isSigned;
        this.title = title;
        this.subtitle = subtitle;
    }

    static class SignedChannel extends SignChannel {
        /**
         * Filled from the server item's recommended flag and reported only by isPriority;
         * isRecommended is always false for signed rows.
         */
        boolean priorityFlag;

        SignedChannel(int methodId, String title, String subtitle, boolean priorityFlag) {
            super(true, methodId, title, subtitle);
            this.priorityFlag = priorityFlag;
        }

        @Override
        int getOrder() {
            // Signed rows have no order and return -1; SignChannelPage asks for the order only on
            // unsigned rows.
            return -1;
        }

        @Override
        int getMethodId() {
            // Returns a fallback icon resource looked up from the raw methodId.
            return SignMethods.SignMethod.getIconRes(methodId);
        }

        @Override
        boolean isRecommended() {
            return false;
        }

        @Override
        public boolean isPriority() {
            return priorityFlag;
        }

        @Override
        String getDescription() {
            return null;
        }
    }

    static class UnsignedChannel extends SignChannel {
        int order;
        String description;
        boolean recommended;

        UnsignedChannel(int methodId, int order, String title, String subtitle, String description, boolean recommended) {
            super(false, methodId, title, subtitle);
            this.order = order;
            this.description = description;
            this.recommended = recommended;
        }

        @Override
        int getMethodId() {
            // The icon resource is looked up from order, which SignChannelPage fills with the
            // method type, not from methodId.
            return SignMethods.SignMethod.getScanIconRes(order);
        }

        @Override
        public boolean isRecommended() {
            return recommended;
        }

        @Override
        boolean isPriority() {
            return false;
        }

        @Override
        public String getDescription() {
            return description;
        }

        @Override
        public int getOrder() {
            return order;
        }
    }

}

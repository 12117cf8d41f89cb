/*
 * Defines the only message IDs SmPwdMessage accepts. Its static initializer reads every public
 * field of this interface by reflection into validMsgIds, and validateMsgId rejects any other
 * value in both setMsgId and parse. Declaration order does not matter, since the check scans the
 * whole array.
 */
package com.ca.siteminder.sdk.agentapi.crypto;

/**
 * This interface contains the constant message IDs for the password policy messages.
 * <P>
 * SmPwdMessage reads it by reflection; only the values here are accepted as message IDs.
 *
 */
public interface SmPwdMessageIds
{
    /**
     * Every constant must have a type that widens to int. Otherwise getInt fails, validMsgIds is
     * left null and every SmPwdMessage constructor throws. Zero is also the ID that a new or reset
     * message holds.
     */
    public static final int MSG_ID_0 = 0;

    public static final int MSG_ID_1 = 1;

    /**
     * Adding a constant here widens the accepted set at once, with no change needed in
     * SmPwdMessage.
     */
    public static final int MSG_ID_1000 = 1000;

    public static final int MSG_ID_1001 = 1001;

    public static final int MSG_ID_1002 = 1002;

    public static final int MSG_ID_1003 = 1003;

    public static final int MSG_ID_1004 = 1004;

    public static final int MSG_ID_1005 = 1005;

    public static final int MSG_ID_1006 = 1006;

    public static final int MSG_ID_1007 = 1007;

    public static final int MSG_ID_1008 = 1008;

    public static final int MSG_ID_1009 = 1009;

    public static final int MSG_ID_1010 = 1010;

    public static final int MSG_ID_1011 = 1011;

    public static final int MSG_ID_1012 = 1012;

    public static final int MSG_ID_1013 = 1013;

    public static final int MSG_ID_1014 = 1014;

    public static final int MSG_ID_1015 = 1015;

    public static final int MSG_ID_1016 = 1016;

    public static final int MSG_ID_1017 = 1017;

    public static final int MSG_ID_1018 = 1018;

    public static final int MSG_ID_1019 = 1019;

    public static final int MSG_ID_1020 = 1020;

    public static final int MSG_ID_1021 = 1021;

    public static final int MSG_ID_1022 = 1022;

    public static final int MSG_ID_1023 = 1023;

    public static final int MSG_ID_1024 = 1024;

    public static final int MSG_ID_1025 = 1025;

    public static final int MSG_ID_1026 = 1026;

    public static final int MSG_ID_1027 = 1027;

    public static final int MSG_ID_1028 = 1028;

    public static final int MSG_ID_1029 = 1029;

    public static final int MSG_ID_1030 = 1030;

    public static final int MSG_ID_1031 = 1031;

    public static final int MSG_ID_1032 = 1032;

    public static final int MSG_ID_1033 = 1033;

    public static final int MSG_ID_1034 = 1034;

    public static final int MSG_ID_1035 = 1035;
}

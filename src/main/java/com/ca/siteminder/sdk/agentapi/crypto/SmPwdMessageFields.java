package com.ca.siteminder.sdk.agentapi.crypto;

/**
 * This interface contains all of the constant field indicies for the password policy
 * messages.  SmPwdMessage reads it by reflection; the number of constants here is the
 * number of fields a message can hold.
 * @see SmPwdMessage
 *
 */
public interface SmPwdMessageFields
{
    public static final int PWD_FIELD_0 = 0;

    public static final int PWD_FIELD_1 = 1;

    public static final int PWD_FIELD_2 = 2;

    public static final int PWD_FIELD_3 = 3;

    public static final int PWD_FIELD_4 = 4;

    public static final int PWD_FIELD_5 = 5;

    public static final int PWD_FIELD_6 = 6;

    public static final int PWD_FIELD_7 = 7;

    public static final int PWD_FIELD_8 = 8;

    public static final int PWD_FIELD_9 = 9;

    public static final int PWD_FIELD_10 = 10;

    public static final int PWD_FIELD_11 = 11;

    /**
     * The last index is 12. A message holds as many fields as there are constants here, so the
     * tests expect field 13 to be refused; adding a constant would raise that limit.
     */
    public static final int PWD_FIELD_12 = 12;
}

/*
 * Static wrapper that gives each thread its own SecureRandom, created on that thread's first call.
 * Each public method fetches the calling thread's instance through getRandom and forwards to it,
 * so threads never share a generator.
 */
package com.ca.siteminder.sdk.agentapi.crypto;

import java.security.SecureRandom;

public class SecureRandoms
{
    /**
     * ThreadLocal keeps one instance per thread, and initialValue runs once per thread, on its
     * first get.
     */
    static private ThreadLocal<SecureRandom> secureRandom = new ThreadLocal<SecureRandom>()
    {
        @Override
        protected SecureRandom initialValue()
        {
            return new SecureRandom();
        }
    };

    /**
     * The private constructor means the class is used only through its static methods.
     */
    private SecureRandoms()
    {
    }

    static SecureRandom getRandom()
    {
        return secureRandom.get();
    }

    public static void nextBytes(byte[] bytes)
    {
        SecureRandoms.getRandom().nextBytes(bytes);
    }

    public static int nextInt()
    {
        return SecureRandoms.getRandom().nextInt();
    }

    public static int nextInt(int bound)
    {
        return SecureRandoms.getRandom().nextInt(bound);
    }

    public static long nextLong()
    {
        return SecureRandoms.getRandom().nextLong();
    }

    public static boolean nextBoolean()
    {
        return SecureRandoms.getRandom().nextBoolean();
    }

    public static float nextFloat()
    {
        return SecureRandoms.getRandom().nextFloat();
    }

    public static double nextDouble()
    {
        return SecureRandoms.getRandom().nextDouble();
    }

    public static double nextGaussian()
    {
        return SecureRandoms.getRandom().nextGaussian();
    }

    public static byte[] generateSeed(int numBytes)
    {
        return SecureRandoms.getRandom().generateSeed(numBytes);
    }

    /**
     * Seeding reaches only the calling thread's generator, and other threads' instances are
     * unaffected.
     */
    public static void setSeed(byte[] seed)
    {
        SecureRandoms.getRandom().setSeed(seed);

    }

    public static void setSeed(long seed)
    {
        SecureRandoms.getRandom().setSeed(seed); 
    }

    

}

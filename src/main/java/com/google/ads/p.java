/*
 * Lazily created shared instance holding a random non-negative seed, fixed at construction, and a
 * counter starting at 1 for generating ids.
 */
package com.google.ads;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * Holds a random seed and a counter for generating ids.
 */
public final class p {

  private final BigInteger a;
  private BigInteger b;
  private static p c = null;

  private p() {
    b = BigInteger.ONE;
    a = d();
  }

  /**
   * Synchronized on the class so concurrent first calls create only one instance.
   */
  public static synchronized p a() {
    if (c == null) {
      c = new p();
    }
    return c;
  }

  public final synchronized BigInteger b() {
    return a;
  }

  public final synchronized BigInteger c() {
    BigInteger returnValue = b;
    // Returns the old value before adding one, so calls yield 1, 2, 3 and so on without overflow.
    b = b.add(BigInteger.ONE);
    return returnValue;
  }

  private static BigInteger d() {
    MessageDigest md = null;
    try {
      md = MessageDigest.getInstance("MD5");
    } catch (NoSuchAlgorithmException e) {
      throw new RuntimeException("Cannot find MD5 message digest algorithm.");
    }

    UUID uuid = UUID.randomUUID();
    md.update(BigInteger.valueOf(uuid.getLeastSignificantBits()).toByteArray());
    md.update(BigInteger.valueOf(uuid.getMostSignificantBits()).toByteArray());

    byte[] seedBytes = new byte[9];
    // A leading zero byte keeps the sign bit clear, so the first 8 digest bytes give a value from
    // 0 to 2^64 - 1.
    seedBytes[0] = (byte) 0x00;
    System.arraycopy(md.digest(), 0, seedBytes, 1, 8);
    return new BigInteger(seedBytes);
  }
}

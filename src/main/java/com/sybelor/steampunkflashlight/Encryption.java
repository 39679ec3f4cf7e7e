/*
 * Two reversible string transforms for the in-app purchase key. encrypt XORs each character of the
 * first string with the second string, repeated cyclically, then Base64-encodes the result.
 * decrypt Base64-decodes first and then applies the same XOR, which undoes itself because XOR with
 * the same key twice restores the input. The byte/String conversions use the platform default
 * charset.
 */
package com.sybelor.steampunkflashlight;

import android.util.Base64;

import javax.annotation.Nonnull;

final class Encryption { //decodificador para la clave pública del in-app purchase

    @Nonnull
    static String decrypt(@Nonnull String first, @Nonnull String second) {
        byte[] aByte = Base64.decode(first, Base64.DEFAULT);
        String firstUncrypted = new String(aByte);
        return xor(firstUncrypted, second);
    }

    @Nonnull
    static String encrypt(@Nonnull String first, @Nonnull String second) {
        String firstCrypted = xor(first, second);
        byte[] aByte = Base64.encode(firstCrypted.getBytes(), Base64.DEFAULT);
        return new String(aByte);
    }

    @Nonnull
    private static String xor(@Nonnull String first, @Nonnull String second) {
        final char[] firstCharacters = first.toCharArray();
        final int fcl = firstCharacters.length;
        final char[] secondCharacters = second.toCharArray();
        final int scl = secondCharacters.length;

        char[] result = new char[fcl];
        // The result is as long as the first string, and the key index wraps with i % scl. For a
        // first string of 5 characters and a key of 3, the key positions used are 0,1,2,0,1. An
        // empty second string makes scl zero, and the modulo throws ArithmeticException.
        for (int i = 0; i < fcl; i++) {
            result[i] = (char) (firstCharacters[i] ^ secondCharacters[i % scl]);
        }
        return new String(result);
    }
}

/*
 * Returns a random UUID as 32 hex characters by removing the four hyphens from its 36-character
 * text.
 */
package com.example.utils;

import java.util.UUID;

public class UUIDGenerator {
    /**
     * 32位不带 "-" 的 UUID
     */
    public static String getUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}

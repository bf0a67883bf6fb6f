package com.google.gson.stream;

/**
 * Keeps at most one string per hash slot, so equal character runs usually return the same String
 * instance; a colliding run replaces the slot's entry.
 */
final class StringPool {
    private final String[] pool = new String[512];
 
    /**
     * Retrieves a string from the pool.
     *
     * @param chars array
     * @param start start index.
     * @param length length of the string.
     * @return string.
     */
    public String get(char[] chars, int start, int length) {
        // Calculate hash.
        int hash = 0;
        for (int i=start; i < start+length; i++) {
            hash = 31 * hash + chars[i];
        }
        
        // Hash code.
        hash ^= (hash >>> 20) ^ (hash >>> 12);
        hash ^= (hash >>> 7) ^ (hash >>> 4);
        // This mask needs the pool length to stay a power of two. It also drops the sign bit, so
        // the index is always 0..511.
        hash &= pool.length - 1;
        
        String result = pool[hash];
        
        if (result != null) {
            // Compare chars.
            if (result.length() == length) {
                for (int i = 0; i < length; i++) {
                    if (result.charAt(i) != chars[start + i]) {
                        // doesn't match
                        result = new String(chars, start, length);
                        pool[hash] = result;
                        break;
                    }
                }
            } else {
                result = new String(chars, start, length);
                pool[hash] = result;
            }
        } else {
            result = new String(chars, start, length);
            pool[hash] = result;
        }
        
        return result;
    }
}

/*
 * Builds and parses string keys for users. A nid joins a network id and a user id with "|", a user
 * data key puts "U_" before a nid, and an attribute key adds "." and the attribute's text. The
 * alias helpers pick nids from a list by their network-id prefix.
 */
package com.dalsavia.games.social.util;

import com.dalsavia.games.social.SocialUserAttribute;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class UserKey
{
    private static final String CANONICAL_NETWORK_ID = "BSB";
    private static final String NETWORK_KEY_SEPARATOR = "|";
    private static final String NETWORK_KEY_SEPARATOR_REGEX = "\\|";

    private static final String SUBKEY_SEPARATOR = ".";
    private static final String SUBKEY_SEPARATOR_REGEX = "\\.";

    private static final String USER_STORAGE_KEY_PREFIX = "U_";

    /**
     * Expects a nid that contains "|": for example, "BSB|42" gives "42". Without the separator
     * there is no second token.
     */
    public static String getUserIdFromUserNid(String userNid)
    {
        String tokens[] = userNid.split(NETWORK_KEY_SEPARATOR_REGEX);

        return tokens[1];
    }

    public static String getNetworkIdFromUserNid(String userNid)
    {
        String[] tokens = userNid.split(NETWORK_KEY_SEPARATOR_REGEX);

        return tokens[0];
    }

    public static String getUserNidFromUserId(String userId, String networkId)
    {
        // String.valueOf turns a null networkId into the text "null" instead of failing.
        StringBuilder nidString = new StringBuilder(String.valueOf(networkId));
        nidString.append(NETWORK_KEY_SEPARATOR).append(userId);

        return nidString.toString();
    }

    public static String getUserDataKeyFromUserNid(String userNid)
    {
        return USER_STORAGE_KEY_PREFIX + userNid;
    }

    /**
     * Tests only that the nid starts with networkId; it does not require "|" to follow it.
     */
    public static boolean isUserKeyBelongsTo(String userNid, String networkId)
    {
        return userNid != null && userNid.startsWith(networkId);
    }

    /**
     * returns the userNid based on networkId from the list of user aliases.
     * Returns the last occurrence of networkId in the user aliases list,
     * or null if there is none
     * @param aliases
     * @param networkId
     * @return
     */
    public static String getUserNidFromAliases(List<String> aliases, String networkId)
    {
        String userNid = null;
        
        if (aliases == null || aliases.isEmpty())
        {
            return userNid;
        }
        
        for (String nid : aliases)
        {
            if(nid != null && nid.startsWith(networkId)){
                userNid = nid;
            }
        }
        return userNid;
    }
    
    
    public static List<String> getCanonicalIdsFromAliases(List<String> aliases) {

        // Always returns a new list, empty rather than null for null or empty input, with the
        // aliases kept in their order.
        List<String> canonicalIds = new ArrayList<String>();

        if (aliases == null || aliases.isEmpty()) {
            return canonicalIds;
        }
        
        for(String nid : aliases)
        {
            if (nid != null && nid.startsWith(CANONICAL_NETWORK_ID)) {
                canonicalIds.add(nid);
            }
        }
        
        return canonicalIds;
    }
    
    public static String getUserNidFromUserDataKey(String userDataKey) {

        String userNid = null;
        if (StringUtils.isBlank(userDataKey)) {
            return userNid;

        } else {
            // "U_" holds no regex metacharacters. For "U_BSB|42.score" the split gives an empty
            // first token and "BSB|42.score", and cutting at the first "." leaves the nid
            // "BSB|42". The input must contain "U_", or token 1 does not exist.
            String[] userKeyTokens = userDataKey.split(USER_STORAGE_KEY_PREFIX);
            String[] userIdTokens = userKeyTokens[1].split(SUBKEY_SEPARATOR_REGEX);
            userNid = userIdTokens[0];
        }
        return userNid;
    }
    
    public static String keyOf(String nid , SocialUserAttribute attribute) {
        String key = null;
        if (StringUtils.isBlank(nid) || attribute == null) {
            return key;
        } else {
            // For example, nid "BSB|42" with an attribute whose text is "score" gives
            // "U_BSB|42.score". getUserNidFromUserDataKey and userIdOf take such keys apart again.
            key = USER_STORAGE_KEY_PREFIX+nid+SUBKEY_SEPARATOR+attribute.toString();
        }
        return key;
    }
    /**
     * True for any non-empty key that starts with "U_"; nothing after the prefix is checked.
     */
    public static boolean isUserStorageKey(String key) {
        if (key == null) {
            return false;
        } else if ("".equals(key)) {
            return false;
        } else if (key.startsWith(USER_STORAGE_KEY_PREFIX)) {
            return true;
        } else
            return false;
    }
    public static String userIdOf(String key) {
        if (!isUserStorageKey(key)) {
            return null;
        } else {
            String temp = key.substring(USER_STORAGE_KEY_PREFIX.length());
            // Requires exactly one "." after the prefix. "U_BSB|42.score" returns "BSB|42", while
            // "U_BSB|42" and "U_a.b.c" return null. split drops trailing empty tokens, so "U_a."
            // also returns null.
            String[] tokens = temp.split(SUBKEY_SEPARATOR_REGEX);
            if (tokens != null && tokens.length == 2) {
                return tokens[0];
            } else {
                return null;
            }
        }
    }
}

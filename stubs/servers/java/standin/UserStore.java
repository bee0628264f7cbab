package standin;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in (not the product's code): the accounts that the backend and XMPP server stand-ins
 * share, in memory. A user id is made the first time an account name is seen and stays the same.
 */
public final class UserStore {

    private static final Map<String, String> IDS = new HashMap<String, String>();
    private static int next = 10001;

    private UserStore() {
    }

    /** The user id of an account name (the JID's local part); made on first use. */
    public static synchronized String userId(String userName) {
        String id = IDS.get(userName);
        if (id == null) {
            id = String.valueOf(next++);
            IDS.put(userName, id);
        }
        return id;
    }

    /** The account name that owns a user id, or null. */
    public static synchronized String userName(String userId) {
        for (Map.Entry<String, String> e : IDS.entrySet()) {
            if (e.getValue().equals(userId)) {
                return e.getKey();
            }
        }
        return null;
    }
}

// Stand-in for the Xamarin (Mono for Android) runtime's TypeManager: the host program hands it in.
// It records each activation so that a try can read it; no managed object is created.
package mono.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TypeManager {

    private static final List<Object> ACTIVATED = Collections.synchronizedList(new ArrayList<Object>());

    public static void Activate(String typeName, String signature, Object instance, Object[] parameters) {
        ACTIVATED.add(instance);
    }

    public static List<Object> getActivated() {
        return new ArrayList<Object>(ACTIVATED);
    }
}
